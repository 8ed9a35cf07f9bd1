/*
 * A bottom navigation tab built in code: a RelativeLayout holding a 28dp icon above an 11sp title,
 * switching between normal and selected drawables and text colors. Tab id 17 is 64dp tall instead
 * of 48dp and gets an extra centered image that always shows the selected icon. initViews builds
 * the views and then calls onUnselected to apply the normal look. onSelected plays a bounce
 * animation; the selected flag tells a repeated tap apart from a first one, and a repeated tap on
 * tab 11 dispatches two RxBus events.
 */
package com.brivono.moji.widget.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivono.cms.common.AppContextHolder;
import com.brivono.cms.net.RxBus;
import com.brivono.cms.utils.ToastUtils;
import com.brivono.moji.R;

public class NavigationBottomTab extends RelativeLayout {
    private String title;
    private Drawable normalIcon;
    private Drawable selectedIcon;
    /**
     * Also becomes the view id through setId, which the manager's click handler reads back.
     */
    private int tabId;
    TextView titleView;
    ImageView iconView;
    ImageView centerIconView;
    Animation rotateAnimation;
    Animation bounceAnimation;
    /**
     * Color resource ids; 0 means the title keeps its current color.
     */
    private int normalColorRes;
    private boolean selected = false;
    private int selectedColorRes;
    private int reserved = 0;

    /**
     * The XML constructors leave title, icons and tabId at their defaults, so the tab has no text
     * or icons and gets view id 0.
     */
    public NavigationBottomTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NavigationBottomTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Null icons stay null: onUnselected then keeps the current image, while onSelected clears it.
     */
    public NavigationBottomTab(Context context, String title, Drawable normalIcon, Drawable selectedIcon, int normalColorRes, int selectedColorRes, int id) {
        super(context);
        this.title = title;
        if (normalIcon != null) {
            this.normalIcon = DrawableCompat.wrap(normalIcon);
        }
        if (selectedIcon != null) {
            this.selectedIcon = DrawableCompat.wrap(selectedIcon);
        }
        this.tabId = id;
        this.normalColorRes = normalColorRes;
        this.selectedColorRes = selectedColorRes;
        initViews();
    }


    /**
     * 初始化view
     */
    private void initViews() {

        LinearLayout.LayoutParams layoutParams = null;
        // LinearLayout params because the tab sits in the bar's LinearLayout; every tab has width
        // MATCH_PARENT and weight 1, so the tabs split the bar's width equally.
        if (tabId == 17) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ToastUtils.dp(64));
            layoutParams.weight = 1;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            setLayoutParams(layoutParams);
        } else {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ToastUtils.dp(48));
            layoutParams.weight = 1;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            setLayoutParams(layoutParams);
        }

        // The content box is always 48dp tall and, having no position rules, sits at the top of
        // the tab, so in the 64dp tab 17 it fills the top 48dp.
        RelativeLayout content = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ToastUtils.dp(48));
        content.setLayoutParams(rl);

        int iconSize = ToastUtils.dp(28);
        bounceAnimation = AnimationUtils.loadAnimation(AppContextHolder.getAppContext(), R.anim.anim_bottom_button);
        iconView = new ImageView(getContext());

        titleView = new TextView(getContext());
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleLayoutParams.topMargin = ToastUtils.dp(2);
        titleLayoutParams.bottomMargin = ToastUtils.dp(8);
        titleView.setLayoutParams(titleLayoutParams);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        titleView.setText(title);
        // The title needs this id so the icon's ABOVE rule can point to it inside the same content
        // box.
        titleView.setId(R.id.id_navigation_tab_icon);

        RelativeLayout.LayoutParams iconViewLayoutParam = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconViewLayoutParam.addRule(RelativeLayout.ABOVE, R.id.id_navigation_tab_icon);
        iconViewLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconView.setLayoutParams(iconViewLayoutParam);

        rotateAnimation = AnimationUtils.loadAnimation(AppContextHolder.getAppContext(), R.anim.rotate_anim);
        LinearInterpolator lir = new LinearInterpolator();
        rotateAnimation.setInterpolator(lir);

        // Must run after titleView is created, since onUnselected sets the title color without a
        // null check whenever normalColorRes is non-zero.
        onUnselected();

        content.addView(iconView);
        content.addView(titleView);
        addView(content);

        // The center image is added to the tab after the content box, so it draws on top; select
        // and unselect never change it.
        if (tabId == 17) {
            centerIconView = new ImageView(getContext());
            RelativeLayout.LayoutParams centerViewLayoutParam = new RelativeLayout.LayoutParams(ToastUtils.dp(58), ToastUtils.dp(64));
            centerViewLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            centerViewLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            centerViewLayoutParam.bottomMargin = ToastUtils.dp(6);
            centerIconView.setLayoutParams(centerViewLayoutParam);
            centerIconView.setImageDrawable(selectedIcon);
            addView(centerIconView);
        }

        // NavigationTabManager's click handler calls select(v.getId()), so the view id must equal
        // the tab id.
        setId(tabId);

    }

    /**
     * Example: the first tap on tab 11 finds selected false and only animates; a second tap finds
     * it true and first dispatches "refresh_news" and "open_page_home" with 0.
     */
    public void onSelected() {
        if (selected) {
            if (tabId == 11) {
                RxBus.getInstance().dispatch("refresh_news", 0);
                RxBus.getInstance().dispatch("open_page_home", 0);
            }
        }
        //播放动画
        iconView.setImageDrawable(selectedIcon);
        // Clearing first makes a repeated tap restart the bounce from its beginning.
        iconView.clearAnimation();
        iconView.startAnimation(bounceAnimation);

        if (selectedColorRes != 0) {
            titleView.setTextColor(getContext().getResources().getColor(selectedColorRes));
        }
        selected = true;
    }

    public void onUnselected() {
        selected = false;
        if (iconView != null) {
            iconView.clearAnimation();
            if (normalIcon != null) {
                iconView.setImageDrawable(normalIcon);
            }
        }
        if (normalColorRes != 0) {
            titleView.setTextColor(getContext().getResources().getColor(normalColorRes));
        }
    }

}
