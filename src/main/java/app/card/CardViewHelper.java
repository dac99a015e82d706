/*
 * Keeps a MaterialCardView's drawables in step with its shape, padding and checked state. The
 * constructor builds the background from the card's style and a shape builder. setShapeAppearance
 * then pushes one ShapeAppearanceModel to the background, content and ripple drawables.
 * wrapWithInset, updateContentPadding and updateCheckedLayerInsets all derive their padding from
 * the card's max elevation, plus the largest corner offset when shouldAddCornerPadding holds.
 * updateForeground builds a ripple, content and icon layer on demand for clickable cards.
 * setChecked fades that layer's icon, and CardAnimationListener kind 0 writes each frame's alpha
 * and checkedFraction back here.
 */
package app.card;

import a7.CornerTreatment;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.card.MaterialCardView;
import com.elrara.bailliko.R;

import java.util.WeakHashMap;

import d0.DrawableCompat;
import k0.ViewCompat;
import k0.ViewPropertyAnimatorCompat;

import o.CardView;

import o4.MotionUtils;

import r3.Styleables;

import s3.MotionEasing;

import s4.RippleColors;

import v4.AbsoluteCornerSize;
import v4.CutCornerTreatment;
import v4.MaterialShapeDrawable;
import v4.RoundedCornerTreatment;
import v4.ShapeAppearanceModel;

public final class CardViewHelper {
    /**
     * A circular arc of radius r reaches its 45° point r(1 − cos 45°) ≈ 0.293r in from the square
     * corner along each axis, and cornerOffsetFor uses that distance for rounded corners.
     */
    public static final double COS_45 = Math.cos(Math.toRadians(45.0));
    public static final ColorDrawable EMPTY_CHECKED_ICON;
    public boolean backgroundDisabled = false;
    public final MaterialCardView card;
    public final MaterialShapeDrawable cardBackground;
    public final MaterialShapeDrawable cardContent;
    /**
     * Progress of the check fade, from 0 when unchecked to 1 when checked. setChecked starts each
     * animation from this value and scales the duration by the distance left to go.
     */
    public float checkedFraction = 0.0f;
    public Drawable checkedIcon;
    public ColorStateList checkedIconTint;
    public LayerDrawable checkedLayer;
    public boolean checkedState;
    public final TimeInterpolator checkInterpolator;
    public ValueAnimator checkAnimator;
    public final int checkDuration;
    public final int uncheckDuration;
    /**
     * Base padding. updateContentPadding adds the corner offset to each side of it before handing
     * the result to the card.
     */
    public final Rect contentPadding = new Rect();
    public Drawable foregroundDrawable;
    /**
     * gravity, insetOffset and insetMargin place the checked-icon layer in
     * updateCheckedLayerInsets, and only the END and BOTTOM bits of gravity are read.
     */
    public int gravity;
    public int insetMargin;
    public int insetOffset;
    public int paddingTop;
    public RippleDrawable rippleDrawable;
    public ColorStateList rippleColor;
    public MaterialShapeDrawable rippleShape;
    public ShapeAppearanceModel shapeAppearance;
    public ColorStateList strokeColor;

    static {
        // On API levels above 28 this is null, so there setCheckedIcon(null) leaves checkedIcon
        // null and setChecked then does nothing. On 28 and below, a blank ColorDrawable fills the
        // slot.
        EMPTY_CHECKED_ICON = Build.VERSION.SDK_INT <= 28 ? new ColorDrawable() : null;
    }

    public CardViewHelper(MaterialCardView materialCardView, AttributeSet attributeSet, int n) {
        this.card = materialCardView;
        this.cardBackground = new MaterialShapeDrawable(materialCardView.getContext(), attributeSet, n, R.style.Widget_MaterialComponents_CardView);
        this.cardBackground.j(materialCardView.getContext());
        this.cardBackground.n();
        ShapeAppearanceModel.Builder builder = this.cardBackground.b.a.e();
        // When the CardView styleable has a value at index 3, that dimension is wrapped in
        // AbsoluteCornerSize and put in all four builder slots e to h, so every slot gets the same
        // size. Otherwise the builder keeps what the background's model already had.
        TypedArray typedArray = materialCardView.getContext().obtainStyledAttributes(attributeSet, Styleables.CARD_VIEW, n, R.style.CardView);
        if (typedArray.hasValue(3)) {
            float f = typedArray.getDimension(3, 0.0f);
            builder.e = new AbsoluteCornerSize(f);
            builder.f = new AbsoluteCornerSize(f);
            builder.g = new AbsoluteCornerSize(f);
            builder.h = new AbsoluteCornerSize(f);
        }
        // cardContent must exist before setShapeAppearance runs so that it receives the same
        // model. rippleShape is still null at this point and picks up the model later, when
        // createCheckedLayer builds it.
        this.cardContent = new MaterialShapeDrawable();
        this.setShapeAppearance(builder.a());
        // Theme attributes can replace the linear easing and the 300 ms fallbacks, and checking
        // and unchecking may resolve to different durations.
        this.checkInterpolator = MotionUtils.resolveThemeInterpolator(materialCardView.getContext(), R.attr.motionEasingLinearInterpolator, MotionEasing.LINEAR_INTERPOLATOR);
        this.checkDuration = MotionUtils.resolveThemeDuration(materialCardView.getContext(), R.attr.motionDurationShort2, 300);
        this.uncheckDuration = MotionUtils.resolveThemeDuration(materialCardView.getContext(), R.attr.motionDurationShort1, 300);
        typedArray.recycle();
    }

