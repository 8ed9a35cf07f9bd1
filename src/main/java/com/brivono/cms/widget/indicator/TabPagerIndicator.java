package com.brivono.cms.widget.indicator;

import android.view.View;

/**
 * The pieces of the tab pager indicator that TabLayout draws with.
 */
public class TabPagerIndicator {

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getAltColor(int position);
    }

    /**
     * A tab title's horizontal bounds, inside its padding when withoutPadding is set.
     */
    public static class ViewBounds {
        public static int getLeft(View view, boolean withoutPadding) {
            // A view at left 40 with 8px left padding gives 48 when padding is excluded, and 40
            // otherwise.
            return withoutPadding ? view.getLeft() + view.getPaddingLeft() : view.getLeft();
        }

        public static int getRight(View view, boolean withoutPadding) {
            // A view at right 140 with 8px right padding gives 132 when padding is excluded.
            return withoutPadding ? view.getRight() - view.getPaddingRight() : view.getRight();
        }
    }
}
