// Stand-in for Material's clear-text end-icon delegate (obfuscated, package-private in material 1.2.1): the field it clears and the icon refresh that follows.
package app.widget;

import android.widget.EditText;

public class AlphaTarget extends z4.d_2 {
    public EditText editText;

    /** The clear icon shows only while the field holds text. */
    public void refreshState() {
        s(editText != null && editText.getText() != null && editText.getText().length() > 0);
    }
}
