/*
 * Tests the hourly-work page and its record screen against real LitePal rows. The first test
 * covers the month list, its totals and each route to the record screen. The second covers
 * checking input, saving, editing and deleting a record. Rows are written straight to the database
 * before launch, so the page loads them when it starts; later changes go through the screens, and
 * the page shows their results.
 */
package com.rentafen.njwu

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.rentafen.njwu.activity.ac.RecordHourlyWorkActivity
import com.rentafen.njwu.entity.HourlyWorkModel
import com.rentafen.njwu.fragment.RecordHourlyWorkFragment
import com.rentafen.njwu.view.MonthTitleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.litepal.LitePal

class HourlyWorkTest : AppTest() {

    /**
     * Clicking the third tab brings the page into view, so its fragment is resumed and its view is
     * filled.
     */
    private fun hourlyPage(): View {
        val main = launch() as FragmentActivity
        click(main.findViewById(R.id.tab_hourly_work))
        return main.fragment<RecordHourlyWorkFragment>().requireView()
    }

    private fun saveHourlyWork(day: String, hours: String, hoursWage: String, totalWage: String): HourlyWorkModel {
        val model = HourlyWorkModel()
        model.date = millis(day)
        model.yearMonth = day.substring(0, 7)
        model.overtimeHours = hours
        model.hoursWage = hoursWage
        model.totalWage = totalWage
        model.save()
        return model
    }

    @Test
    fun monthListSumsThePayAndHours() {
        // The day 6 row lists above the day 2 row, so row 0 holds the newer date.
        saveHourlyWork(day(2), "4.0", "20", "80.00")
        val newest = saveHourlyWork(day(6), "3.5", "25", "87.50")
        val page = hourlyPage()
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("06.", text(row, R.id.tv_day))
        assertEquals("3.5h", text(row, R.id.tv_overtime_hours))
        assertEquals("￥87.50", text(row, R.id.tv_wage))
        // The totals cover both rows: 80.00 + 87.50 = 167.5 pay and 4.0 + 3.5 = 7.5 hours.
        assertEquals("167.5", text(page, R.id.tv_month_pay))
        assertEquals("7.5", text(page, R.id.tv_month_hours))

        click(page.findViewById(R.id.iv_record_hourly_work))
        // The add button sends no id, which reads as the default 0 here, while a row click sends
        // that row's id.
        assertEquals(0L, next<RecordHourlyWorkActivity>().intent.getLongExtra("ID", -1))
        clickItem(list, 0)
        assertEquals(newest.id, next<RecordHourlyWorkActivity>().intent.getLongExtra("ID", 0))

        // The month before has no rows, so the pay is zero, the add button hides, and the empty
        // view takes the click instead.
        click(page.findViewById<MonthTitleView>(R.id.title_view).ivArrowLeft)
        assertEquals("0.00", text(page, R.id.tv_month_pay))
        assertEquals(View.GONE, page.findViewById<View>(R.id.iv_record_hourly_work).visibility)
        clickText(page, "本月还没有小时工记录，点击记一笔")
        next<RecordHourlyWorkActivity>()
    }

    @Test
    fun hourlyRecordIsCheckedSavedEditedAndDeleted() {
        val page = hourlyPage()
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        clickText(page, "本月还没有小时工记录，点击记一笔")
        val record = next<RecordHourlyWorkActivity>()
        // A save without a wage is refused first; once the wage is in, a save without hours is
        // refused next.
        clickText(record.findViewById(R.id.topBar), "确定")
        assertEquals("请先输入小时工资", toast())
        input(record, R.id.et_hours_wage, "25")
        clickText(record.findViewById(R.id.topBar), "确定")
        assertEquals("请选择加班时长", toast())

        // Item 6 of the hours list is 3.5 h, which at 25 an hour gives ￥87.50.
        clickItem(record.findViewById(R.id.recycler_view), 6)
        assertEquals("3.5", text(record, R.id.tv_select_overtime))
        assertEquals("￥87.50", text(record, R.id.tv_wage_total))
        clickText(record.findViewById(R.id.topBar), "确定")
        assertTrue(record.isFinishing)
        assertEquals("￥87.50", text(list.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tv_wage))

        clickItem(list, 0)
        val edit = next<RecordHourlyWorkActivity>()
        assertEquals("￥87.50", text(edit, R.id.tv_wage_total))
        input(edit, R.id.et_hours_wage, "25.5")
        // Item 3 is 2 h, so 25.5 x 2 = 51.00, and the month's hours drop to 2.
        clickItem(edit.findViewById(R.id.recycler_view), 3)
        assertEquals("￥51.00", text(edit, R.id.tv_wage_total))
        clickText(edit.findViewById(R.id.topBar), "保存")
        assertEquals("￥51.00", text(list.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tv_wage))
        // The page already shows the edit after the save, with no further step in the test.
        assertEquals("2", text(page, R.id.tv_month_hours))

        clickItem(list, 0)
        val delete = next<RecordHourlyWorkActivity>()
        click(delete.findViewById(R.id.iv_delete))
        clickDialogText("确认")
        assertEquals("删除成功", toast())
        // After the delete, the database holds no hourly-work rows for this month.
        assertTrue(LitePal.where("yearMonth = ?", thisMonth).find(HourlyWorkModel::class.java).isEmpty())
    }
}
