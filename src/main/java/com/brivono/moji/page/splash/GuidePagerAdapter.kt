/*
 * Builds each guide page on demand as a plain TextView and adds it to the ViewPager's container.
 * The page view is returned as its own key object, and destroyItem removes it the same way.
 */
package com.brivono.moji.page.splash

import android.support.v4.view.PagerAdapter
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brivono.cms.common.OnRecycleItemClickListener
import com.brivono.moji.R

/**
 * The first-run guide: three pages; a tap on a page reports its position.
 */
class GuidePagerAdapter(private val listener: OnRecycleItemClickListener<Int>) : PagerAdapter() {
    /**
     * texts and colors are read by the same position, and getCount uses texts.size, so colors must
     * be at least as long as texts.
     */
    private val texts = intArrayOf(R.string.guide_page_1, R.string.guide_page_2, R.string.guide_page_3)
    private val colors = intArrayOf(R.color.guide_page_1, R.color.guide_page_2, R.color.guide_page_3)

    override fun getCount(): Int = texts.size

    /**
     * instantiateItem returns the page view itself as the key, so identity is the whole check, and
     * destroyItem can cast obj back to View.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = TextView(container.context)
        page.setText(texts[position])
        page.setBackgroundResource(colors[position])
        page.setTextColor(container.resources.getColor(R.color.white))
        page.textSize = 22f
        page.gravity = Gravity.CENTER
        // The position is passed both as the position and as the item, so the listener learns
        // which page was tapped from either.
        page.setOnClickListener { listener.onItemClick(it, position, position) }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
