/*
 * Shows a month of rest (time-off) records, with month navigation in the title bar. The displayed
 * "yyyy-MM" title text is the yearMonth key for every LitePal query, so the title, the list and
 * the totals change together. The arrow listeners move the shared Calendar by one month, rewrite
 * the title and call refreshList, which reloads the list and the three monthly totals. A
 * RefreshRestRecordEvent also reruns refreshList, and onLazyLoad opens RecordRestActivity once the
 * list has been laid out.
 */
package com.rentafen.njwu.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rentafen.njwu.R
import com.rentafen.njwu.base.BaseFragment
import com.rentafen.njwu.activity.ac.RecordRestActivity
import com.rentafen.njwu.entity.RefreshRestRecordEvent
import com.rentafen.njwu.entity.RestModel
import com.rentafen.njwu.util.EmptyViewUtils
import com.rentafen.njwu.util.FuncSwitchUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_record_rest.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

class RecordRestFragment : BaseFragment() {

    /**
     * Holds the month being shown. year and month mirror its fields, and month is zero-based as in
     * Calendar.
     */
    private val calendar = Calendar.getInstance()
    private var year = 0
    private var month = 0

    private lateinit var listAdapter: RestAdapter

    override fun getLayoutId() = R.layout.fragment_record_rest

    override fun initView() {
        title_view.setTopMargin()

        // listener
        iv_record_rest.setOnClickListener { v: View -> requestFunc(RecordRestFragment::class.java.simpleName) }
        // Setting day 1 of month - 1 relies on Calendar's lenient rollover: month 0 minus one
        // becomes month 11 of the previous year. Reading year and month back from the calendar
        // then keeps them normalized. The right arrow works the same way going forward.
        title_view.ivArrowLeft.setOnClickListener { v: View ->
            calendar[year, month - 1] = 1
            year = calendar[Calendar.YEAR]
            month = calendar[Calendar.MONTH]
            title_view.time = TimeUtils.millis2String(calendar.timeInMillis, "yyyy-MM")
            refreshList()
        }
        title_view.ivArrowRight.setOnClickListener { v: View ->
            calendar[year, month + 1] = 1
            year = calendar[Calendar.YEAR]
            month = calendar[Calendar.MONTH]
            title_view.time = TimeUtils.millis2String(calendar.timeInMillis, "yyyy-MM")
            refreshList()
        }

        // list
        listAdapter = RestAdapter()
        listAdapter.setOnItemClickListener { baseQuickAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
            val model = listAdapter.getItem(position)
            RecordRestActivity.start(mContext, model.id)
        }

        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.setHasFixedSize(true)
        recycler_view.adapter = listAdapter
        val emptyView = EmptyViewUtils.getEmptyView(recycler_view, R.layout.view_empty_rest) { v: View -> requestFunc(RecordRestFragment::class.java.simpleName) }
        listAdapter.setEmptyView(emptyView)

        // month title
        title_view.time = TimeUtils.millis2String(calendar.timeInMillis, "yyyy-MM")
        // These must be set before the first arrow tap, since both listeners derive the new month
        // from them.
        year = calendar[Calendar.YEAR]
        month = calendar[Calendar.MONTH]

        refreshList()
    }

    private fun refreshList() {
        val dateStr = title_view.time
        val records = queryMonthRecords(dateStr)
        listAdapter.setList(records)
        // The header button is hidden when the month is empty, because the empty view offers its
        // own click to requestFunc.
        iv_record_rest.visibility = if (records.size > 0) View.VISIBLE else View.GONE

        // Refresh month data
        tv_month_overtime_hours.text = sumOvertimeHours(dateStr)
        tv_month_rest_hours.text = sumRestHours(dateStr)
        // Counted from the loaded list, while the two hour totals are separate SUM queries on the
        // same month.
        tv_month_rest_day.text = countRestDays(records)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshRestRecord(event: RefreshRestRecordEvent) {
        refreshList()
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        // Posting to the RecyclerView delays this until the view's message queue runs it.
        // finishFunc is called with this class's simple name before the activity is started with 0
        // instead of a record id.
        recycler_view.post {
            val fragmentClassName = RecordRestFragment::class.java.simpleName
            FuncSwitchUtils.finishFunc(fragmentClassName)
            RecordRestActivity.start(mContext, 0)
        }
    }

    private fun queryMonthRecords(dateStr: String): List<RestModel> {
        return LitePal.where("yearMonth = ?", dateStr).order("id desc").find(RestModel::class.java)
    }

    private fun sumOvertimeHours(dateStr: String): String {
        var hours = "0"
        try {
            hours = LitePal.where("yearMonth = ?", dateStr).sum(RestModel::class.java, "overtimeHours", String::class.java)
        } catch (e: Exception) {
        }
        return hours
    }

    private fun sumRestHours(dateStr: String): String {
        var hours = "0"
        try {
            hours = LitePal.where("yearMonth = ?", dateStr).sum(RestModel::class.java, "restHours", String::class.java)
        } catch (e: Exception) {
        }
        return hours
    }

    /**
     * Counts distinct dates. For example, records on days 3, 3 and 7 give "2".
     */
    private fun countRestDays(list: List<RestModel>): String {
        var days = "0"
        try {
            val dates: MutableList<Long> = ArrayList()
            for (model in list) {
                if (!dates.contains(model.date)) {
                    dates.add(model.date)
                }
            }
            days = dates.size.toString()
        } catch (e: Exception) {
        }
        return days
    }

    class RestAdapter : BaseQuickAdapter<RestModel, BaseViewHolder>(R.layout.item_record_rest) {
        override fun convert(helper: BaseViewHolder, item: RestModel) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = item.date

            val day = calendar[Calendar.DAY_OF_MONTH]
            // Pads days below 10 to two digits, so day 5 is shown as "05.".
            val dayString = (if (day < 10) "0$day" else day.toString())
            helper.setText(R.id.tv_day, "$dayString.")

            // The "E" pattern with the Chinese locale gives the short weekday name in Chinese. The
            // Calendar is built with the device's default time zone, so the day and weekday follow
            // that zone.
            val weekFormat = SimpleDateFormat("E", Locale.CHINA)
            val weekDay = weekFormat.format(calendar.timeInMillis)
            helper.setText(R.id.tv_week_day, weekDay)

            helper.setText(R.id.tv_overtime_hours, item.overtimeHours + "h")
            helper.setText(R.id.tv_rest_hours, "可调休" + item.restHours + "h")
        }
    }
}
