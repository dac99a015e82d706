// Stand-in for Material's password-toggle end-icon delegate (obfuscated, package-private in material 1.2.1): the field it masks and the toggle state refresh.
package app.textfield;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

public class PasswordFieldHolder {
    public EditText input;
    public boolean checked;

    /** The toggle is checked while the password is shown. */
    public void refresh() {
        checked = input != null && !(input.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
