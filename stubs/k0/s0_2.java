// Stand-in for AndroidX core's WindowInsetsAnimationCompat (obfuscated name; core 1.3.2 has none): a running insets animation and its callback.
package k0;

import androidx.core.view.WindowInsetsCompat;

import java.util.List;

public final class s0_2 {
    public final Impl a;

    public s0_2(int typeMask, float fraction) {
        this.a = new Impl(typeMask, fraction);
    }

    public static final class Impl {
        final int typeMask;
        final float fraction;

        Impl(int typeMask, float fraction) {
            this.typeMask = typeMask;
            this.fraction = fraction;
        }

        public float b() {
            return fraction;
        }

        public int c() {
            return typeMask;
        }
    }

    public abstract static class b_2 {
        public abstract WindowInsetsCompat a(WindowInsetsCompat insets, List<s0_2> animations);
    }
}
