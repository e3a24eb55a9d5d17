/*
 * Shows a week of recipes as seven swipeable pages, one RecipeFragment per position, with a
 * scrolling tab strip bound to the ViewPager. The tab strip gets the weekday titles, and
 * RecipePagerAdapter builds each page from its position. Page 0 therefore carries the title 星期一
 * and week 0.
 */
package com.draroren.xqjyp.func.home.recipe

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import com.draroren.xqjyp.R
import com.draroren.xqjyp.activity.BaseActivity
import com.draroren.xqjyp.widget.HorizontalScrollTabView

class RecipeActivity : BaseActivity() {
    lateinit var mScrollTabView: HorizontalScrollTabView
    lateinit var mViewPager: ViewPager
    lateinit var mAdapter: RecipePagerAdapter

    /**
     * Titles for both the tab strip and getPageTitle, in page order.
     */
    val weekDays = listOf("星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日")

    /**
     * Only its size is used, as the page count.
     */
    val weekIndices = listOf(0, 1, 2, 3, 4, 5, 6)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recipe)

        setToolbarTitle(intent.getStringExtra("title"))
        showBackButton("")

        mScrollTabView = this.findViewById(R.id.scroll_tab_view)
        mViewPager = this.findViewById(R.id.view_pager)
        mScrollTabView.setViewPager(mViewPager)
        mScrollTabView.setAnim(true)

        mScrollTabView.setAllTitle(weekDays)
        mAdapter = RecipePagerAdapter(supportFragmentManager)
        mViewPager.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
    }

    inner class RecipePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // The position becomes the week that RecipeFragment sends in its request.
            // FragmentPagerAdapter calls this only when it holds no fragment for that position.
            return RecipeFragment.newInstance(position)
        }

        /**
         * The count comes from weekIndices, while titles come from weekDays. Both lists must keep
         * the same length, or getPageTitle(position) indexes past the end.
         */
        override fun getCount(): Int {
            return weekIndices.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return weekDays.get(position)
        }
    }
}
