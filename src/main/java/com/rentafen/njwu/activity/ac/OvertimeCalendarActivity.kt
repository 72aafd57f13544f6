/*
 * Shows one month of overtime records as a seven-column day grid with a record list for the tapped
 * day, plus the month's total pay and hours. The month comes in as a "DATE" extra in yyyy-MM form
 * and is kept in calendar, year and month. The arrows step those fields and reload. loadData reads
 * the latest BasisModel, the month's day cells and the month's records, then hangs each record on
 * its day cell before handing the cells to calendarAdapter. Tapping a cell stores its position in
 * selectedIndex and feeds that cell's records to listAdapter. Two main-thread EventBus handlers
 * reload everything and re-feed the open day.
 */
package com.rentafen.njwu.activity.ac

import android.content.Context
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rentafen.njwu.R
import com.rentafen.njwu.base.BaseActivity
import com.rentafen.njwu.entity.BasisModel
import com.rentafen.njwu.entity.CalendarModel
import com.rentafen.njwu.entity.OvertimeModel
import com.rentafen.njwu.entity.RefreshOvertimeRecordEvent
import com.rentafen.njwu.entity.RefreshWageEvent
import com.rentafen.njwu.util.CalendarRepo
import com.rentafen.njwu.util.EmptyViewUtils
import com.rentafen.njwu.util.WageCalculator

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_overtime_calendar.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class OvertimeCalendarActivity : BaseActivity() {

    /**
     * Holds the displayed month. The arrow handlers move it and then read year and month back from
     * it.
     */
    private val calendar = Calendar.getInstance()

    private var year: Int = 0

    /**
     * Zero-based Calendar.MONTH value, where 0 is January. loadData adds 1 before asking
     * CalendarRepo for cells.
     */
    private var month: Int = 0

    private var date: String = ""

    /**
     * Replaced on every loadData. Record rows and the pay total read hoursWage from it, so no row
     * can bind before the first loadData.
     */
    private lateinit var basisModel: BasisModel

    /**
     * Adapter position of the tapped day cell, or -1 when none is tapped. It is reset on month
     * change because positions belong to the old grid.
     */
    private var selectedIndex: Int = -1

    private lateinit var listAdapter: BaseQuickAdapter<OvertimeModel, BaseViewHolder>

    private lateinit var calendarAdapter: BaseQuickAdapter<CalendarModel, BaseViewHolder>

    override fun init() {
        topBar.addLeftImageButton(R.mipmap.ico_back, 0).setOnClickListener { finish() }

        title_view.setTopMargin()

        setupTitleArrows()

        // Must run before loadData, which reads year, month and title_view.time.
        setupDate()

        setupListAdapter()

        setupCalendarAdapter()

        loadData()

    }

    private fun setupDate() {
        date = intent.getStringExtra("DATE").toString()
        // Parsing yyyy-MM puts the calendar on the first day of that month.
        calendar.timeInMillis = TimeUtils.string2Millis(date, "yyyy-MM")
        title_view.time = date
        year = calendar[Calendar.YEAR]
        month = calendar[Calendar.MONTH]
    }

    private fun setupTitleArrows() {
        title_view.getIvArrowLeft().setOnClickListener {
            // Calendar is lenient here, so month index 0 minus 1 becomes index 11 of the previous
            // year. Year and month are read back afterwards to pick up the rolled values. Day 1
            // keeps a 31-day month from spilling into the next one.
            calendar.set(year, month - 1, 1)
            year = calendar[Calendar.YEAR]
            month = calendar[Calendar.MONTH]

            // This title text is the yearMonth key that loadData queries with, so its format must
            // match the stored records.
            title_view.time = TimeUtils.millis2String(calendar.timeInMillis, "yyyy-MM")
            selectedIndex = -1
            // The old day's records are cleared before reloading so the list never shows a day
            // from another month.
            listAdapter.setList(ArrayList())
            loadData()
        }

        title_view.getIvArrowRight().setOnClickListener {
            // Month index 11 plus 1 rolls into index 0 of the next year, the same way as the left
            // arrow.
            calendar.set(year, month + 1, 1)
            year = calendar[Calendar.YEAR]
            month = calendar[Calendar.MONTH]

            title_view.time = TimeUtils.millis2String(calendar.timeInMillis, "yyyy-MM")
            selectedIndex = -1
            listAdapter.setList(ArrayList())
            loadData()
        }
    }

    private fun setupCalendarAdapter() {
        calendarAdapter = object : BaseQuickAdapter<CalendarModel, BaseViewHolder>(R.layout.adapter_calendar) {
            override fun convert(holder: BaseViewHolder, item: CalendarModel) {
                // Only cells with monthFlag 0 show their day number; loadData attaches records only
                // to those cells.
                if (item.monthFlag == 0) {
                    holder.setVisible(R.id.tv_day, true)
                } else {
                    holder.setVisible(R.id.tv_day, false)
                }

                holder.setText(R.id.tv_day, item.day.toString())
                if (item.list!!.isNotEmpty()) {
                    // A selected day with records gets the ring background and white text. An
                    // unselected one keeps the plain ring.
                    if (selectedIndex == holder.adapterPosition) {
                        holder.setBackgroundResource(R.id.shape_checked_day, R.drawable.shape_circle_green_blue)
                        holder.setBackgroundResource(R.id.tv_day, R.drawable.shape_circle_blue)
                        holder.setTextColor(R.id.tv_day, ColorUtils.getColor(R.color.white))
                    } else {
                        holder.setBackgroundResource(R.id.shape_checked_day, R.drawable.shape_circle_blue)
                        holder.setBackgroundResource(R.id.tv_day, 0)
                        // Cells whose week is 0 or 6 draw their number in orange, others in black.
                        holder.setTextColor(R.id.tv_day, ColorUtils.getColor(if (item.week == 6 || item.week == 0) R.color.orange else R.color.black))
                    }
                    holder.setVisible(R.id.shape_checked_day, true)
                    holder.setVisible(R.id.tv_overtime_info, true)
                    // Records come from loadData in id-descending order, so this is the multiple
                    // of the newest record that day.
                    val multiple = item.list!![0].multiple.toDouble()
                    var sumHours = 0.0
                    item.list!!.forEach {
                        sumHours += it.overtimeHours.toDouble()
                    }
                    // Hours are summed as doubles, so records of "2" and "1.5" show "3.5h" and a
                    // single "2" shows "2.0h".
                    holder.setText(R.id.tv_overtime_info, sumHours.toString() + "h")
                    // Colour depends on the wage multiple of the day's first record
                    holder.setTextColor(R.id.tv_overtime_info,
                            ColorUtils.getColor(
                                    when (multiple) {
                                        // The multiple is compared as a double: "1.5" gives green,
                                        // "2" blue, "3" red, and any other value green.
                                        1.0, 1.5 -> {
                                            R.color.green
                                        }
                                        2.0 -> {
                                            R.color.blue
                                        }
                                        3.0 -> {
                                            R.color.red
                                        }
                                        else -> {
                                            R.color.green
                                        }
                                    }))
                } else {
                    if (selectedIndex == holder.adapterPosition) {
                        holder.setBackgroundResource(R.id.tv_day, R.drawable.shape_circle_blue)
                        holder.setTextColor(R.id.tv_day, ColorUtils.getColor(R.color.white))
                    } else {
                        holder.setBackgroundResource(R.id.tv_day, 0)
                        holder.setTextColor(R.id.tv_day, ColorUtils.getColor(if (item.week == 6 || item.week == 0) R.color.orange else R.color.black))
                    }
                    holder.setVisible(R.id.shape_checked_day, false)
                    holder.setVisible(R.id.tv_overtime_info, false)
                }
            }
        }
        // The old cell rebinds after selectedIndex is updated below, so it redraws as unselected.
        calendarAdapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View?, position: Int ->
            calendarAdapter.notifyItemChanged(selectedIndex)
            selectedIndex = position
            calendarAdapter.notifyItemChanged(position)
            // The tapped cell's own record list becomes the lower list's data.
            listAdapter.setList(calendarAdapter.getItem(position).list)
        }
        recycler_view_calendar.layoutManager = GridLayoutManager(mContext, 7)
        recycler_view_calendar.setHasFixedSize(true)
        recycler_view_calendar.adapter = calendarAdapter
    }

    private fun setupListAdapter() {
        listAdapter = object : BaseQuickAdapter<OvertimeModel, BaseViewHolder>(R.layout.adapter_overtime) {
            override fun convert(holder: BaseViewHolder, item: OvertimeModel) {
                // The first row sits flush with a rounded top. Later rows get a 15dp gap and a
                // square background.
                when (holder.adapterPosition) {
                    0 -> {
                        val layoutParams = holder.getView<View>(R.id.shape_overtime).layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.topMargin = 0
                        holder.getView<View>(R.id.shape_overtime).layoutParams = layoutParams
                        holder.setBackgroundResource(R.id.shape_overtime, R.drawable.shape_overtime_radius_top)
                    }
                    else -> {
                        val layoutParams = holder.getView<View>(R.id.shape_overtime).layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.topMargin = SizeUtils.dp2px(15f)
                        holder.getView<View>(R.id.shape_overtime).layoutParams = layoutParams

                        holder.setBackgroundResource(R.id.shape_overtime, R.drawable.shape_overtime_no_radius)
                    }
                }

                val multiple = item.multiple.toDouble()
                holder.setTextColor(R.id.tv_multiple,
                        ColorUtils.getColor(
                                when (multiple) {
                                    1.0, 1.5 -> {
                                        R.color.green
                                    }
                                    2.0 -> {
                                        R.color.blue
                                    }
                                    3.0 -> {
                                        R.color.red
                                    }
                                    else -> {
                                        R.color.green
                                    }
                                }))
                holder.setText(R.id.tv_multiple, item.multiple + "\n倍工资")
                // Hourly rate for this row is the base hoursWage scaled by the record's multiple
                // through WageCalculator.
                holder.setText(R.id.tv_hours_wage, WageCalculator.multiply(basisModel.hoursWage, item.multiple) + "元/小时")
                holder.setText(R.id.tv_overtime_info, item.overtimeHours + "h")
                // Row pay is WageCalculator.multiply over the record's multiple, its hours and the
                // base hoursWage, prefixed with the yuan sign.
                holder.setText(R.id.tv_overtime_pay, "￥" + WageCalculator.multiply(item.multiple, item.overtimeHours, basisModel.hoursWage))
            }
        }
        listAdapter.setOnItemClickListener { _, _, position ->
            val overtimeModel = listAdapter.getItem(position)
            // Opens the editor for this record by its database id.
            RecordOvertimeActivity.start(mContext, overtimeModel.id)
        }
        recycler_view.layoutManager = LinearLayoutManager(mContext)
        recycler_view.setHasFixedSize(true)
        recycler_view.adapter = listAdapter
        val emptyHintView = EmptyViewUtils.getEmptyView(recycler_view)
        listAdapter.setEmptyView(emptyHintView)
    }

    private fun loadData() {
        // Read fresh on every load so a changed base wage reaches rows and totals.
        basisModel = LitePal.findLast(BasisModel::class.java)

        val yearMonth = title_view.time
        // The month is zero-based here, so it is shifted to a one-based month for CalendarRepo.
        val calendarList = CalendarRepo.getInstance().getCalendarList(year, month + 1)
        val overtimeList = loadOvertimeList(yearMonth)
        tv_overtime_pay.text = calculateTotalPay(overtimeList)
        // The database sums overtimeHours for the month and returns it as text. Any exception
        // shows "0.00".
        tv_overtime_hours.text = loadTotalHours(yearMonth)

        // Attach each record to the day of the current month it belongs to
        calendarList.forEach n@{ calendarModel ->
            if (calendarModel.monthFlag != 0)
                // Only cells flagged 0 receive records, matching the adapter, which shows day
                // numbers only for those cells.
                return@n

            overtimeList.forEach k@{ overtimeModel ->
                if (overtimeModel.date == TimeUtils.string2Millis("${calendarModel.year}-${calendarModel.month}-${calendarModel.day}", "yyyy-MM-dd")) {
                    // Lists are created only for cells that get a match and are filled in query
                    // order.
                    if (calendarModel.list == null) {
                        calendarModel.list = ArrayList()
                    }
                    calendarModel.list!!.add(overtimeModel)
                }
            }
        }

        // Rebinds every cell. selectedIndex is left as it is, so a kept selection stays
        // highlighted.
        calendarAdapter.setList(calendarList)
    }

    private fun loadOvertimeList(yearMonth: String): MutableList<OvertimeModel> {
        // Newest records come first. Any query failure yields an empty list, so the grid shows no
        // records.
        return try {
            LitePal
                    .where("yearMonth = ?", yearMonth)
                    .order("id desc")
                    .find(OvertimeModel::class.java)
        } catch (e: Exception) {
            mutableListOf()
        }
    }

    private fun loadTotalHours(yearMonth: String): String {
        return try {
            LitePal
                    .where("yearMonth = ?", yearMonth).sum(OvertimeModel::class.java, "overtimeHours", String::class.java)
        } catch (e: Exception) {
            "0.00"
        }
    }

    /**
     * Each record's pay is added to the running sum as strings through WageCalculator, then
     * converted back to a double. An empty list returns "0.0". Any exception returns "0.00".
     */
    private fun calculateTotalPay(overtimeList: MutableList<OvertimeModel>) = try {
        var sum = 0.0

        overtimeList.forEach {
            sum = WageCalculator.add(
                    sum.toString(),
                    WageCalculator.multiply(
                            it.multiple,
                            it.overtimeHours,
                            basisModel.hoursWage)).toDouble()
        }
        sum.toString()
    } catch (e: Exception) {
        "0.00"
    }

    /**
     * loadData builds new cell objects, so the open day's list is re-fed from the cell at the same
     * position to show the changed records.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshOvertimeRecord(event: RefreshOvertimeRecordEvent) {
        loadData()
        if (selectedIndex > -1) {
            listAdapter.setList(calendarAdapter.getItem(selectedIndex).list)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshWage(event: RefreshWageEvent) {
        loadData()
        // The open day's rows are re-fed so they are bound again with the new hourly wage.
        if (selectedIndex > -1) {
            listAdapter.setList(calendarAdapter.getItem(selectedIndex).list)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_overtime_calendar
    }

    /**
     * A null context does nothing. The date travels as the "DATE" extra that setupDate parses as
     * yyyy-MM.
     */
    companion object CalendarLauncher {
        fun start(context: Context?, date: String) {
            if (context == null) return
            context.startActivity<OvertimeCalendarActivity>("DATE" to date)
        }
    }
}
