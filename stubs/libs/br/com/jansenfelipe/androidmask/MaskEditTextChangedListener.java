/*
 * Small stand-in for the android-mask library's MaskEditTextChangedListener (not served by any
 * registry here), written from the app's calls only: a TextWatcher that formats an EditText with a
 * mask in which each '#' takes the next typed character and every other character is put in as is.
 */
package br.com.jansenfelipe.androidmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaskEditTextChangedListener implements TextWatcher {

    private final String mask;
    private final EditText editText;
    private boolean updating;

    public MaskEditTextChangedListener(String mask, EditText editText) {
        this.mask = mask;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (updating) {
            return;
        }

        // Drops the mask's own characters, then lays the rest into the mask again
        StringBuilder raw = new StringBuilder();
        for (char c : s.toString().toCharArray()) {
            if (mask.indexOf(c) < 0 || c == '#') {
                raw.append(c);
            }
        }

        StringBuilder masked = new StringBuilder();
        int i = 0;
        for (char m : mask.toCharArray()) {
            if (i >= raw.length()) {
                break;
            }
            if (m == '#') {
                masked.append(raw.charAt(i++));
            } else {
                masked.append(m);
            }
        }

        if (!masked.toString().equals(s.toString())) {
            updating = true;
            editText.setText(masked);
            editText.setSelection(editText.getText().length());
            updating = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
