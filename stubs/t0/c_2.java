// Stand-in for AndroidX customview's ViewDragHelper under an obfuscated name: g() continues a settle and tells if it still runs.
package t0;

public class c_2 {
    public boolean settling;

    public boolean g() {
        return settling;
    }
}
