/*
 * Shows one month's overtime records along with that month's overtime pay, total income and hours,
 * and lets the user step back and forward through months. initView builds the list, wires the
 * clicks, loads the latest BasisModel from LitePal and fills the current month. refreshSummary is
 * the single path that re-reads records for the title's "yyyy-MM" string and recomputes every
 * total. Actions that open other screens first store a code in clickType and call requestFunc with
 * the class name plus that code. onLazyLoad later finishes the same key and opens the screen
 * matching clickType. EventBus events re-run refreshSummary, and the wage event reloads BasisModel
 * first.
 */
package com.rentafen.njwu.fragment

import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rentafen.njwu.R
import com.rentafen.njwu.base.BaseFragment
import com.rentafen.njwu.activity.ac.OvertimeCalendarActivity
import com.rentafen.njwu.activity.ac.OvertimeStatisticalActivity
import com.rentafen.njwu.activity.ac.RecordOvertimeActivity
import com.rentafen.njwu.activity.ac.WageSettingActivity
import com.rentafen.njwu.entity.BasisModel
import com.rentafen.njwu.entity.OvertimeModel
import com.rentafen.njwu.entity.RefreshOvertimeRecordEvent
import com.rentafen.njwu.entity.RefreshWageEvent
import com.rentafen.njwu.util.EmptyViewUtils
import com.rentafen.njwu.util.FuncSwitchUtils
import com.rentafen.njwu.util.WageCalculator
import kotlinx.android.synthetic.main.fragment_overtime.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class OvertimeFragment : BaseFragment() {

    /**
     * Latest saved wage settings, or null if none exist; while null, money values fall back to "0"
     * and the record, calendar and statistics actions show a toast instead of opening.
     */
    private var basisModel: BasisModel? = null
    /**
     * Tracks the month on display; year and month mirror its fields, with month 0-based like
     * Calendar.MONTH.
     */
    private val calendar = Calendar.getInstance()
    private var year = 0
    private var month = 0

    private lateinit var listAdapter: BaseQuickAdapter<OvertimeModel, BaseViewHolder>
    /**
     * -1 means no pending action, 0 is record, 1 is calendar and 2 is statistics; it is set before
     * requestFunc and read back in onLazyLoad.
     */
    private var clickType = -1

    override fun getLayoutId(): Int {
        return R.layout.fragment_overtime
    }

    override fun initView() {
        title_view.setTopMargin()

        listAdapter =
            object : BaseQuickAdapter<OvertimeModel, BaseViewHolder>(R.layout.item_record) {
                override fun convert(holder: BaseViewHolder, item: OvertimeModel) {
                    val cal = Calendar.getInstance()
                    cal.timeInMillis = item.date
                    var dayStr = ""
                    // Pads the day to two digits, so day 5 shows as "05." and day 12 as "12.".
                    if (cal.get(Calendar.DAY_OF_MONTH) < 10) {
                        dayStr = "0" + cal[Calendar.DAY_OF_MONTH]
                    } else if (cal.get(Calendar.DAY_OF_MONTH) >= 10) {
                        dayStr = cal[Calendar.DAY_OF_MONTH].toString()
                    }
                    holder.setText(R.id.tv_month, "$dayStr.")
                    // The pattern "E" with Locale.CHINA formats the short weekday name in Chinese.
                    val sdf = SimpleDateFormat("E", Locale.CHINA)
                    holder.setText(R.id.tv_day_of_week, sdf.format(cal.timeInMillis))
                    holder.setText(
                        R.id.tv_content,
                        item.overtimeHours + "h"
                    )
                    // Row pay passes multiple, hours and hourly wage to WageCalculator.multiply,
                    // with "0" as the hourly wage when no settings exist.
                    val hoursWageStr =
                        basisModel?.hoursWage ?: "0"
                    holder.setText(
                        R.id.tv_pay,
                        "￥" + WageCalculator.multiply(
                            item.multiple,
                            item.overtimeHours,
                            hoursWageStr
                        )
                    )
                }
            }
        // Tapping a row reopens RecordOvertimeActivity for that record's id.
        listAdapter.setOnItemClickListener { _, _, position ->
            val item = listAdapter.getItem(position)
            RecordOvertimeActivity.start(
                mContext,
                item.id
            )
        }
        recycler_view.apply {
            layoutManager = LinearLayoutManager(this@OvertimeFragment.context)
            setHasFixedSize(true)
            adapter = listAdapter
        }
        // The empty view's link follows the same clickType 0 route as the record button.
        val emptyView = EmptyViewUtils.getEmptyView(recycler_view, R.layout.item_link) {
            clickType = 0
            requestFunc(OvertimeFragment::class.java.simpleName + clickType.toString())
        }
        listAdapter.setEmptyView(emptyView)

        // click events
        tv_setting_wage.setOnClickListener {
            requireActivity().startActivity<WageSettingActivity>()
        }
        iv_record_overtime.setOnClickListener {
            clickType = 0
            requestFunc(OvertimeFragment::class.java.simpleName + clickType.toString())
        }
        title_view.apply {
            ivArrowLeft.setOnClickListener {
                // Calendar normalizes the out-of-range month, so from January of year Y, month -1
                // becomes December of Y-1; year and month are then re-read from the normalized
                // values.
                calendar.set(year, month - 1, 1)
                year = calendar[Calendar.YEAR]
                month = calendar[Calendar.MONTH]
                // The title string is the key refreshSummary queries by, so it must be updated
                // before the refresh.
                title_view.setTime(TimeUtils.millis2String(calendar.timeInMillis, "yyyy-MM"))
                refreshSummary()
            }
            ivArrowRight.setOnClickListener {
                // Month 12 rolls over the same way, taking December to January of the next year.
                calendar.set(year, month + 1, 1)
                year = calendar[Calendar.YEAR]
                month = calendar[Calendar.MONTH]
                title_view.setTime(TimeUtils.millis2String(calendar.timeInMillis, "yyyy-MM"))
                refreshSummary()
            }
            iv_calendar.setOnClickListener {
                if (basisModel == null) {
                    ToastUtils.showLong("请先设置底薪")
                    return@setOnClickListener
                }
                clickType = 1
                requestFunc(OvertimeFragment::class.java.simpleName + clickType.toString())
            }
            iv_statistical.setOnClickListener {
                if (basisModel == null) {
                    ToastUtils.showLong("请先设置底薪")
                    return@setOnClickListener
                }
                clickType = 2
                requestFunc(OvertimeFragment::class.java.simpleName + clickType.toString())
            }
        }

        // load data
        basisModel = LitePal.findLast(BasisModel::class.java)
        // The title must be set before refreshSummary, which reads title_view.time.
        title_view.setTime(TimeUtils.millis2String(calendar.timeInMillis, "yyyy-MM"))
        year = calendar[Calendar.YEAR]
        month = calendar[Calendar.MONTH]
        refreshSummary()
    }

    /**
     * Monthly income is the overtime pay plus monthWage with its commas removed, so "5,000" is
     * added as "5000".
     */
    private fun refreshSummary() {
        val yearMonth = title_view.time
        val overtimeModelList = queryMonthRecords(yearMonth)
        // When the month has no records the button is hidden and the empty view's link offers
        // recording instead.
        iv_record_overtime.visibility = if (overtimeModelList.size > 0) VISIBLE else GONE
        listAdapter.setList(overtimeModelList)
        val overtimePay = calculateOvertimePay(overtimeModelList)
        var wage = basisModel?.monthWage ?: "0"
        wage = wage.replace(",", "")
        val monthIncome = WageCalculator.add(overtimePay, wage)
        tv_overtime_pay.text = overtimePay
        tv_month_income.text = monthIncome
        tv_overtime_hours.text = sumOvertimeHours(yearMonth)
    }

    /**
     * Returns records whose yearMonth column equals the given string, highest id first.
     */
    private fun queryMonthRecords(time: String): List<OvertimeModel> {
        return LitePal.where("yearMonth = ?", time)
            .order("id desc")
            .find(
                OvertimeModel::class.java
            )
    }

    /**
     * Sums overtimeHours in the database for the month; any exception leaves "0.00".
     */
    private fun sumOvertimeHours(time: String): String {
        var result = "0.00"
        try {
            result = LitePal.where("yearMonth = ?", time)
                .sum(
                    OvertimeModel::class.java, "overtimeHours",
                    String::class.java
                )
        } catch (e: Exception) {
        }
        return result
    }

    /**
     * Accumulates each record's pay into a Double, round-tripping through strings on every step.
     * The result comes from Double.toString, so it looks like "75.0". Any exception returns
     * "0.00", and a partial sum is dropped.
     */
    private fun calculateOvertimePay(overtimeModelList: List<OvertimeModel>): String {
        var result = "0.00"
        var money = 0.0
        try {
            for (item in overtimeModelList) {
                val sumStr =
                    WageCalculator.multiply(
                        item.multiple,
                        item.overtimeHours,
                        basisModel?.hoursWage ?: "0"
                    )
                money = WageCalculator.add(money.toString(), sumStr).toDouble()
            }
            result = money.toString()
        } catch (e: Exception) {
        }
        return result
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        // Queued on the view's message queue, so it runs after onLazyLoad returns. The pending key
        // is finished before dispatching.
        recycler_view.post {
            FuncSwitchUtils.finishFunc(OvertimeFragment::class.java.simpleName + clickType.toString())
            // Code 0 checks basisModel in openRecordOvertime; codes 1 and 2 were already checked
            // at click time.
            if (clickType == 0) {
                openRecordOvertime()
            } else if (clickType == 1) {
                OvertimeCalendarActivity.start(mContext, title_view.time)
            } else if (clickType == 2) {
                OvertimeStatisticalActivity.start(mContext, title_view.time)
            }
            // The reset stops a later lazy load from reopening the same screen.
            clickType = -1
        }
    }

    private fun openRecordOvertime() {
        if (basisModel == null) {
            ToastUtils.showLong("请先设置底薪")
            return
        }
        requireActivity().startActivity<RecordOvertimeActivity>()
    }

    /**
     * Delivered on the main thread because refreshSummary updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshOvertimeRecord(event: RefreshOvertimeRecordEvent?) {
        refreshSummary()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshWage(event: RefreshWageEvent?) {
        // Settings are reloaded before refreshing so that pay and income use the new wage.
        basisModel = LitePal.findLast(BasisModel::class.java)
        refreshSummary()
    }

}
