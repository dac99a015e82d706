/*
 * TextView that applies the line height taken from each text appearance it is given.
 * setTextAppearance first lets the superclass apply the style. Then, unless
 * textAppearanceLineHeightEnabled resolves to false, it reads the style's values at indices 1 and
 * 2 through resolveDimensionPixelSize. It sets the line height only when one of them yields a
 * size.
 */
package app.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.elrara.bailliko.R;

import androidx.appcompat.widget.AppCompatTextView;

import r3.Styleables;

import com.google.android.material.resources.MaterialAttributes;

public final class LineHeightTextView extends AppCompatTextView {
    /**
     * Tries the indices in order and stops at the first non-negative pixel size. A theme-attribute
     * reference is resolved against the given context's theme. Any other value, or an absent one,
     * is read directly with -1 as the default. Returns -1 when no index yields a size or no
     * indices are passed.
     */
    public static int resolveDimensionPixelSize(Context context, TypedArray typedArray, int ... indices) {
        int size = -1;
        for (int n = 0; n < indices.length && size < 0; n++) {
            int index = indices[n];
            TypedValue typedValue = new TypedValue();
            // type 2 is a reference to a theme attribute
            if (typedArray.getValue(index, typedValue) && typedValue.type == 2) {
                TypedArray themeArray = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
                size = themeArray.getDimensionPixelSize(0, -1);
                themeArray.recycle();
            } else {
                size = typedArray.getDimensionPixelSize(index, -1);
            }
        }
        return size;
    }

    public LineHeightTextView(Context context, AttributeSet attributeSet, int n) {
        super(context, attributeSet, n);
    }

    @Override
    public void setTextAppearance(Context context, int n) {
        super.setTextAppearance(context, n);
        // An absent attribute counts as true, so the line height is applied by default.
        if (!MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            return;
        }
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(n, Styleables.TEXT_APPEARANCE);
        // Theme references are resolved through this view's own context, not the context argument
        // that was used to read the style.
        int lineHeight = LineHeightTextView.resolveDimensionPixelSize(this.getContext(), typedArray, 1, 2);
        typedArray.recycle();
        // A result of -1 leaves the line height set by the superclass call unchanged, while a
        // result of 0 is applied.
        if (lineHeight >= 0) {
            this.setLineHeight(lineHeight);
        }
    }
}
