// Stand-in for Material's text-field end-icon delegate (obfuscated name, package-private in material 1.2.1): s(boolean) shows or hides the end icon.
package z4;

public class d_2 {
    public boolean iconVisible;

    public void s(boolean visible) {
        iconVisible = visible;
    }
}
