// Stand-in for Material's DropdownMenuEndIconDelegate (obfuscated name, package-private in material 1.2.1): its field, popup flag and arrow update.
package z4;

import android.widget.AutoCompleteTextView;

public class k_2 {
    public AutoCompleteTextView h;
    public boolean m;
    public boolean arrowUp;

    public void s(boolean up) {
        arrowUp = up;
    }

    /** End-icon click: opens the dropdown, or closes it when it shows. */
    public void t() {
        if (h.isPopupShowing()) h.dismissDropDown();
        else h.showDropDown();
    }
}
