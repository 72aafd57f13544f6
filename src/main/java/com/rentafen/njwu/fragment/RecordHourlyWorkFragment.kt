/*
 * Shows one month of hourly-work records, read from LitePal by their yearMonth column, with the
 * month's summed wage and hours above the list. The month is held in three places that must agree:
 * the year and month fields, the shared calendar, and the yyyy-MM text of the title view, which
 * refreshList reads back as its query key. initData must run before anything else, since it
 * creates the adapter and sets the title before the first refreshList. Arrow clicks and the
 * refresh event end in refreshList, while row clicks open RecordHourlyWorkActivity.
 */
package com.rentafen.njwu.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rentafen.njwu.R
import com.rentafen.njwu.base.BaseFragment
import com.rentafen.njwu.activity.ac.RecordHourlyWorkActivity
import com.rentafen.njwu.entity.HourlyWorkModel
import com.rentafen.njwu.entity.RefreshHourlyWorkRecordEvent
import com.rentafen.njwu.util.EmptyViewUtils
import com.rentafen.njwu.util.FuncSwitchUtils
import com.rentafen.njwu.view.MonthTitleView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

class RecordHourlyWorkFragment : BaseFragment() {

    /**
     * Month index runs 0 to 11, not 1 to 12, because it is copied straight from Calendar.MONTH and
     * fed back into calendar.set.
     */
    private var year: Int = 0
    private var month: Int = 0
    private lateinit var listAdapter: BaseQuickAdapter<HourlyWorkModel, BaseViewHolder>
    /**
     * Shared by initCalendar and both arrow listeners; it starts at the current time, and after
     * any arrow click it sits on day 1 of the shown month.
     */
    private val calendar = Calendar.getInstance()

    override fun getLayoutId(): Int = R.layout.fragment_record_hourly_work

    private fun bindListeners() {
        // The record button and the empty view both call requestFunc with this class's simple
        // name, the same key that onLazyLoad passes to finishFunc.
        requireView().findViewById<ImageView>(R.id.iv_record_hourly_work).setOnClickListener {
            requestFunc(RecordHourlyWorkFragment::class.java.simpleName)
        }

        requireView().findViewById<MonthTitleView>(R.id.title_view).getIvArrowLeft()
            .setOnClickListener {
                // Day 1 keeps the step from overflowing, since keeping a current day of 31 while
                // moving into a 30-day month would roll into the following month. Month minus one
                // can be -1, and the lenient Calendar turns month 0 minus one into month 11 of the
                // previous year, which the next two lines read back.
                calendar.set(year, month - 1, 1)
                year = calendar.get(Calendar.YEAR)
                month = calendar.get(Calendar.MONTH)
                // The title text must change before refreshList, because refreshList reads it back
                // as the query key.
                requireView().findViewById<MonthTitleView>(R.id.title_view).setTime(
                    TimeUtils.millis2String(
                        calendar.timeInMillis,
                        "yyyy-MM"
                    )
                )
                refreshList()
            }
        requireView().findViewById<MonthTitleView>(R.id.title_view).getIvArrowRight()
            .setOnClickListener {
                // Likewise, month 11 plus one becomes month 0 of the next year.
                calendar.set(year, month + 1, 1)
                year = calendar.get(Calendar.YEAR)
                month = calendar.get(Calendar.MONTH)
                requireView().findViewById<MonthTitleView>(R.id.title_view).setTime(
                    TimeUtils.millis2String(
                        calendar.timeInMillis,
                        "yyyy-MM"
                    )
                )
                refreshList()
            }
    }

    private fun refreshList() {
        // The title text, in the yyyy-MM form this class sets, is matched against the yearMonth
        // column.
        val time = requireView().findViewById<MonthTitleView>(R.id.title_view).getTime()
        val records = queryRecords(time)
        listAdapter.setList(records)
        // The add button shows only when the month has records; an empty month shows the adapter's
        // empty view instead, whose click makes the same requestFunc call.
        requireView().findViewById<ImageView>(R.id.iv_record_hourly_work).visibility =
            if (records.size > 0) View.VISIBLE else View.GONE

        // 这里是月结总金额
        requireView().findViewById<TextView>(R.id.tv_month_pay).text = queryTotalPay(time)
        requireView().findViewById<TextView>(R.id.tv_month_hours).text = queryTotalHours(time)

    }

