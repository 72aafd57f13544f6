/*
 * Walks the overtime record screen through adding, editing and deleting a record, and checks two
 * save rules. A zero hourly wage is refused, and a save spreads the chosen multiple to the other
 * records of the same day. save() presses a top bar button by its text, and pickMultiple() opens
 * the multiple dialog and taps one of its items.
 */
package com.rentafen.njwu

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.recyclerview.widget.RecyclerView
import com.rentafen.njwu.activity.ac.RecordOvertimeActivity
import com.rentafen.njwu.entity.OvertimeModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.litepal.LitePal
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class RecordOvertimeTest : AppTest() {

    private fun save(record: RecordOvertimeActivity, button: String) = clickText(record.findViewById(R.id.topBar), button)

    private fun pickMultiple(record: RecordOvertimeActivity, position: Int) {
        click(record.findViewById(R.id.tv_wage_text))
        // The dialog is the latest alert shown; idle() lets the click's posted work run before the
        // caller reads the screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position)
        idle()
    }

    @Test
    fun recordIsSavedEditedAndDeleted() {
        saveWage("5220", "30.00")
        val page = overview()
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        clickText(page, "本月还没有加班记录，点击记一笔")
        val record = next<RecordOvertimeActivity>()
        save(record, "确定")
        // Saving with no hours chosen is refused with a toast.
        assertEquals("请选择加班时长", toast())

        click(record.findViewById(R.id.tv_date_text))
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // thisMonth is read as the year in its first four characters and the month from index 5;
        // DatePickerDialog months start at 0, hence the - 1.
        picker.updateDate(thisMonth.substring(0, 4).toInt(), thisMonth.substring(5).toInt() - 1, 5)
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals(day(5), text(record, R.id.tv_date))
        clickItem(record.findViewById(R.id.recycler_view), 3)
        assertEquals("2.0", text(record, R.id.tv_select_overtime))
        // Position 3 of the hour grid is 2.0 h, and the expected 90.00 equals 2.0 × 1.5 × 30.00,
        // so a new record starts at multiple 1.5.
        assertEquals("￥90.00", text(record, R.id.tv_wage_total))
        save(record, "确定")
        assertTrue(record.isFinishing)
        assertEquals("05.", text(list.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tv_month))
        assertEquals("￥90.00", text(list.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tv_pay))

        clickItem(list, 0)
        val edit = next<RecordOvertimeActivity>()
        assertEquals("2.0", text(edit, R.id.tv_select_overtime))
        pickMultiple(edit, 2)
        // Dialog item 2 is multiple 2, shown with its rate 2 × 30.00 = 60.00, so 2.0 h pays
        // 120.00.
        assertEquals("2倍·60.00/小时", text(edit, R.id.tv_wage))
        assertEquals("￥120.00", text(edit, R.id.tv_wage_total))
        save(edit, "保存")
        assertEquals("￥120.00", text(list.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tv_pay))

        clickItem(list, 0)
        val delete = next<RecordOvertimeActivity>()
        click(delete.findViewById(R.id.iv_delete))
        clickDialogText("确认")
        assertEquals("删除成功", toast())
        assertTrue(delete.isFinishing)
        // The deletion is checked in the database as well as on the page.
        assertTrue(LitePal.where("yearMonth = ?", thisMonth).find(OvertimeModel::class.java).isEmpty())
        assertEquals("0.0", text(page, R.id.tv_overtime_pay))
    }

    @Test
    fun zeroHourlyWageIsRefused() {
        saveWage("0", "0.00")
        clickText(overview(), "本月还没有加班记录，点击记一笔")
        val record = next<RecordOvertimeActivity>()
        clickItem(record.findViewById(R.id.recycler_view), 0)
        save(record, "确定")
        assertEquals("请先设置底薪", toast())
        // Nothing was written, so the table has no last row.
        assertEquals(null, LitePal.findLast(OvertimeModel::class.java))
    }

    @Test
    fun recordsOfTheSameDayTakeTheMultipleOfTheLastSaved() {
        saveWage("5220", "30.00")
        val first = saveOvertime(day(8), "1.0", "1.5")
        saveOvertime(day(8), "2.0", "1.5")
        val other = saveOvertime(day(9), "2.0", "1.5")
        val page = overview()
        // Newest first: the day-9 record, then the second and the first of day 8, so position 2 is
        // the first record saved.
        clickItem(page.findViewById(R.id.recycler_view), 2)
        val edit = next<RecordOvertimeActivity>()
        assertEquals(first.id, edit.intent.getLongExtra("ID", 0))
        pickMultiple(edit, 3)
        save(edit, "保存")

        // Ordered by id, that is by save order: item 3 is multiple 3, and both day-8 records now
        // carry it, while the day-9 record keeps 1.5.
        val multiples = LitePal.where("yearMonth = ?", thisMonth).order("id").find(OvertimeModel::class.java).map { it.multiple }
        assertEquals(listOf("3", "3", "1.5"), multiples)
        assertEquals(other.multiple, multiples[2])
    }
}
