/*
 * Shows three pages in a ViewPager and keeps three tab views in step with it: a tab click moves
 * the pager, and a page change marks only the matching tab as selected.
 */
package com.rentafen.njwu.activity

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.rentafen.njwu.R
import com.rentafen.njwu.adapter.PagerAdapter
import com.rentafen.njwu.base.BaseActivity
import com.rentafen.njwu.fragment.OvertimeFragment
import com.rentafen.njwu.fragment.RecordHourlyWorkFragment
import com.rentafen.njwu.fragment.RecordRestFragment

/**
 * The launcher: the overtime, rest and hourly-work pages, each selected by its tab.
 */
class MainActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun init() {
        val pager = findViewById<ViewPager>(R.id.pager)
        // The tab order must match the fragment order below, because one index links each tab to
        // its page.
        val tabs = listOf(R.id.tab_overtime, R.id.tab_rest, R.id.tab_hourly_work).map { findViewById<View>(it) }
        pager.adapter = PagerAdapter(
            supportFragmentManager,
            listOf(OvertimeFragment(), RecordRestFragment(), RecordHourlyWorkFragment())
        )
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tabs.forEachIndexed { index, tab -> tab.isSelected = index == position }
            }
        })
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { pager.currentItem = index } }
        // No tab is marked until a page changes, so the first tab, whose page the pager starts on,
        // is marked here.
        tabs[0].isSelected = true
    }
}
