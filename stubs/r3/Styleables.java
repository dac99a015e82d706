// Stand-in for Material's obfuscated styleable arrays: the text appearance attributes that app/text reads at 1 and 2.
package r3;

import com.elrara.bailliko.R;

public final class Styleables {
    public static final int[] TEXT_APPEARANCE = {android.R.attr.letterSpacing, android.R.attr.lineHeight, R.attr.lineHeight};
}
