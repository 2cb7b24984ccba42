/*
 * Asks for a new password twice in a dialog that cannot be cancelled, rates the first entry as it
 * is typed, and stores the encrypted password. Each edit of the first field scores the text from 0
 * to 6 and colours the field by that score. It enables the second field once the score is above 0,
 * and enables OK only when both fields hold equal text. OK encrypts the text with
 * PasswordEncryption, saves it under the "settings.password" key through DictionaryOpenHelper,
 * dismisses, then runs the optional postAction. Cancel finishes the owning activity.
 */
package com.fennelia.privateimages.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.fennelia.db.DictionaryOpenHelper;
import com.fennelia.privateimages.R;
import com.fennelia.util.PasswordEncryption;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Locale;
import java.util.regex.Pattern;

public class FirstPasswordRequestDialog extends Dialog {
    /**
     * The only constructor sets this to false, so onCreate shows the plain title and hides the
     * welcome message.
     */
    private final boolean showWelcomeMessage;
    /**
     * Finished by the Cancel button, which is the only exit besides OK because back and outside
     * touches cannot cancel the dialog.
     */
    private final Activity activity;
    /**
     * Runs after a successful OK and dismissal; it may be null, and then nothing follows.
     */
    private final Runnable postAction;

    public FirstPasswordRequestDialog(final Activity activity, final Runnable postAction) {
        super(activity);
        this.activity = activity;
        showWelcomeMessage = false;
        this.postAction = postAction;
    }

    /**
     * Used with matches(), so the whole text must consist of ASCII letters and digits. Any other
     * character, accented letters included, adds a strength point; empty text adds none.
     */
    private static final Pattern PATTERN = Pattern.compile("[a-zA-Z0-9]*");

    /**
     * Counts characters that Character.isDigit accepts, which includes non-ASCII digits; null or
     * empty text gives 0, and "ab12" gives 2.
     */
    private static int getNumberDigits(final String inString) {
        if (inString == null || inString.length() == 0) {
            return 0;
        }
        int chars = 0;
        for (int i = 0, m = inString.length(); i < m; ++i) {
            if (Character.isDigit(inString.charAt(i))) {
                ++chars;
            }
        }
        return chars;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(showWelcomeMessage ? R.string.password_first_welcome_title : R.string.password_first_title);
        setCancelable(false);
        setContentView(R.layout.dialog_password_first_request);
        findViewById(R.id.password_welcome_message).setVisibility(showWelcomeMessage ? View.VISIBLE : View.GONE);
        ((EditText) findViewById(R.id.password_first_field)).addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final EditText t = (EditText) findViewById(R.id.password_first_field);
                final String text = s.toString();

                // Each check below adds at most one point, so the score ranges from 0 to 6.
                // "Abc12345!" gains points for length over 5, mixed case, length over 8, the "!",
                // 5 digits among 9 characters and a non-alphanumeric character, for 6 in all.
                // "password" scores only 1, for its length.
                int score = 0;
                if (text == null) {
                    throw new IllegalArgumentException();
                }
                if (text.length() > 5) {
                    score++;
                }
                // Adds a point only if both lowering and raising change the text, which needs at
                // least one lowercase and one uppercase letter; "1234" and "abc" get none.
                if (!text.toLowerCase(Locale.FRENCH).equals(text) && !text.toUpperCase(Locale.FRENCH).equals(text)) {
                    score++;
                }
                if (text.length() > 8) {
                    score++;
                }
                // These characters also fail PATTERN, so any text containing one earns a second
                // point below.
                if (text.contains("!") || text.contains(" ") || text.contains("@") || text.contains("#")) {
                    score++;
                }

                //Check for the number of digits
                int nDigits = getNumberDigits(text);
                // Only a mix counts: "123456" is all digits and "abcdef" has none, so neither
                // gains this point.
                if (nDigits > 0 && nDigits != text.length()) {
                    score++;
                }

                if (!PATTERN.matcher(text).matches()) {
                    score++;
                }
                // Score 0, scores 1 to 2, score 3, and scores of 4 or more each map to their own
                // colour resource.
                switch (score) {
                    case 0:
                        t.setTextColor(getContext().getResources().getColor(R.color.color_price_very_expensive));
                        break;
                    case 1:
                    case 2:
                        t.setTextColor(getContext().getResources().getColor(R.color.color_price_expensive));
                        break;
                    case 3:
                        t.setTextColor(getContext().getResources().getColor(R.color.color_price_cheap));
                        break;
                    default:
                        t.setTextColor(getContext().getResources().getColor(R.color.color_price_average));
                        break;
                }
                // A score of 0, which includes empty text, disables the second field but leaves
                // its text in place.
                findViewById(R.id.password_second_field).setEnabled(score > 0);
                // The second field is compared here too, since editing the first can make the pair
                // equal or unequal without any edit to the second.
                findViewById(R.id.password_button_ok).setEnabled(score > 0 && text.equals(((EditText) findViewById(R.id.password_second_field)).getText().toString()));
            }
        });

        ((EditText) findViewById(R.id.password_second_field)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final EditText t = (EditText) findViewById(R.id.password_second_field);
                final String text = s.toString();
                // Same scoring as the first field, but only whether it is above 0 is used, and no
                // colour is set.
                int score = 0;
                if (text == null) {
                    throw new IllegalArgumentException();
                }
                if (text.length() > 5) {
                    score++;
                }
                if (!text.toLowerCase(Locale.FRENCH).equals(text) && !text.toUpperCase(Locale.FRENCH).equals(text)) {
                    score++;
                }
                if (text.length() > 8) {
                    score++;
                }
                if (text.contains("!") || text.contains(" ") || text.contains("@") || text.contains("#")) {
                    score++;
                }
                //Check for the number of digits
                int nDigits = getNumberDigits(text);
                if (nDigits > 0 && nDigits != text.length()) {
                    score++;
                }

                if (!PATTERN.matcher(text).matches()) {
                    score++;
                }

                // OK needs both texts equal; the first field's score is not rechecked here.
                findViewById(R.id.password_button_ok).setEnabled(score > 0 && text.equals(((EditText) findViewById(R.id.password_first_field)).getText().toString()));
            }
        });

        findViewById(R.id.password_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String password1 = ((EditText) findViewById(R.id.password_first_field)).getText().toString();
                final String password2 = ((EditText) findViewById(R.id.password_second_field)).getText().toString();
                // Checked again on click; on a mismatch nothing is saved and the second field
                // takes the same colour as a score of 0.
                if (password1.equals(password2)) {
                    try {
                        // Encryption or save failures are only printed; the dialog still closes
                        // and postAction still runs, whether or not a value was stored.
                        final String finalPassword = PasswordEncryption.encrypt(password1);
                        new DictionaryOpenHelper(getContext()).setValue("settings.password", finalPassword);
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    FirstPasswordRequestDialog.this.dismiss();
                    if (postAction != null) {
                        postAction.run();
                    }
                } else {
                    ((EditText) findViewById(R.id.password_second_field)).setTextColor(getContext().getResources().getColor(R.color.color_price_very_expensive));
                }
            }
        });

        findViewById(R.id.password_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the whole activity rather than only closing the dialog.
                activity.finish();
            }
        });
    }
}
