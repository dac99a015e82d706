// Stand-in for AndroidX core's AccessibilityViewCommand under an obfuscated name, with the one-argument form app/ui/sheet implements.
package l0;

import android.view.View;

public interface h_2 {
    boolean a(View view);
}
