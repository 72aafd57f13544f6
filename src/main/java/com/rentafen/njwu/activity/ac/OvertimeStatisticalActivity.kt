/*
 * Shows one month's overtime statistics in a two-page pager. Page 0 is an OvertimeRecordFragment
 * and page 1 a WageSummaryFragment, and both are built with the title view's month text. The
 * starting month comes in as a yyyy-MM extra and is parsed into the shared calendar and the
 * year/month fields. The arrow buttons step those fields by one month and push the new month text
 * to both fragments. The tab buttons and the page listener keep the page and its icons in step.
 */
package com.rentafen.njwu.activity.ac

import android.content.Context
import android.view.View
import android.widget.ImageButton
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.TimeUtils
import com.rentafen.njwu.R
import com.rentafen.njwu.base.BaseActivity
import com.rentafen.njwu.base.BaseFragment
import com.rentafen.njwu.adapter.PagerAdapter
import com.rentafen.njwu.fragment.OvertimeRecordFragment
import com.rentafen.njwu.fragment.WageSummaryFragment
import com.rentafen.njwu.view.MonthTitleView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.QMUIViewPager
import org.jetbrains.anko.startActivity
import java.util.ArrayList
import java.util.Calendar

class OvertimeStatisticalActivity : BaseActivity() {

    /**
     * Opens the screen with the month passed as the "DATE" extra; a null context opens nothing.
     */
    companion object Launcher {

        /**
         * @param date yyyy-MM
         */
        fun start(context: Context?, date: String) {
            if (context == null) return
            context.startActivity<OvertimeStatisticalActivity>("DATE" to date)
        }

    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * Shared by the date reading and both arrow handlers; year and month mirror its fields after
     * every change, with month zero-based as Calendar keeps it.
     */
    private val calendar = Calendar.getInstance()

    private var year: Int = 0

    private var month: Int = 0

    private lateinit var date: String

    private fun readDateFromIntent() {
        date = intent.getStringExtra("DATE").toString()
        calendar.timeInMillis = TimeUtils.string2Millis(date, "yyyy-MM")
        findViewById<MonthTitleView>(R.id.title_view).setTime(date)
        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH)
    }

    private fun bindClickListeners() {
        findViewById<ImageButton>(R.id.ib_month_overtime).setOnClickListener { onOvertimeTabClick(it) }
        findViewById<ImageButton>(R.id.ib_month_wage).setOnClickListener { onWageTabClick(it) }
        val titleView = findViewById<MonthTitleView>(R.id.title_view)
        titleView.ivArrowLeft.setOnClickListener { onPreviousMonthClick(it) }
        titleView.ivArrowRight.setOnClickListener { onNextMonthClick(it) }
    }

    private fun onOvertimeTabClick(view: View) {
        findViewById<QMUIViewPager>(R.id.pager).currentItem = 0
    }

    private fun onWageTabClick(view: View) {
        findViewById<QMUIViewPager>(R.id.pager).currentItem = 1
    }

    private fun onPreviousMonthClick(view: View) {
        // Calendar is lenient, so month 0 minus one becomes month 11 of the year before; fixing
        // the day at 1 keeps a long month from spilling into the one after.
        calendar.set(year, month - 1, 1)
        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH)
        val titleView = findViewById<MonthTitleView>(R.id.title_view)
        titleView.setTime(TimeUtils.millis2String(calendar.timeInMillis, "yyyy-MM"))
        (fragments[0] as OvertimeRecordFragment).refreshData(titleView.getTime())
        (fragments[1] as WageSummaryFragment).updateViews(titleView.getTime())
    }

    private fun onNextMonthClick(view: View) {
        // The same step forward: month 11 plus one rolls over to month 0 of the next year.
        calendar.set(year, month + 1, 1)
        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH)
        val titleView = findViewById<MonthTitleView>(R.id.title_view)
        titleView.setTime(TimeUtils.millis2String(calendar.timeInMillis, "yyyy-MM"))
        (fragments[0] as OvertimeRecordFragment).refreshData(titleView.getTime())
        (fragments[1] as WageSummaryFragment).updateViews(titleView.getTime())
    }

    /**
     * Index 0 must stay the OvertimeRecordFragment and index 1 the WageSummaryFragment, because
     * the arrow handlers cast by position.
     */
    private val fragments: ArrayList<BaseFragment> = ArrayList()

    private fun setupPager() {
        val titleView = findViewById<MonthTitleView>(R.id.title_view)
        fragments.add(OvertimeRecordFragment(titleView.getTime()))
        fragments.add(WageSummaryFragment(titleView.getTime()))
        val pager = findViewById<QMUIViewPager>(R.id.pager)
        pager.adapter = PagerAdapter(supportFragmentManager, fragments)
        // Keeping every page alive off screen lets the arrow handlers update both fragments, not
        // only the visible one.
        pager.offscreenPageLimit = fragments.size
        // add page change listener
        pager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Only the selected page's icon shows its on state; any position other than 0 counts
            // as the wage page.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    findViewById<ImageButton>(R.id.ib_month_overtime).setImageResource(R.mipmap.ico_statistical_overtime_on)
                    findViewById<ImageButton>(R.id.ib_month_wage).setImageResource(R.mipmap.ico_statistical_wage_off)
                } else {
                    findViewById<ImageButton>(R.id.ib_month_overtime).setImageResource(R.mipmap.ico_statistical_overtime_off)
                    findViewById<ImageButton>(R.id.ib_month_wage).setImageResource(R.mipmap.ico_statistical_wage_on)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftImageButton(R.mipmap.ico_back, 0)
            .setOnClickListener { onBackClick(it) }
        findViewById<MonthTitleView>(R.id.title_view).setTopMargin()
        // readDateFromIntent must run before setupPager, so the fragments are created with the
        // intended month. setupPager comes before bindClickListeners, so the arrows never index an
        // empty fragment list.
        readDateFromIntent()
        setupPager()
        bindClickListeners()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_overtime_statistical
    }

}
