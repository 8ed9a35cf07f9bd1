/*
 * Horizontal LinearLayout bar that each constructor fills with three fixed tabs, ids 1 to 3,
 * through NavigationTabManager; tab 2 has an empty title and icon resource 0. The listener, the
 * selected id and the tab lists are static in the manager, so setOnTabSelectListener, getSelectId
 * and selectTab act on the most recently built bar, not on this instance, and the selected id
 * survives when a bar is rebuilt.
 */
package com.brivono.moji.widget.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.brivono.cms.net.model.BottomNavigationItem;
import com.brivono.moji.R;

public class NavigationBottomView extends LinearLayout {
    public NavigationBottomView(Context context) {
        super(context);
        initialize();
    }

    public NavigationBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public NavigationBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        // Tabs register in NavigationTabManager's static lists, where each new instance's three
        // entries replace the previous instance's.
        setItemData();
    }

    /**
     * The manager's selected id starts at 1, but no tab looks selected until select is called,
     * since each tab starts unselected.
     */
    private void addDefaultItems() {
        NavigationTabManager.addTab(NavigationBottomView.this, new BottomNavigationItem(1, "我关心的人", R.drawable.main_nav_love, R.drawable.main_nav_love_select));
        NavigationTabManager.addTab(NavigationBottomView.this, new BottomNavigationItem(2, "", 0, 0));
        NavigationTabManager.addTab(NavigationBottomView.this, new BottomNavigationItem(3, "我的", R.drawable.main_nav_user, R.drawable.main_nav_user_select));
    }

    /**
     * Returns this for chaining; the static listener is replaced by every later call.
     */
    public NavigationBottomView setOnTabSelectListener(OnTabSelectListener listener) {
        NavigationTabManager.setListener(listener);
        return this;
    }

    //初始化底部navigationbar数据
    public void setItemData() {
        addDefaultItems();
    }


    public int getSelectId() {
        return NavigationTabManager.getSelectedId();
    }

    /**
     * An id not in the bar falls back to the first tab in the manager.
     */
    public void selectTab(int tabId) {
        NavigationTabManager.select(tabId);
    }

    public interface OnTabSelectListener {
        void onTabSelected(int tabId);
    }


}
