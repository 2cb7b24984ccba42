/*
 * Shows a password prompt that decides whether the host activity may open its settings. OK
 * encrypts the typed text with PasswordEncryption and compares it with the activity's stored
 * settings password. A match grants access and closes the prompt. A mismatch denies access, shows
 * a goodbye alert and finishes the activity after five seconds or when the alert button is
 * pressed. Cancel denies access and closes the drawer; both button handlers require the activity
 * to be a SafePicActivity.
 */
package com.fennelia.privateimages.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennelia.privateimages.R;
import com.fennelia.privateimages.SafePicActivity;
import com.fennelia.util.PasswordEncryption;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SettingsDialog extends Dialog {
    /**
     * Host activity, set by the public constructor; used for the casts, as the alert's context,
     * and to finish the app screen.
     */
    private Activity activity;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_confirm_password_title);
        // Back cannot dismiss the prompt, so leaving it goes through OK or Cancel, which both set
        // the allowed flag.
        setCancelable(false);
        setContentView(R.layout.dialog_settings_password);
        (findViewById(R.id.btnPasswordOK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String password = ((EditText) findViewById(R.id.password)).getText().toString();
                // The stored value is matched against encrypt's output, so it must be held in that
                // same encrypted form.
                final String currentPassword = ((SafePicActivity) activity).getSettingsPassword();
                try {
                    String encrypted = PasswordEncryption.encrypt(password);
                    if (!encrypted.equals(currentPassword)) {
                        ((SafePicActivity) activity).setAllowedSettings(false);
                        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setCancelable(false);
                        builder.setMessage("Wrong password! Good Bye.");
                        builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Pressing the alert button closes the prompt and the activity at
                                // once, without waiting for the timer.
                                SettingsDialog.this.dismiss();
                                activity.finish();
                            }
                        });

                        // One-thread scheduler used only for the delayed close below.
                        final ScheduledExecutorService worker =
                                Executors.newScheduledThreadPool(1);
                        // Close the activity after 5 seconds
                        worker.schedule(new Runnable() {
                            @Override
                            public void run() {
                                SettingsDialog.this.cancel();
                                SettingsDialog.this.dismiss();
                                activity.finish();
                            }
                        }, 5, TimeUnit.SECONDS);
                        // The scheduled close still runs; then the worker thread ends.
                        worker.shutdown();

                        // The alert appears after the timer is scheduled, so the five seconds
                        // already count while the message is shown.
                        builder.show();
                    } else {
                        ((SafePicActivity) activity).setAllowedSettings(true);
                        // On a match only this prompt closes; the activity stays open with
                        // settings allowed.
                        SettingsDialog.this.dismiss();
                    }
                } catch (GeneralSecurityException e) {
                    // Encryption failures are only logged: the prompt stays open and the allowed
                    // flag is left unchanged.
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        (findViewById(R.id.btnPasswordCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SafePicActivity) activity).setAllowedSettings(false);
                ((SafePicActivity) activity).closeDrawer();
                // Only the prompt closes here; the activity keeps running.
                SettingsDialog.this.dismiss();
            }
        });
    }

    protected SettingsDialog() {
        super(null);
    }

    public SettingsDialog(final Activity activity) {
        super(activity);
        this.activity = activity;
    }
}
