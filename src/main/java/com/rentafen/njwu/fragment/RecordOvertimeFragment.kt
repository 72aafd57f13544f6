/*
 * Shows one month's overtime records from LitePal in a list, with that month's overtime pay, total
 * income and summed hours. The month title's "yyyy-MM" text is the shared key: the arrow buttons
 * move the calendar, rewrite the title, then refreshData queries the records whose yearMonth
 * equals that text. The add, calendar and statistics buttons do not open screens themselves; they
 * set pendingAction and call requestFunc, and the screen opens later in onPostAction, which
 * onLazyLoad posts and which then clears pendingAction. EventBus events reload the data. initView
 * must run initAdapter before initMonthData, because refreshData writes to listAdapter.
 */
package com.rentafen.njwu.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rentafen.njwu.R
import com.rentafen.njwu.activity.ac.OvertimeCalendarActivity
import com.rentafen.njwu.activity.ac.OvertimeStatisticalActivity
import com.rentafen.njwu.activity.ac.RecordOvertimeActivity
import com.rentafen.njwu.activity.ac.WageSettingActivity
import com.rentafen.njwu.ad.AdFragment
import com.rentafen.njwu.entity.BasisModel
import com.rentafen.njwu.entity.OvertimeModel
import com.rentafen.njwu.entity.RefreshOvertimeRecordEvent
import com.rentafen.njwu.entity.RefreshWageEvent
import com.rentafen.njwu.util.EmptyViewUtils
import com.rentafen.njwu.util.LogUtil
import com.rentafen.njwu.util.WageCalculator
import com.rentafen.njwu.view.MonthTitleView
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.litepal.LitePal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class RecordOvertimeFragment : AdFragment() {
    private lateinit var listAdapter: BaseQuickAdapter<OvertimeModel, BaseViewHolder>

    /**
     * The latest stored wage settings, or null when none exist. Null makes the calendar,
     * statistics and add actions show a toast instead of opening, and makes pay calculations use
     * an hourly wage of "0".
     */
    private var basisModel: BasisModel? = null

    private var calendar: Calendar = Calendar.getInstance()

    /**
     * year and month hold the displayed month, with month 0-based as in Calendar.MONTH. The arrow
     * handlers step from these values rather than from calendar's own day.
     */
    private var year = 0
    private var month = 0

    // 待执行的操作：0 添加记录，1 日历，2 统计，-1 无
    private var pendingAction = -1

    private fun initAdapter() {
        listAdapter = object : BaseQuickAdapter<OvertimeModel, BaseViewHolder>(R.layout.item_overtime) {
            override fun convert(helper: BaseViewHolder, item: OvertimeModel) {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = item.date
                // Pads the day of the month to two digits: the 7th shows "07." and the 15th shows
                // "15.".
                helper.setText(R.id.tv_day, "${if (calendar[Calendar.DATE] < 10) "0${calendar[Calendar.DATE]}" else "${calendar[Calendar.DATE]}"}.")
                val dayOfWeek = SimpleDateFormat("E", Locale.CHINA).format(calendar.timeInMillis)
                helper.setText(R.id.tv_day_of_week, dayOfWeek)
                helper.setText(R.id.tv_hours, "${item.overtimeHours}h")
                // The row's pay is multiple × hours × hourly wage, computed through WageCalculator
                // with string arguments.
                helper.setText(R.id.tv_wage, "\uFFE5${WageCalculator.multiply(item.multiple, item.overtimeHours, basisModel?.hoursWage?:"0")}")
            }
        }

        listAdapter.setOnItemClickListener { adapter, view, position ->
            val item = listAdapter.getItem(position)
            // Passes the tapped row's database id to the record screen.
            RecordOvertimeActivity.start(mContext, item.id)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = listAdapter
        // The empty view's click follows the same deferred path as the add button, so adding still
        // works when the add icon is hidden.
        val emptyView = EmptyViewUtils.getEmptyView(
                requireView().findViewById<RecyclerView>(R.id.recycler_view),
                R.layout.view_overtime_empty
        ) {
            // Stored before requestFunc so that onPostAction knows what to open on the next lazy load.
            // The request key carries the action, e.g. "RecordOvertimeFragment0".
            pendingAction = 0
            requestFunc(RecordOvertimeFragment::class.java.simpleName+pendingAction)
        }
        listAdapter.setEmptyView(emptyView)
    }

    private fun initMonthData() {
        // findLast takes the most recently stored BasisModel row, so only the newest wage settings
        // are used.
        basisModel = LitePal.findLast(BasisModel::class.java)
        requireView().findViewById<MonthTitleView>(R.id.title_view).time = TimeUtils.millis2String(calendar.timeInMillis, "yyyy-MM")
        year = calendar[Calendar.YEAR]
        month = calendar[Calendar.MONTH]
        refreshData()
    }

    private fun bindClickListeners() {
        // 设置底薪
        requireView().findViewById<TextView>(R.id.tv_setting_wage).setOnClickListener {
            requireActivity().startActivity<WageSettingActivity>()
        }

        // 添加记录
        requireView().findViewById<ImageView>(R.id.iv_record_overtime).setOnClickListener {
            pendingAction = 0
            requestFunc(RecordOvertimeFragment::class.java.simpleName+pendingAction)
        }

        // 上个月
        requireView().findViewById<MonthTitleView>(R.id.title_view).ivArrowLeft.setOnClickListener {
            // Day 1 keeps the month step from overflowing into another month. Calendar's lenient
            // month handling wraps across years: from January (month 0), set(2024, -1, 1) gives
            // December 2023.
            calendar.set(year, month - 1, 1)
            year = calendar[Calendar.YEAR]
            month = calendar[Calendar.MONTH]
            requireView().findViewById<MonthTitleView>(R.id.title_view).time = TimeUtils.millis2String(calendar.timeInMillis, "yyyy-MM")
            refreshData()
        }

        // 下个月
        requireView().findViewById<MonthTitleView>(R.id.title_view).ivArrowRight.setOnClickListener {
            // Month 11 (December) plus 1 becomes January of the next year, for example 2023-12 to
            // 2024-01.
            calendar.set(year, month + 1, 1)
            year = calendar[Calendar.YEAR]
            month = calendar[Calendar.MONTH]
            requireView().findViewById<MonthTitleView>(R.id.title_view).time = TimeUtils.millis2String(calendar.timeInMillis, "yyyy-MM")
            refreshData()
        }

        // 日历
        requireView().findViewById<QMUIAlphaTextView>(R.id.iv_calendar).setOnClickListener {
            if (basisModel == null) {
                ToastUtils.showLong("请先设置底薪")
                return@setOnClickListener
            }
            pendingAction = 1
            requestFunc(RecordOvertimeFragment::class.java.simpleName+pendingAction)
        }

        // 统计
        requireView().findViewById<QMUIAlphaTextView>(R.id.iv_statistical).setOnClickListener {
            if (basisModel == null) {
                ToastUtils.showLong("请先设置底薪")
                return@setOnClickListener
            }
            pendingAction = 2
            requestFunc(RecordOvertimeFragment::class.java.simpleName+pendingAction)
        }
    }

    private fun refreshData() {
        val monthText = requireView().findViewById<MonthTitleView>(R.id.title_view).time
        val monthRecords = queryMonthRecords(monthText)
        // The add icon is hidden for a month with no records, which leaves the empty view's click
        // as the way to add one.
        requireView().findViewById<ImageView>(R.id.iv_record_overtime).setVisibility(if (monthRecords.size > 0) View.VISIBLE else View.GONE)
        listAdapter.setList(monthRecords)
        val overtimePay = calculateOvertimePay(monthRecords)
        var monthWage = basisModel?.monthWage ?: "0"
        // 将逗号去掉
        monthWage = monthWage.replace(",", "")
        requireView().findViewById<TextView>(R.id.tv_overtime_pay).setText(overtimePay)
        // Monthly income is the base monthly wage plus this month's overtime pay.
        requireView().findViewById<TextView>(R.id.tv_month_income).setText(WageCalculator.add(overtimePay, monthWage))
        // Hours come from a separate SQL sum over the same yearMonth, not from the loaded list.
        requireView().findViewById<TextView>(R.id.tv_overtime_hours).setText(sumOvertimeHours(monthText))
    }

    private fun onPostAction() {
        LogUtil.log(RecordOvertimeFragment::class.java.simpleName+pendingAction)
        // pendingAction -1, or any other value, opens nothing. Action 0 checks basisModel only
        // here, while actions 1 and 2 check it before requesting.
        when (pendingAction) {
            0 -> openOvertimeRecord()
            1 -> OvertimeCalendarActivity.start(mContext, requireView().findViewById<MonthTitleView>(R.id.title_view).time)
            2 -> OvertimeStatisticalActivity.start(mContext, requireView().findViewById<MonthTitleView>(R.id.title_view).time)
        }
        // Reset so that a later lazy load with no new request does not open the screen again.
        pendingAction = -1
    }

    private fun openOvertimeRecord() {
        if (basisModel == null) {
            ToastUtils.showLong("请先设置底薪")
            return
        }
        requireActivity().startActivity<RecordOvertimeActivity>()
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        // Posting delays onPostAction until the RecyclerView's message queue runs it, after the
        // current lazy-load pass.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).post{
            onPostAction()
        }
    }

    override fun initView() {
        requireView().findViewById<MonthTitleView>(R.id.title_view).setTopMargin()
        initAdapter()
        bindClickListeners()
        initMonthData()
    }

    /**
     * Runs on the main thread, so the handler can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshOvertimeRecord(event: RefreshOvertimeRecordEvent) {
        refreshData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshWage(event: RefreshWageEvent) {
        // The wage may have changed, so the settings are re-read before pay and income are
        // recomputed.
        basisModel = LitePal.findLast(BasisModel::class.java)
        refreshData()
    }

    /**
     * Each step adds through WageCalculator and converts back to a double. Rows of 30 and 45.5
     * give "75.5", and an empty month gives "0.0". Any exception shows "0.00".
     */
    private fun calculateOvertimePay(overtimeModelList: List<OvertimeModel>): String {
        // Each step adds through WageCalculator and converts back to a double. Rows of 30 and 45.5
        // give "75.5", and an empty month gives "0.0". Any exception shows "0.00".
        return try {
            var totalPay = 0.0
            for (overtime in overtimeModelList) {
                // The running total is passed back in as totalPay.toString(), so its formatting
                // can differ from the "0.00" fallback.
                totalPay = WageCalculator.add(totalPay.toString(), WageCalculator.multiply(overtime.multiple, overtime.overtimeHours, basisModel?.hoursWage ?: "0")).toDouble()
            }
            totalPay.toString()
        } catch (e: Exception) {
            "0.00"
        }
    }

    private fun queryMonthRecords(time: String?): List<OvertimeModel> {
        // Matches the month text exactly against yearMonth, for example "2024-03". The order id
        // desc puts the most recently inserted records first.
        return LitePal.where("yearMonth = ?", time)
                .order("id desc")
                .find(OvertimeModel::class.java)
    }

    /**
     * The hours are summed in the database and returned as a String. A failing query shows "0.00".
     */
    private fun sumOvertimeHours(yearMonth: String?): String {
        return try {
            LitePal.where("yearMonth = ?", yearMonth)
                    .sum(OvertimeModel::class.java, "overtimeHours", String::class.java)
        } catch (e: Exception) {
            "0.00"
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_overtime
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