    /**
     * Returns the offset content needs in order to clear a corner. A rounded corner gives (1 − cos
     * 45°)·size, so 16 gives about 4.69. A cut corner gives size/2, so 16 gives 8. Any other
     * treatment, including null, gives 0.
     */
    public static float cornerOffsetFor(CornerTreatment cornerTreatment, float f) {
        if (cornerTreatment instanceof RoundedCornerTreatment) {
            return (float)((1.0 - COS_45) * (double)f);
        }
        if (cornerTreatment instanceof CutCornerTreatment) {
            return f / 2.0f;
        }
        return 0.0f;
    }

    /**
     * Takes the largest cornerOffsetFor over the four treatment-and-size pairs. The treatments
     * come from shapeAppearance and the sizes from the background drawable.
     */
    public final float getMaxCornerOffset() {
        CornerTreatment topLeft = this.shapeAppearance.a;
        MaterialShapeDrawable materialShapeDrawable = this.cardBackground;
        return Math.max(
                Math.max(cornerOffsetFor(topLeft, materialShapeDrawable.h()),
                        cornerOffsetFor(this.shapeAppearance.b, materialShapeDrawable.b.a.f.a(materialShapeDrawable.g()))),
                Math.max(cornerOffsetFor(this.shapeAppearance.c, materialShapeDrawable.b.a.g.a(materialShapeDrawable.g())),
                        cornerOffsetFor(this.shapeAppearance.d, materialShapeDrawable.b.a.h.a(materialShapeDrawable.g()))));
    }

    public final void setShapeAppearance(ShapeAppearanceModel shapeAppearanceModel) {
        this.shapeAppearance = shapeAppearanceModel;
        MaterialShapeDrawable background = this.cardBackground;
        background.setShapeAppearanceModel(shapeAppearanceModel);
        background.w = !background.b.a.d(background.g());
        MaterialShapeDrawable content = this.cardContent;
        if (content != null) {
            content.setShapeAppearanceModel(shapeAppearanceModel);
        }
        // The ripple shape stays null until createCheckedLayer first runs, so before then only the
        // background and content are reshaped.
        MaterialShapeDrawable ripple = this.rippleShape;
        if (ripple != null) {
            ripple.setShapeAppearanceModel(shapeAppearanceModel);
        }
    }

    /**
     * Returns true only when the card prevents corner overlap, uses compat padding, and the
     * background's shape check passes. updateContentPadding also applies the offset in the
     * opposite case, where overlap is prevented but that check fails.
     */
    public final boolean shouldAddCornerPadding() {
        CardView cardView = this.card;
        if (cardView.getPreventCornerOverlap()) {
            MaterialShapeDrawable materialShapeDrawable = this.cardBackground;
            if (materialShapeDrawable.b.a.d(materialShapeDrawable.g()) && cardView.getUseCompatPadding()) {
                return true;
            }
        }
        return false;
    }

    /**
     * With compat padding, a max elevation of 4 and no corner padding, the vertical inset is
     * ceil(6) = 6 and the horizontal inset is ceil(4) = 4. Without compat padding both are 0. The
     * horizontal value goes in the first and third slots, the vertical value in the second and
     * fourth.
     */
    public final CardInsetDrawable wrapWithInset(Drawable drawable) {
        int n;
        int n2;
        CardView cardView = this.card;
        if (cardView.getUseCompatPadding()) {
            n2 = (int)Math.ceil(cardView.getMaxCardElevation() * 1.5f + (this.shouldAddCornerPadding() ? this.getMaxCornerOffset() : 0.0f));
            n = (int)Math.ceil(cardView.getMaxCardElevation() + (this.shouldAddCornerPadding() ? this.getMaxCornerOffset() : 0.0f));
        } else {
            n = 0;
            n2 = 0;
        }
        return new CardInsetDrawable(drawable, n, n2, n, n2);
    }

