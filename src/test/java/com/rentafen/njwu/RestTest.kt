/*
 * Checks the rest tab of the launcher activity: the month list and its totals, then the record
 * screen's checks, save, edit and delete. restPage() launches the app, selects the rest tab and
 * returns the view of RecordRestFragment. saveRest() writes a RestModel straight to the database
 * and takes yearMonth from the first seven characters of the day string, the field the month query
 * below filters on.
 */
package com.rentafen.njwu

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.rentafen.njwu.activity.ac.RecordRestActivity
import com.rentafen.njwu.entity.RestModel
import com.rentafen.njwu.fragment.RecordRestFragment
import com.rentafen.njwu.view.MonthTitleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.litepal.LitePal

class RestTest : AppTest() {

    private fun restPage(): View {
        val main = launch() as FragmentActivity
        click(main.findViewById(R.id.tab_rest))
        return main.fragment<RecordRestFragment>().requireView()
    }

    private fun saveRest(day: String, overtimeHours: String, restHours: String): RestModel {
        val model = RestModel()
        model.date = millis(day)
        model.yearMonth = day.substring(0, 7)
        model.overtimeHours = overtimeHours
        model.restHours = restHours
        model.save()
        return model
    }

    @Test
    fun monthListSumsTheHoursAndCountsTheDays() {
        saveRest(day(3), "2.0", "2")
        saveRest(day(3), "1.0", "1")
        val newest = saveRest(day(7), "4.5", "4")
        val page = restPage()
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("07.", text(row, R.id.tv_day))
        assertEquals("4.5h", text(row, R.id.tv_overtime_hours))
        assertEquals("可调休4h", text(row, R.id.tv_rest_hours))
        // Totals sum every record, 2.0 + 1.0 + 4.5 = 7.5 h of overtime and 2 + 1 + 4 = 7 h of
        // rest, but count each day once: the 3rd and the 7th make 2.
        assertEquals("7.5", text(page, R.id.tv_month_overtime_hours))
        assertEquals("7", text(page, R.id.tv_month_rest_hours))
        assertEquals("2", text(page, R.id.tv_month_rest_day))

        click(page.findViewById(R.id.iv_record_rest))
        // The default of -1 shows that the add button passes an ID of 0 rather than leaving it
        // out.
        assertEquals(0L, next<RecordRestActivity>().intent.getLongExtra("ID", -1))
        clickItem(list, 0)
        assertEquals(newest.id, next<RecordRestActivity>().intent.getLongExtra("ID", 0))

        // The next month has no records, so its counters read 0 and its empty-state text opens a
        // new record.
        click(page.findViewById<MonthTitleView>(R.id.title_view).ivArrowRight)
        assertEquals("0", text(page, R.id.tv_month_rest_day))
        assertEquals("0", text(page, R.id.tv_month_rest_hours))
        clickText(page, "本月还没有调休记录，点击记一笔")
        next<RecordRestActivity>()
    }

    @Test
    fun restRecordIsCheckedSavedEditedAndDeleted() {
        val page = restPage()
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        clickText(page, "本月还没有调休记录，点击记一笔")
        val record = next<RecordRestActivity>()
        clickText(record.findViewById(R.id.topBar), "确定")
        // Checks run in a set order: rest hours first, then the overtime choice.
        assertEquals("请输入调休时长", toast())
        input(record, R.id.et_rest_hours, "3")
        clickText(record.findViewById(R.id.topBar), "确定")
        assertEquals("请选择加班时长", toast())

        clickItem(record.findViewById(R.id.recycler_view), 3)
        assertEquals("2.0", text(record, R.id.tv_select_overtime))
        // Choosing 2.0 h of overtime also fills the rest hours with 2.0, which can then be lowered
        // to 1.5 before saving.
        assertEquals("2.0", text(record, R.id.et_rest_hours))
        input(record, R.id.et_rest_hours, "1.5")
        clickText(record.findViewById(R.id.topBar), "确定")
        assertTrue(record.isFinishing)
        assertEquals("可调休1.5h", text(list.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tv_rest_hours))

        clickItem(list, 0)
        val edit = next<RecordRestActivity>()
        assertEquals("1.5", text(edit, R.id.et_rest_hours))
        input(edit, R.id.et_rest_hours, "2.5")
        clickText(edit.findViewById(R.id.topBar), "保存")
        assertEquals("可调休2.5h", text(list.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tv_rest_hours))
        // An edit updates both the row and the month total on the page that stayed open.
        assertEquals("2.5", text(page, R.id.tv_month_rest_hours))

        clickItem(list, 0)
        val delete = next<RecordRestActivity>()
        click(delete.findViewById(R.id.iv_delete))
        clickDialogText("确认")
        assertEquals("删除成功", toast())
        // The deletion is checked in the database and in the page's day count.
        assertTrue(LitePal.where("yearMonth = ?", thisMonth).find(RestModel::class.java).isEmpty())
        assertEquals("0", text(page, R.id.tv_month_rest_day))
    }
}
