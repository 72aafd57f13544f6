/*
 * Checks the statistics page opened from the overview, whose two pager pages show the overtime
 * record and the wage summary for the month in the title. With a 5220 wage and records paying
 * 90.00 and 180.00, the income is 5490.00. The shares round 5220 / 5490 ≈ 95.1% to 95% and 270 /
 * 5490 ≈ 4.9% to 5%. The arrows move both pages to the next month, and a zero wage must still
 * produce 0% rather than a failed division.
 */
package com.rentafen.njwu

import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.rentafen.njwu.activity.ac.OvertimeStatisticalActivity
import com.rentafen.njwu.fragment.OvertimeRecordFragment
import com.rentafen.njwu.fragment.WageSummaryFragment
import com.rentafen.njwu.view.MonthTitleView
import com.rentafen.njwu.view.progress.CircleProgress
import org.junit.Assert.assertEquals
import org.junit.Test

class OvertimeStatisticsTest : AppTest() {

    @Test
    fun pagesSumTheMonthAndFollowTheArrows() {
        saveWage("5220", "30.00")
        saveOvertime(day(3), "2.0", "1.5")
        saveOvertime(day(10), "3.0", "2")
        val page = overview()
        click(page.findViewById(R.id.iv_statistical))
        val statistics = next<OvertimeStatisticalActivity>()
        val overtime = statistics.fragment<OvertimeRecordFragment>().requireView()
        val wage = statistics.fragment<WageSummaryFragment>().requireView()

        assertEquals(2, overtime.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        assertEquals("5220", text(overtime, R.id.tv_month_wage))
        assertEquals("5", text(overtime, R.id.tv_overtime_hours))
        // Two distinct days, the 3rd and the 10th, carry records.
        assertEquals("2", text(overtime, R.id.tv_overtime_day))
        // The ring holds the month's overtime pay, 270, not a percentage.
        assertEquals(270f, overtime.findViewById<CircleProgress>(R.id.circle_progress_bar).value)
        assertEquals("￥5220", text(wage, R.id.tv_month_wage))
        assertEquals("￥270.0", text(wage, R.id.tv_overtime_wage))
        assertEquals("5490.00", text(wage, R.id.tv_month_income))
        assertEquals("95%", text(wage, R.id.tv_1))
        assertEquals("5%", text(wage, R.id.tv_2))

        val pager = statistics.findViewById<QMUIViewPager>(R.id.pager)
        // The two header buttons switch pager pages: wage to page 1, overtime back to page 0.
        click(statistics.findViewById(R.id.ib_month_wage))
        assertEquals(1, pager.currentItem)
        click(statistics.findViewById(R.id.ib_month_overtime))
        assertEquals(0, pager.currentItem)

        click(statistics.findViewById<MonthTitleView>(R.id.title_view).ivArrowRight)
        // The next month has no records, so its day count and overtime share drop to 0 and its
        // income is the wage alone.
        assertEquals("0", text(overtime, R.id.tv_overtime_day))
        assertEquals("5220.00", text(wage, R.id.tv_month_income))
        assertEquals("0%", text(wage, R.id.tv_2))
    }

    @Test
    fun zeroIncomeGivesZeroShares() {
        saveWage("0", "0.00")
        val page = overview()
        click(page.findViewById(R.id.iv_statistical))
        val wage = next<OvertimeStatisticalActivity>().fragment<WageSummaryFragment>().requireView()
        assertEquals("0.00", text(wage, R.id.tv_month_income))
        assertEquals("0%", text(wage, R.id.tv_1))
    }
}
