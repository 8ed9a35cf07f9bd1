/*
 * Draws a colored bar under the selected child tab of this row and slides it toward the next tab
 * as a pager scrolls. The constructor reads the indicator settings once from the TabPagerIndicator
 * styled attributes into fields. A caller passes scroll progress to updatePosition, which stores
 * the position and offset and invalidates the view. Drawing then reads the current child bounds
 * and picks a color from the active colorizer. It blends that color with the next tab's color,
 * moves each bar edge along its own interpolation curve, and has drawIndicatorRect fill the bar.
 */
package com.brivono.cms.widget.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.brivono.cms.R;

public class TabLayout extends LinearLayout {
    /**
     * Sentinel for an absent resource id or width. It equals LayoutParams.MATCH_PARENT, so a
     * match_parent indicatorWidth is treated as unset and the bar spans the whole tab.
     */
    private static final int UNSET_RESOURCE = -1;

    /**
     * Colorizer built from the XML colors; getTabColorizer returns it whenever customColorizer is
     * null.
     */
    private final IndicatorColors defaultColorizer;
    private final int thickness;
    private final int marginTop;
    /**
     * Fixed bar width in pixels, or UNSET_RESOURCE to follow the tab's bounds; zero suppresses
     * drawing.
     */
    private final int indicatorWidth;
    private final Paint paint;
    private final float cornerRadius;
    /**
     * Inset in pixels taken off both ends of the bar after any width centering.
     */
    private final int indent;
    /**
     * Passed to ViewBounds so tab edges are measured with or without the child's padding.
     */
    private final boolean withoutPadding;
    private final Paint strokePaint;
    private final boolean alwaysInCenter;
    /**
     * Reused for every draw instead of allocating a RectF per frame.
     */
    private final RectF indicatorRect = new RectF();
    private TabPagerIndicator.TabColorizer customColorizer;
    /**
     * Index of the tab the scroll starts from, with positionOffset the fraction scrolled toward
     * the next tab; both are set only by updatePosition.
     */
    private int position;
    private float positionOffset;
    private Interpolation interpolation;
    /**
     * Position at which the offset was last exactly 0, that is, where scrolling settled.
     */
    private int lastPosition;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context);
        // LinearLayout skips onDraw by default; clearing this flag lets onDraw paint the
        // indicator.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TabPagerIndicator);

        // A color array resource, when given, wins over the single indicatorColor attribute.
        final int indicatorColors = array.getResourceId(R.styleable.TabPagerIndicator_indicatorColors, UNSET_RESOURCE);
        final int[] indicatorColorArray;
        if (indicatorColors == UNSET_RESOURCE) {
            indicatorColorArray = new int[] { array.getColor(R.styleable.TabPagerIndicator_indicatorColor, 0xFF33B5E5)};
        } else {
            indicatorColorArray = getResources().getIntArray(indicatorColors);
        }
        defaultColorizer = new IndicatorColors();
        defaultColorizer.setColors(indicatorColorArray);
        // A single alternate color, so getAltColor returns 0x20 for every position.
        defaultColorizer.setAltColors(0x20);

        alwaysInCenter = array.getBoolean(R.styleable.TabPagerIndicator_indicatorAlwaysInCenter, false);
        withoutPadding = array.getBoolean(R.styleable.TabPagerIndicator_indicatorWithoutPadding, false);
        // Defaults are in dp: at density 3 the thickness default is 6 px and the top margin
        // default is (int) 4.5 = 4 px.
        thickness = array.getDimensionPixelSize(R.styleable.TabPagerIndicator_indicatorThickness, (int) (density * 2));
        marginTop = array.getDimensionPixelSize(R.styleable.TabPagerIndicator_indicatorMarginTop, (int) (density * 1.5));
        // getLayoutDimension also accepts match_parent and wrap_content, which arrive as -1 and
        // -2.
        indicatorWidth = array.getLayoutDimension(R.styleable.TabPagerIndicator_indicatorWidth, UNSET_RESOURCE);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerRadius = array.getDimension(R.styleable.TabPagerIndicator_indicatorCornerRadius, 0f);
        indent = array.getDimensionPixelOffset(R.styleable.TabPagerIndicator_indicatorIndent, 0);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth((int) (density * 1.0F));

        // fromId throws IllegalArgumentException for an unknown id, so a bad attribute value fails
        // construction.
        interpolation = Interpolation.fromId(array.getInt(
                R.styleable.TabPagerIndicator_indicatorInterpolation, Interpolation.ID_ACCELERATE_DECELERATE));

        // Recycled only after every attribute has been read, since a TypedArray must not be read
        // after recycle.
        array.recycle();
    }

    /**
     * Mixes two colors channel by channel, with ratio as the weight of color1. Ratio 0.25 with red
     * channels 200 and 100 gives 200*0.25 + 100*0.75 = 125. Alpha is dropped, so the result is
     * always opaque.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Replaces the default colors and drops any custom colorizer, so the new colors show on the
     * redraw requested here.
     */
    void setSelectedIndicatorColors(int... colors) {
        customColorizer = null;
        defaultColorizer.setColors(colors);
        invalidate();
    }

    /**
     * Storing both values and invalidating makes drawIndicator recompute the bar for the next
     * frame.
     */
    void updatePosition(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;

        if (positionOffset == 0f && lastPosition != this.position) {
            lastPosition = this.position;
        }

        invalidate();
    }

    boolean isAlwaysInCenter() {
        return alwaysInCenter;
    }

    TabPagerIndicator.TabColorizer getTabColorizer() {
        // A custom colorizer takes precedence over the XML-derived default.
        return customColorizer != null ? customColorizer : defaultColorizer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawIndicator(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing the bar after super.dispatchDraw paints it on top of the child tabs.
        super.dispatchDraw(canvas);
        drawIndicator(canvas);
    }

    private void drawIndicator(Canvas canvas) {
        int underLineY = 0;
        // With no tabs, no indicator is drawn.
        if (getChildCount() > 0) {
            final TabPagerIndicator.TabColorizer tabColorizer = getTabColorizer();

            View selectedTitle = getChildAt(position);

            int left = TabPagerIndicator.ViewBounds.getLeft(selectedTitle, withoutPadding);
            int right = TabPagerIndicator.ViewBounds.getRight(selectedTitle, withoutPadding);
            int color = tabColorizer.getIndicatorColor(position);

            // Vertical center of the bar: thickness 6 and marginTop 3 give 3 + 3.0 = 6.
            underLineY = (int) (marginTop+(float)(thickness/2.0));


            float selectedThickness = thickness;

            // The last tab has no neighbor to move toward, so at the last index the bar stays on
            // it whatever the offset.
            if (positionOffset > 0f && position < getChildCount() - 1) {
                int nextColor = tabColorizer.getIndicatorColor(position + 1);
                if (color != nextColor) {
                    // The offset is the ratio, so at offset 0.25 the next tab's color weighs 25
                    // percent.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(position + 1);
                // Each edge is a weighted mix of the current and next tab edges. With the default
                // curve (factor 3) at offset 0.5, the left weight is 0.5^6 = 0.015625 and the
                // right weight is 1 - 0.5^6 = 0.984375. Moving from 100..200 toward 300..400, the
                // bar becomes 103..396: the right edge leads, so the bar stretches before it
                // shrinks.
                float leftF = TabPagerIndicator.ViewBounds.getLeft(nextTitle, withoutPadding) * interpolation.interpolateLeft(positionOffset) + (1f - interpolation.interpolateLeft(positionOffset)) * left;
                float rightF = TabPagerIndicator.ViewBounds.getRight(nextTitle, withoutPadding) * interpolation.interpolateRight(positionOffset) + (1f - interpolation.interpolateRight(positionOffset)) * right;
                left = (int) (leftF);
                right = (int) (rightF);
            }

            drawIndicatorRect(canvas, left, right, underLineY, selectedThickness, color);
        }

    }

    private void drawIndicatorRect(Canvas canvas, int left, int right, int underLineY, float selectedThickness, int color) {
        // Skips drawing entirely when the bar has no thickness or a zero fixed width.
        if (thickness <= 0 || indicatorWidth == 0)
            return;

        final float halfThickness = selectedThickness / 2;

        // Thick colored underline below the current selection
        float top = underLineY - halfThickness;

        // After both shifts the bar runs from underLineY - thickness to underLineY; with
        // underLineY 6 and thickness 6 that is 0 to 6.
        top -= halfThickness;
        float bottom = underLineY + halfThickness;

        bottom -= halfThickness;

        paint.setColor(color);

        // A fixed indicator width is centered within the tab
        if (indicatorWidth != UNSET_RESOURCE) {
            // Centers a fixed width in the tab: a tab from 100 to 300 with width 80 leaves padding
            // 60, giving 160 to 240 before the indent. Math.abs keeps the span positive even if
            // the edges arrive reversed.
            float padding = (Math.abs(left - right) - indicatorWidth) / 2f;
            indicatorRect.set(left + padding + indent, top, right - padding - indent, bottom);
        } else {
            indicatorRect.set(left + indent, top, right - indent, bottom);
        }

        // Corners are rounded only when a positive radius was configured.
        if (cornerRadius > 0) {
            canvas.drawRoundRect(indicatorRect, cornerRadius, cornerRadius, paint);
        } else {
            canvas.drawRect(indicatorRect, paint);
        }
    }

    /**
     * Replaces the default list with one color. Unlike setSelectedIndicatorColors, it neither
     * clears customColorizer nor invalidates, so the change appears on the next redraw.
     */
    public void setIndicatorColor(int color) {
        if (defaultColorizer != null)
            defaultColorizer.setColors(color);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Cycles through its arrays by position modulo length: with three colors, tab 5 gets
     * colors[2]. An empty array makes the modulo throw ArithmeticException.
     */
    private static class IndicatorColors implements TabPagerIndicator.TabColorizer {
        private int[] colors;
        private int[] altColors;
        @Override
        public final int getIndicatorColor(final int position) {
            return colors[position % colors.length];
        }

        @Override
        public final int getAltColor(int position) {
            return altColors[position % altColors.length];
        }

        void setColors(int... colors) {
            this.colors = colors;
        }

        void setAltColors(int... colors) {
            this.altColors = colors;
        }
    }

    /**
     * Curves that map the scroll fraction to how far each bar edge has moved toward the next tab.
     * Separate left and right curves let the two edges move at different rates.
     */
    public static abstract class Interpolation {
        static final int ID_ACCELERATE_DECELERATE = 0;
        static final int ID_LINEAR = 1;

        public static final Interpolation ACCELERATE_DECELERATE = new AccelerateDecelerate();
        public static final Interpolation LINEAR = new Linear();

        public abstract float interpolateLeft(float fraction);

        public abstract float interpolateRight(float fraction);

        /**
         * The left edge follows AccelerateInterpolator (fraction to the power 2*factor) and the
         * right edge follows DecelerateInterpolator (1 minus (1 - fraction) to the power
         * 2*factor). Both map 0 to 0 and 1 to 1, so the bar still lands exactly on each tab.
         */
        public static class AccelerateDecelerate extends Interpolation {
            private static final float DEFAULT_FACTOR = 3f;

            private final Interpolator accelerateInterpolator;
            private final Interpolator decelerateInterpolator;

            public AccelerateDecelerate() {
                this(DEFAULT_FACTOR);
            }

            public AccelerateDecelerate(final float factor) {
                accelerateInterpolator = new AccelerateInterpolator(factor);
                decelerateInterpolator = new DecelerateInterpolator(factor);
            }

            @Override
            public float interpolateLeft(final float fraction) {
                return accelerateInterpolator.getInterpolation(fraction);
            }

            @Override
            public float interpolateRight(final float fraction) {
                return decelerateInterpolator.getInterpolation(fraction);
            }
        }

        /**
         * Both edges move in step, so the bar's width blends straight from one tab's width to the
         * next.
         */
        public static class Linear extends Interpolation {
            @Override
            public float interpolateLeft(final float fraction) {
                return fraction;
            }

            @Override
            public float interpolateRight(final float fraction) {
                return fraction;
            }
        }

        public static Interpolation fromId(final int id) {
            switch (id) {
                case ID_ACCELERATE_DECELERATE:
                    return ACCELERATE_DECELERATE;
                case ID_LINEAR:
                    return LINEAR;
                default:
                    throw new IllegalArgumentException("Unknown id: " + id);
            }
        }
    }
}
