/*
 * Builds and shows a Material BottomSheetDialog listing text options, styled by hand instead of
 * from a layout file. createBottomSheet picks light or dark colors from the night-mode bits of the
 * configuration. It stacks a drag handle, a title, a divider, a scrollable column of option rows
 * and a bottom spacer, then rounds the top corners of the sheet container. Each row gets a
 * SheetItemClickListener that dismisses the sheet and forwards the row's index to the caller's
 * listener. createDivider supplies both the full-width divider under the title and the inset
 * dividers between rows.
 */
package app.util2;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.elrara.bailliko.R;

/** Builds the rounded bottom-sheet option menu with themed styling. */
public final class BottomSheetBuilder {
    public static BottomSheetDialog createBottomSheet(
            Activity activity, String title,
            String[] items, final DialogInterface.OnClickListener listener) {
        // Night mode is read from the configuration bits: a uiMode of 33 masks to 32, so dark
        // colors are used, while 17 masks to 16 and gives the light ones.
        int uiMode = activity.getResources().getConfiguration().uiMode;
        boolean dark = (uiMode & 48) == 32; // UI_MODE_NIGHT_YES
        int bgColor = dark ? 0xFF1E1E1E : 0xFFFFFFFF;
        int textColor = dark ? 0xFFFFFFFF : 0xFF212121;
        int divColor = dark ? 0xFF383838 : 0xFFE0E0E0;
        int dangerColor = dark ? 0xFFEF5350 : 0xFFC62828;

        // Every size below is a dp value multiplied by this density and truncated to int, so 40dp
        // at density 2.75 gives 110 px.
        final float density = activity.getResources().getDisplayMetrics().density;

        // The design library's light sheet theme is only a fallback, replaced whenever the
        // activity theme defines bottomSheetDialogTheme, so the sheet follows the app's own sheet
        // styling.
        int theme = R.style.Theme_Design_Light_BottomSheetDialog;
        TypedValue tv = new TypedValue();
        if (activity.getTheme().resolveAttribute(R.attr.bottomSheetDialogTheme, tv, true)) {
            theme = tv.resourceId;
        }
        final BottomSheetDialog d =
                new BottomSheetDialog(activity, theme);

        final LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);

        View handle = new View(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                (int)(40 * density), (int)(4 * density));
        lp.gravity = 1;
        lp.topMargin = (int)(10 * density);
        lp.bottomMargin = (int)(4 * density);
        handle.setLayoutParams(lp);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(0);
        circle.setCornerRadius(2 * density);
        circle.setColor(divColor);
        handle.setBackground(circle);
        container.addView(handle);

        TextView titleTv = new TextView(activity);
        // A null title shows as an empty text line rather than throwing.
        titleTv.setText(title != null ? title : "");
        titleTv.setTextSize(2, 18); // COMPLEX_UNIT_SP
        titleTv.setTypeface(null, Typeface.BOLD);
        titleTv.setTextColor(textColor);
        titleTv.setPadding((int)(20 * density), (int)(8 * density),
                (int)(20 * density), (int)(12 * density));
        container.addView(titleTv);

        container.addView(createDivider(density, divColor, 0, activity));

        final LinearLayout sheetItems = new LinearLayout(activity);
        sheetItems.setOrientation(LinearLayout.VERTICAL);

        // With a null array the sheet holds only the handle, title and divider; a null entry
        // becomes an empty row that still reports its own index when tapped.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                String text = items[i] != null ? items[i] : "";
                // Matching is a case-sensitive substring test, so "Supprimer tout" gets the danger
                // color but "supprimer" does not.
                boolean isDelete = text.contains("Supprimer")
                        || text.contains("Effacer")
                        || text.contains("Résilier");

                TextView bt = new TextView(activity);
                bt.setText(text);
                bt.setTextSize(2, 16); // COMPLEX_UNIT_SP
                bt.setTextColor(isDelete ? dangerColor : textColor);
                bt.setGravity(16); // Gravity.CENTER_VERTICAL
                bt.setMinHeight((int)(54 * density));
                bt.setPadding((int)(20 * density), (int)(8 * density),
                        (int)(20 * density), (int)(8 * density));

                // Each row resolves the theme's selectable background on its own so it shows the
                // platform press feedback.
                TypedValue typedValue = new TypedValue();
                activity.getTheme().resolveAttribute(
                        android.R.attr.selectableItemBackground, typedValue, true);
                bt.setBackgroundResource(typedValue.resourceId);

                // The listener receives i, the position in items, as its which argument, and only
                // after the sheet has been dismissed.
                bt.setOnClickListener(new SheetItemClickListener(d, listener, i));
                sheetItems.addView(bt, new LinearLayout.LayoutParams(-1, -2));

                // Dividers go only between rows, so three items give two dividers, each inset 20dp
                // on the left.
                if (i < items.length - 1) {
                    sheetItems.addView(createDivider(density, divColor, 20, activity));
                }
            }
        }

        // The rows sit in a ScrollView so that a long list scrolls inside the sheet while the
        // handle and title stay fixed.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(sheetItems);
        container.addView(scroll, new LinearLayout.LayoutParams(-1, -2));
        View spacer = new View(activity);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(1, (int)(12 * density)));
        container.addView(spacer);
        d.setContentView(container);

        // The sheet container is looked up only after setContentView; if it is not found, the
        // dialog keeps its default background.
        View sheet = d.findViewById(R.id.design_bottom_sheet);
        if (sheet != null) {
            GradientDrawable sheetBg = new GradientDrawable();
            sheetBg.setShape(0);
            sheetBg.setColor(bgColor);
            float radius = 24 * density;
            // The radii come in pairs for the top-left, top-right, bottom-right and bottom-left
            // corners, so only the two top corners are rounded, by 24dp.
            sheetBg.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            sheet.setBackground(sheetBg);
        }

        // The dialog is already visible when the caller gets it back.
        d.show();
        return d;
    }

    /**
     * Divider used inside the sheet. If startDp > 0, the divider is inset on the
     * left by that many dp.
     */
    public static View createDivider(float density, int divColor, int startDp, Activity context) {
        // The height is the density truncated to whole pixels but never below one, so density 0.75
        // still gives a 1 px line; startDp 20 at density 3 gives a 60 px left margin.
        View divider = new View(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                -1, Math.max(1, (int) density));
        lp.leftMargin = (int) (startDp * density);
        divider.setLayoutParams(lp);
        divider.setBackgroundColor(divColor);
        return divider;
    }
}
