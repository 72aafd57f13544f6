/*
 * Checks the overtime overview page reached through overview(). Without a wage, its entry points
 * only show a toast asking for one; with a wage and two saved records, the test checks the list,
 * the month totals and the month arrows. Totals: 2.0 h × 1.5 × 30.00 = 90.00 and 3.0 h × 2 × 30.00
 * = 180.00, so the pay is 270.0, the income is 5220 + 270 = 5490.00, and the hours are 5.
 */
package com.rentafen.njwu

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.rentafen.njwu.activity.ac.RecordOvertimeActivity
import com.rentafen.njwu.view.MonthTitleView
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test

class OvertimeOverviewTest : AppTest() {

    @Test
    fun emptyMonthWithoutAWageAsksForTheWage() {
        val page = overview()
        // Without a wage the add button is hidden, leaving the empty-state text as the entry, and
        // that text is refused too.
        assertEquals(View.GONE, page.findViewById<View>(R.id.iv_record_overtime).visibility)

        clickText(page, "本月还没有加班记录，点击记一笔")
        assertEquals("请先设置底薪", toast())
        click(page.findViewById(R.id.iv_statistical))
        assertEquals("请先设置底薪", toast())
    }

    @Test
    fun monthListsItsRecordsWithPayAndTotals() {
        saveWage("5220", "30.00")
        saveOvertime(day(3), "2.0", "1.5")
        saveOvertime(day(10), "3.0", "2")
        val page = overview()

        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        // Newest day first, so the 10th is at position 0.
        val newest = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("10.", text(newest, R.id.tv_month))
        assertEquals("3.0h", text(newest, R.id.tv_content))
        assertEquals("￥180.00", text(newest, R.id.tv_pay))
        assertEquals("￥90.00", text(list.findViewHolderForAdapterPosition(1)!!.itemView, R.id.tv_pay))
        assertEquals("270.0", text(page, R.id.tv_overtime_pay))
        assertEquals("5490.00", text(page, R.id.tv_month_income))
        assertEquals("5", text(page, R.id.tv_overtime_hours))

        click(page.findViewById(R.id.iv_record_overtime))
        assertEquals(0L, next<RecordOvertimeActivity>().intent.getLongExtra("ID", 0))

        val title = page.findViewById<MonthTitleView>(R.id.title_view)
        click(title.ivArrowRight)
        val nextMonth = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, 1) }
        // A month with no records shows zero pay and an income equal to the wage alone, and with a
        // wage set its empty-state text opens the record screen.
        assertEquals("%tY-%<tm".format(nextMonth), title.time)
        assertEquals("0.0", text(page, R.id.tv_overtime_pay))
        assertEquals("5220.00", text(page, R.id.tv_month_income))
        clickText(page, "本月还没有加班记录，点击记一笔")
        next<RecordOvertimeActivity>()
    }
}