    public final LayerDrawable createCheckedLayer() {
        // The ripple is built once, from rippleColor as it stands at the first call, and later
        // calls reuse it.
        if (this.rippleDrawable == null) {
            int[] stateSet = RippleColors.STATE_SET;
            this.rippleShape = new MaterialShapeDrawable(this.shapeAppearance);
            ColorStateList colorStateList = this.rippleColor;
            MaterialShapeDrawable materialShapeDrawable = this.rippleShape;
            this.rippleDrawable = new RippleDrawable(colorStateList, null, materialShapeDrawable);
        }
        // The icon is the last layer, so it draws on top. Index 2 gets the id that setCheckedIcon
        // uses to swap the icon, and updateCheckedLayerInsets positions that layer by index.
        if (this.checkedLayer == null) {
            Drawable[] drawables = new Drawable[]{this.rippleDrawable, this.cardContent, this.checkedIcon};
            this.checkedLayer = new LayerDrawable(drawables);
            this.checkedLayer.setId(2, R.id.mtrl_card_checked_layer_id);
        }
        return this.checkedLayer;
    }

    /**
     * bl is the target state and bl2 selects animation. Without an icon nothing changes, not even
     * checkedFraction.
     */
    public final void setChecked(boolean bl, boolean bl2) {
        int n;
        Drawable drawable = this.checkedIcon;
        if (drawable != null) {
            float f;
            if (bl2) {
                f = bl ? 1.0f : 0.0f;
                // This is the remaining distance. Checking from 0.25 leaves 0.75, so a
                // checkDuration of 300 becomes 225 ms. Checking when already at 1 gives a duration
                // of 0.
                float f2 = bl ? 1.0f - this.checkedFraction : this.checkedFraction;
                ValueAnimator valueAnimator = this.checkAnimator;
                // A running fade is cancelled, so the new one starts from the fraction it had
                // reached and only one animator keeps writing alpha.
                if (valueAnimator != null) {
                    valueAnimator.cancel();
                    this.checkAnimator = null;
                }
                this.checkAnimator = valueAnimator = ValueAnimator.ofFloat(this.checkedFraction, f);
                valueAnimator.addUpdateListener(new CardAnimationListener(0, this));
                this.checkAnimator.setInterpolator(this.checkInterpolator);
                valueAnimator = this.checkAnimator;
                n = bl ? this.checkDuration : this.uncheckDuration;
                valueAnimator.setDuration((long)((float)n * f2));
                this.checkAnimator.start();
            } else {
                // The immediate path sets full or zero alpha and snaps the fraction to match, so a
                // later animation starts from the correct end.
                n = bl ? 255 : 0;
                drawable.setAlpha(n);
                f = bl ? 1.0f : 0.0f;
                this.checkedFraction = f;
            }
        }
    }

    /**
     * The icon is mutated before tinting so the tint stays on this copy's state. setChecked is
     * then called with the card's k and animation off, so the icon's alpha is set at once.
     */
    public final void setCheckedIcon(Drawable drawable) {
        if (drawable != null) {
            this.checkedIcon = drawable = drawable.mutate();
            DrawableCompat.Api21Impl.setTintList(drawable, this.checkedIconTint);
            this.setChecked(this.card.k, false);
        } else {
            this.checkedIcon = EMPTY_CHECKED_ICON;
        }
        LayerDrawable layerDrawable = this.checkedLayer;
        if (layerDrawable != null) {
            // When the layer exists, the icon slot is replaced through its id. Otherwise
            // createCheckedLayer picks up checkedIcon when it first builds the layer.
            layerDrawable.setDrawableByLayerId(R.id.mtrl_card_checked_layer_id, this.checkedIcon);
        }
    }

    /**
     * Both drawables are wrapped again so that fresh insets from wrapWithInset take effect. The
     * background is left alone while backgroundDisabled is set.
     */
    public final void updateBackground() {
        boolean bl = this.backgroundDisabled;
        MaterialCardView materialCardView = this.card;
        if (!bl) {
            materialCardView.setBackgroundInternal(this.wrapWithInset(this.cardBackground));
        }
        materialCardView.setForeground(this.wrapWithInset(this.foregroundDrawable));
    }

