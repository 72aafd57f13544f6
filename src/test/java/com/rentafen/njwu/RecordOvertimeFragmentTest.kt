/*
 * Hosts RecordOvertimeFragment on its own and checks the same month list and totals that the
 * overview shows, under this fragment's own view ids: 3.0 h × 2 × 30.00 = 180.00 on the newest
 * row, 270.0 pay, 5490.00 income and 5 hours. Without a wage the add button is hidden, and both
 * the empty-state text and the calendar icon only show the toast asking for one.
 */
package com.rentafen.njwu

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.rentafen.njwu.activity.ac.RecordOvertimeActivity
import com.rentafen.njwu.fragment.RecordOvertimeFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class RecordOvertimeFragmentTest : AppTest() {

    @Test
    fun overviewListsTheMonthsRecordsWithPayAndTotals() {
        saveWage("5220", "30.00")
        saveOvertime(day(3), "2.0", "1.5")
        saveOvertime(day(10), "3.0", "2")
        val fragment = RecordOvertimeFragment()
        host(fragment)
        val page = fragment.requireView()

        val row = page.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("10.", text(row, R.id.tv_day))
        assertEquals("3.0h", text(row, R.id.tv_hours))
        assertEquals("￥180.00", text(row, R.id.tv_wage))
        assertEquals("270.0", text(page, R.id.tv_overtime_pay))
        assertEquals("5490.00", text(page, R.id.tv_month_income))
        assertEquals("5", text(page, R.id.tv_overtime_hours))
        click(page.findViewById(R.id.iv_record_overtime))
        next<RecordOvertimeActivity>()
    }

    @Test
    fun withoutAWageNothingOpens() {
        val fragment = RecordOvertimeFragment()
        host(fragment)
        val page = fragment.requireView()
        assertEquals(View.GONE, page.findViewById<View>(R.id.iv_record_overtime).visibility)
        clickText(page, "本月还没有加班记录，点击记一笔")
        assertEquals("请先设置底薪", toast())
        click(page.findViewById(R.id.iv_calendar))
        assertEquals("请先设置底薪", toast())
    }
}
