/*
 * Static registry behind the bottom bar. addTab builds a tab for each item, adds it to the bar and
 * records the tab and its id at the same index in two parallel lists; a click calls select with
 * the tab's view id. select unselects the old tab, selects the new one, stores its id and notifies
 * the listener. selectedId starts at 1 and is not reset when the lists are cleared for a new bar.
 */
package com.brivono.moji.widget.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.brivono.cms.net.model.BottomNavigationItem;
import com.brivono.moji.R;

import java.util.ArrayList;

public class NavigationTabManager {

    private static NavigationBottomView.OnTabSelectListener listener;
    private static int selectedId = 1;

    private static ArrayList<NavigationBottomTab> tabs = new ArrayList<>();
    private static ArrayList<Integer> tabIds = new ArrayList<>();


    public static void setListener(NavigationBottomView.OnTabSelectListener listeners) {
        listener = listeners;
    }

    /**
     * Example with ids [1,2,3] and selectedId 1: select(3) unselects tab 1, selects tab 3, stores
     * 3 and reports 3. select(3) again only calls onSelected, letting the tab react to a repeated
     * tap; the listener is notified in both cases.
     */
    public static void select(int id) {
        int oldSelectedId = selectedId;
        //切换到新的tab；重复点击同一个tab时再次触发选中
        if (selectedId != id) {
            tabs.get(indexOfTab(selectedId)).onUnselected();
            tabs.get(indexOfTab(id)).onSelected();
            selectedId = id;
        } else {
            tabs.get(indexOfTab(id)).onSelected();
        }
        if (listener != null) {
            listener.onTabSelected(id);
        }
    }

    /**
     * An unknown id maps to index 0, so select(99) acts on the first tab yet still stores 99 as
     * selectedId.
     */
    public static int indexOfTab(int id) {
        int pos = tabIds.indexOf(id);
        return pos == -1 ? 0 : pos;
    }

    public static int getSelectedId() {
        return selectedId;
    }

    static void addTab(final NavigationBottomView contentView, BottomNavigationItem tabItem) {
        Context context = contentView.getContext();
        String title = tabItem.getTitle();
        Drawable normalIcon = tabItem.getIcon(context);
        Drawable selectedIcon = tabItem.getSelectedIcon(context);
        NavigationBottomTab tab = new NavigationBottomTab(context, title, normalIcon, selectedIcon, R.color.color_BEC0C7, R.color.color_25262B, tabItem.getmId());
        // A new navigation view, for example after its screen is recreated, replaces the old tabs.
        if (!tabs.isEmpty() && tabs.get(0).getParent() != contentView) {
            tabs.clear();
            tabIds.clear();
        }
        // Both lists are appended in the same call, keeping index i aligned between them, which
        // indexOfTab relies on.
        tabIds.add(tabItem.getmId());
        contentView.addView(tab);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view id is the item id the tab set on itself, so a click selects that tab.
                select(v.getId());
            }
        });
        tabs.add(tab);
    }

}