    /**
     * n is used along the horizontal axis and n2 along the vertical. The doubled paddings, n4
     * horizontal and n3 vertical, remove both sides of the insets that wrapWithInset adds.
     */
    public final void updateCheckedLayerInsets(int n, int n2) {
        if (this.checkedLayer != null) {
            MaterialCardView materialCardView = this.card;
            int n3;
            int n4;
            if (materialCardView.getUseCompatPadding()) {
                n3 = (int)Math.ceil((materialCardView.getMaxCardElevation() * 1.5f + (this.shouldAddCornerPadding() ? this.getMaxCornerOffset() : 0.0f)) * 2.0f);
                n4 = (int)Math.ceil((materialCardView.getMaxCardElevation() + (this.shouldAddCornerPadding() ? this.getMaxCornerOffset() : 0.0f)) * 2.0f);
            } else {
                n3 = 0;
                n4 = 0;
            }
            int gravity = this.gravity;
            // 0x800005 is Gravity.END, 0x50 is Gravity.BOTTOM
            int n5 = (gravity & 0x800005) == 8388613 ? n - this.insetOffset - this.insetMargin - n4 : this.insetOffset;
            int n6 = (gravity & 0x50) == 80 ? this.insetOffset : n2 - this.insetOffset - this.insetMargin - n3;
            int n7 = (gravity & 0x800005) == 8388613 ? this.insetOffset : n - this.insetOffset - this.insetMargin - n4;
            int n8 = (gravity & 0x50) == 80 ? n2 - this.insetOffset - this.insetMargin - n3 : this.insetOffset;
            WeakHashMap<View, ViewPropertyAnimatorCompat> animators = ViewCompat.a;
            int n9;
            // horizontal insets are mirrored for right-to-left layouts
            if (materialCardView.getLayoutDirection() == 1) {
                n9 = n5;
            } else {
                n9 = n7;
                n7 = n5;
            }
            this.checkedLayer.setLayerInset(2, n7, n8, n9, n6);
        }
    }

    public final void updateContentPadding() {
        MaterialCardView materialCardView = this.card;
        boolean preventCornerOverlap = materialCardView.getPreventCornerOverlap();
        float f = 0.0f;
        MaterialShapeDrawable background = this.cardBackground;
        // The corner offset applies when overlap is prevented and the shape check is false, or
        // when shouldAddCornerPadding holds. The rounded offset of getCardViewRadius is subtracted
        // when overlap prevention and compat padding are both on.
        float f2 = preventCornerOverlap && !background.b.a.d(background.g()) || this.shouldAddCornerPadding() ? this.getMaxCornerOffset() : 0.0f;
        if (materialCardView.getPreventCornerOverlap() && materialCardView.getUseCompatPadding()) {
            f = (float)((1.0 - COS_45) * (double)materialCardView.getCardViewRadius());
        }
        f = f2 - f;
        // The value is truncated toward zero and can be negative, which shrinks the base padding.
        // For example, an offset of 4.69 with nothing subtracted gives 4, so a contentPadding of
        // 16 becomes 20 on each side.
        int n = (int)f;
        Rect rect = this.contentPadding;
        int n2 = rect.left + n;
        int n3 = rect.top + n;
        int n4 = rect.right + n;
        int n5 = rect.bottom + n;
        materialCardView.d.set(n2, n3, n4, n5);
        CardView.h.l(materialCardView.f);
    }

    public final void updateForeground() {
        Drawable previous = this.foregroundDrawable;
        // Clickable cards get the ripple, content and icon layer. Other cards get only the content
        // drawable.
        Drawable drawable = this.isClickableInHierarchy() ? this.createCheckedLayer() : this.cardContent;
        this.foregroundDrawable = drawable;
        // Nothing happens unless the drawable changed. If the foreground is already an
        // InsetDrawable, it keeps its insets and gets the new inner drawable. Otherwise a newly
        // inset wrapper is installed.
        if (previous != drawable) {
            View view = this.card;
            if (view.getForeground() instanceof InsetDrawable) {
                ((InsetDrawable) view.getForeground()).setDrawable(drawable);
                return;
            }
            view.setForeground(this.wrapWithInset(drawable));
        }
    }

    /**
     * A card that is not clickable still counts as clickable if it duplicates parent state and the
     * last view in that chain is clickable. The chain ends at the first view that stops
     * duplicating or has no View parent. The walk starts at the card, so a card that does not
     * duplicate parent state returns false.
     */
    public final boolean isClickableInHierarchy() {
        View view = this.card;
        if (view.isClickable()) {
            return true;
        }
        for (; view.isDuplicateParentStateEnabled() && (view.getParent() instanceof View); view = (View) view.getParent()) {
        }
        return view.isClickable();
    }
}
