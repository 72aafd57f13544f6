/*
 * Checks the overtime calendar page reached from the overview's calendar icon, with records saved
 * straight to the database before the page opens. The first test covers the month summary, the
 * layout of the day grid, each day's hours, the records listed for a tapped day and the arrow to
 * the previous month. The second changes the wage from inside a day's record and checks that the
 * open list shows the new pay. Expected amounts follow hours × multiple × hourly wage: at 30.00
 * per hour, 1.5 h × 2 = 90.00 and 2.0 h × 2 = 120.00, which sum to 210.0 over 3.5 h.
 */
package com.rentafen.njwu

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rentafen.njwu.activity.ac.OvertimeCalendarActivity
import com.rentafen.njwu.activity.ac.RecordOvertimeActivity
import com.rentafen.njwu.activity.ac.WageSettingActivity
import com.rentafen.njwu.activity.ac.WageSettingDetailsActivity
import com.rentafen.njwu.entity.CalendarModel
import com.rentafen.njwu.view.MonthTitleView
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class OvertimeCalendarTest : AppTest() {

    @Test
    fun dayShowsItsHoursAndATapListsItsRecords() {
        saveWage("5220", "30.00")
        saveOvertime(day(10), "1.5", "2")
        val newest = saveOvertime(day(10), "2.0", "2")
        val page = overview()
        click(page.findViewById(R.id.iv_calendar))
        val calendar = next<OvertimeCalendarActivity>()
        assertEquals(thisMonth, calendar.findViewById<MonthTitleView>(R.id.title_view).time)
        assertEquals("210.0", text(calendar, R.id.tv_overtime_pay))
        assertEquals("3.5", text(calendar, R.id.tv_overtime_hours))

        val grid = calendar.findViewById<RecyclerView>(R.id.recycler_view_calendar)
        @Suppress("UNCHECKED_CAST")
        val days = (grid.adapter as BaseQuickAdapter<CalendarModel, *>).data
        val first = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }
        // The grid holds whole weeks; cells with a non-zero monthFlag pad it before and after the
        // month and show no day number.
        assertEquals(0, days.size % 7)
        // DAY_OF_WEEK is 1 for Sunday, so with weeks starting on Sunday the month's first day sits
        // at index DAY_OF_WEEK - 1.
        assertEquals(first[Calendar.DAY_OF_WEEK] - 1, days.indexOfFirst { it.monthFlag == 0 })
        days.indices.filter { days[it].monthFlag != 0 }.forEach {
            assertFalse(grid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_day).isShown)
        }
        val tenth = days.indexOfFirst { it.monthFlag == 0 && it.day == 10 }
        val info = grid.findViewHolderForAdapterPosition(tenth)!!.itemView.findViewById<TextView>(R.id.tv_overtime_info)
        assertEquals("3.5h", info.text.toString())
        assertEquals(ContextCompat.getColor(calendar, R.color.blue), info.currentTextColor)

        clickItem(grid, tenth)
        val records = calendar.findViewById<RecyclerView>(R.id.recycler_view)
        // Both records of the 10th are listed, newest first, so position 0 is the one paying
        // 120.00.
        assertEquals(2, records.adapter!!.itemCount)
        assertEquals("￥120.00", text(records.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tv_overtime_pay))
        clickItem(records, 0)
        assertEquals(newest.id, next<RecordOvertimeActivity>().intent.getLongExtra("ID", 0))

        click(calendar.findViewById<MonthTitleView>(R.id.title_view).ivArrowLeft)
        // The previous month has no records, so the day list empties and the pay drops to 0.0.
        assertTrue((records.adapter as BaseQuickAdapter<*, *>).data.isEmpty())
        assertEquals("0.0", text(calendar, R.id.tv_overtime_pay))
    }

    @Test
    fun aNewWageReachesTheOpenDaysRecords() {
        saveWage("5220", "30.00")
        saveOvertime(day(10), "2.0", "2")
        click(overview().findViewById(R.id.iv_calendar))
        val calendar = next<OvertimeCalendarActivity>()
        val grid = calendar.findViewById<RecyclerView>(R.id.recycler_view_calendar)
        @Suppress("UNCHECKED_CAST")
        clickItem(grid, (grid.adapter as BaseQuickAdapter<CalendarModel, *>).data.indexOfFirst { it.monthFlag == 0 && it.day == 10 })
        val records = calendar.findViewById<RecyclerView>(R.id.recycler_view)
        clickItem(records, 0)
        click(next<RecordOvertimeActivity>().findViewById(R.id.tv_hours_wage))
        val setting = next<WageSettingActivity>()
        input(setting, R.id.et_month_wage, "10440")
        click(setting.findViewById(R.id.ib_confirm))
        clickText(next<WageSettingDetailsActivity>().findViewById(R.id.topBar), "确定")

        // Doubling the monthly wage from 5220 to 10440 doubles the rate: at multiple 2 the row
        // shows 120.00 per hour, and 2.0 h pays 240.00, all in the list that stayed open.
        val row = records.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("120.00元/小时", text(row, R.id.tv_hours_wage))
        assertEquals("￥240.00", text(row, R.id.tv_overtime_pay))
    }
}