    /**
     * Sums overtimeHours over the month's rows and returns the sum as a string; any exception from
     * the query gives "0.00" instead.
     */
    private fun queryTotalHours(time: String): String {
        try {
            return LitePal.where(
                "yearMonth = ?",
                time
            ).sum(HourlyWorkModel::class.java, "overtimeHours", String::class.java)
        } catch (e: Exception) {
            return "0.00"
        }
    }

    /**
     * Rows come newest-inserted first (id descending). Unlike the two sum queries, this call has
     * no try/catch, so a query error reaches refreshList.
     */
    private fun queryRecords(time: String): MutableList<HourlyWorkModel> {
        return LitePal.where("yearMonth = ?", time)
            .order("id desc")
            .find(HourlyWorkModel::class.java)
    }


    /**
     * Works like queryTotalHours but sums totalWage, which is the figure shown in tv_month_pay.
     */
    private fun queryTotalPay(time: String): String {
        try {
            return LitePal.where(
                "yearMonth = ?",
                time
            ).sum(HourlyWorkModel::class.java, "totalWage", String::class.java)
        } catch (e: Exception) {
            return "0.00"
        }
    }

    private fun initRecyclerView() {
        listAdapter = HourlyWorkAdapter()
        // Passes the clicked row's database id to RecordHourlyWorkActivity.
        listAdapter.setOnItemClickListener { _, view, position ->
            val model = listAdapter.getItem(position)
            RecordHourlyWorkActivity.start(mContext, model.id)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter =
            listAdapter
        listAdapter.setEmptyView(EmptyViewUtils.getEmptyView(
            requireView().findViewById<RecyclerView>(R.id.recycler_view),
            R.layout.view_empty_hourly_work
        ) {
            requestFunc(RecordHourlyWorkFragment::class.java.simpleName)
        })
    }

    /**
     * Sets the title from the calendar's current time and copies year and month from that same
     * calendar, so all three start on one month.
     */
    private fun initCalendar() {
        requireView().findViewById<MonthTitleView>(R.id.title_view).setTime(
            TimeUtils.millis2String(
                calendar.timeInMillis,
                "yyyy-MM"
            )
        )
        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH)
    }

    /**
     * Order matters here, because the adapter must exist and the title must hold a month before
     * refreshList reads both.
     */
    override fun initData() {
        requireView().findViewById<MonthTitleView>(R.id.title_view).setTopMargin()
        bindListeners()
        initRecyclerView()
        initCalendar()
        refreshList()
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        // Runs after the list's pending layout, once requestFunc goes on with the add, and opens
        // the activity with id 0L.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).post {
            FuncSwitchUtils.finishFunc(RecordHourlyWorkFragment::class.java.getSimpleName())
            RecordHourlyWorkActivity.start(mContext, 0L)
        }

    }

    /**
     * EventBus delivers this on the main thread, so refreshList can touch views directly;
     * requireView throws if the fragment has no view at that moment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshHourlyWorkRecord(event: RefreshHourlyWorkRecordEvent){
        refreshList()
    }

    /**
     * hourly work记录适配器
     */
    class HourlyWorkAdapter : BaseQuickAdapter<HourlyWorkModel, BaseViewHolder>(
        R.layout.recycler_view_item_hourly_work_record,
        null
    ) {

        /**
         * Formats one row: the day of month padded to two digits and followed by a dot (5 gives
         * "05.", 12 gives "12."), the short weekday name in the Chinese locale, the hours with an
         * h suffix and the wage after a ￥ sign.
         */
        override fun convert(holder: BaseViewHolder, item: HourlyWorkModel) {
            // Each row uses a new Calendar, separate from the fragment's field, so binding rows
            // never moves the shown month.
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = item.date
            holder
                .setText(
                    R.id.tv_day,
                    "${
                        if (calendar.get(Calendar.DAY_OF_MONTH) < 10) "0${calendar.get(Calendar.DAY_OF_MONTH)}" else calendar.get(
                            Calendar.DAY_OF_MONTH
                        )
                    }."
                )
                .setText(
                    R.id.tv_day_of_week, SimpleDateFormat(
                        "E", Locale.CHINA
                    ).format(calendar.timeInMillis)
                )
                .setText(R.id.tv_overtime_hours, "${item.overtimeHours}h")
                .setText(R.id.tv_wage, "￥${item.totalWage}")
        }

    }
}
