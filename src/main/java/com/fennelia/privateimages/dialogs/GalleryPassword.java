/*
 * Asks for a gallery password and, on OK, passes the typed text and an optional security level to
 * SafePicActivity.changePassword. When firstTime is true, the security radio group is shown and
 * Cancel is hidden and disabled, so OK is the only exit. Otherwise the group is hidden and Cancel
 * just dismisses. A checkbox switches the password between masked and plain display, and OK is
 * enabled by text length alone.
 */
package com.fennelia.privateimages.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.fennelia.privateimages.R;
import com.fennelia.privateimages.SafePicActivity;
import com.fennelia.privateimages.SecurityLevel;

public class GalleryPassword extends Dialog {
    private final Activity activity;
    private final boolean firstTime;

    /**
     * Takes a SafePicActivity, stores it as an Activity, and casts it back when OK is pressed.
     */
    public GalleryPassword(final SafePicActivity activity, final boolean firstTime) {
        super(activity, android.R.style.Theme_Holo_Dialog);
        this.activity = activity;
        this.firstTime = firstTime;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        this.setTitle(R.string.password_title);
        setContentView(R.layout.dialog_gallery_password);
        ((CheckBox) findViewById(R.id.password_show_text)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final EditText editText = (EditText) findViewById(R.id.password);
                if (isChecked) {
                    // A null transformation shows the characters as typed; the else branch masks
                    // them again.
                    editText.setTransformationMethod(null);
                } else {
                    editText.setTransformationMethod(new PasswordTransformationMethod());
                }
                // Puts the cursor back at the end of the text after the display changes.
                editText.setSelection(editText.getText().length());
            }
        });
        if (!firstTime) {
            findViewById(R.id.password_security_group).setVisibility(View.GONE);
        }
        ((EditText) findViewById(R.id.password)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String text = s.toString();
                final int score = text.length();
                // Two or more characters enable OK; no strength check is made here.
                findViewById(R.id.btn_ok).setEnabled(score > 1);
            }
        });

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecurityLevel selectedLevel;

                // getCheckedRadioButtonId returns -1 when nothing is checked, which falls to
                // default and passes a null level.
                switch (((RadioGroup) findViewById(R.id.passwordSecurityRadioGroup)).getCheckedRadioButtonId()) {
                    case R.id.secLevel_HIGH:
                        selectedLevel = SecurityLevel.HIGH;
                        break;
                    case R.id.secLevel_LOW:
                        selectedLevel = SecurityLevel.LOW;
                        break;
                    default:
                        selectedLevel = null;
                        break;
                }
                ((SafePicActivity) activity).changePassword(((EditText) findViewById(R.id.password)).getText().toString(), selectedLevel);
                // Dismisses only after changePassword returns; the typed text is passed
                // unencrypted from this dialog.
                GalleryPassword.this.dismiss();
            }
        });
        if (firstTime) {
            (findViewById(R.id.btn_cancel)).setEnabled(false);
            (findViewById(R.id.btn_cancel)).setVisibility(View.GONE);
        }
        (findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryPassword.this.dismiss();
            }
        });
        ((EditText) findViewById(R.id.password)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Keeps the soft keyboard shown once the password field gains focus.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }
}
