/*
 * Shows one month's overtime records and that month's wage totals, looked up by the year-month key
 * passed to the constructor. initView builds the list adapter first and then calls refreshData.
 * refreshData reloads the latest BasisModel, queries LitePal for the month's OvertimeModel rows,
 * fills the list and computes the summary figures shown above it. Each row and the totals price
 * overtime from the same hourly wage in that BasisModel. Both EventBus handlers rerun refreshData
 * with the same month, so edits made elsewhere show up without recreating the fragment.
 */
package com.rentafen.njwu.fragment

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rentafen.njwu.R
import com.rentafen.njwu.base.BaseFragment
import com.rentafen.njwu.activity.ac.RecordOvertimeActivity
import com.rentafen.njwu.entity.BasisModel
import com.rentafen.njwu.entity.OvertimeModel
import com.rentafen.njwu.entity.RefreshOvertimeRecordEvent
import com.rentafen.njwu.entity.RefreshWageEvent
import com.rentafen.njwu.util.EmptyViewUtils
import com.rentafen.njwu.util.WageCalculator
import com.rentafen.njwu.view.progress.CircleProgress
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

/**
 * The time string is matched exactly against the yearMonth column, so it must use the same format
 * that the records were stored with.
 */
class OvertimeRecordFragment(private val time: String) : BaseFragment() {

    private lateinit var listAdapter: BaseQuickAdapter<OvertimeModel, BaseViewHolder>
    /**
     * Set by every refreshData call. The adapter's convert reads it for the hourly wage, so rows
     * bound before the first refreshData call would find it uninitialized.
     */
    private lateinit var model: BasisModel

    override fun getLayoutId() = R.layout.fragment_overtime_record

    override fun initView() {
        setupRecyclerView()
        refreshData(time)
    }

    private fun setupRecyclerView() {
        listAdapter = object : BaseQuickAdapter<OvertimeModel, BaseViewHolder>(R.layout.item_overtime_record) {
            override fun convert(helper: BaseViewHolder, item: OvertimeModel) {
                val pos = helper.adapterPosition
                // Rows are recycled, so both branches must set the margin and background.
                // Otherwise a holder that was once row 0 would keep its flat top and zero margin
                // at another position.
                if (pos == 0) {
                    // If first item, remove its top_margin and change background resource
                    val layoutParams=  helper.getView<View>(R.id.container).layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.topMargin = 0
                    helper.getView<View>(R.id.container).layoutParams = layoutParams
                    helper.setBackgroundResource(R.id.container, R.drawable.shape_rect_radius_8_top_white)
                } else {
                    // Other items get a 15dp top margin and another background resource
                    val layoutParams = helper.getView<View>(R.id.container).layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.topMargin = SizeUtils.dp2px(15f)
                    helper.getView<View>(R.id.container).layoutParams = layoutParams
                    helper.setBackgroundResource(R.id.container, R.drawable.shape_custom_radius)
                }

                // The multiple is compared as a number: 1.0 and 1.5 use colorBlack21, 2.0 uses
                // colorBlack42 and 3.0 uses colorBlack63. Any other multiple keeps the
                // colorBlack21 default.
                var color = R.color.colorBlack21
                val multipleDouble = item.multiple.toDouble()
                if (multipleDouble == 1.0 || multipleDouble == 1.5) color = R.color.colorBlack21
                else if (multipleDouble == 2.0) color = R.color.colorBlack42
                else if (multipleDouble == 3.0) color = R.color.colorBlack63
                helper.setTextColor(R.id.tv_multiple, ColorUtils.getColor(color))
                helper.setText(R.id.tv_multiple, "${item.multiple}\n倍工资")
                helper.setText(R.id.tv_hours_wage, "${WageCalculator.multiply(model.hoursWage, item.multiple)}元/小时")
                helper.setText(R.id.tv_overtime_hours, "${item.overtimeHours}h")
                helper.setText(R.id.tv_daily_wage, "￥${WageCalculator.multiply(item.multiple, item.overtimeHours, model.hoursWage)}")
            }
        }
        // Opens the editor for the tapped record by its database id.
        listAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
            val listModel = listAdapter.getItem(position)
            RecordOvertimeActivity.start(mContext, listModel.id)
        }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = listAdapter
        val emptyView = EmptyViewUtils.getEmptyView(recyclerView)
        listAdapter.setEmptyView(emptyView)
    }

    /**
     * The view lookups go through requireView, so this must only run while the fragment's view
     * exists. setList replaces the whole list rather than appending to it.
     */
    fun refreshData(time: String) {
        model = LitePal.findLast(BasisModel::class.java)
        val records = queryOvertimeRecords(time)
        listAdapter.setList(records)

        requireView().findViewById<TextView>(R.id.tv_month_wage).text = model.monthWage
        requireView().findViewById<TextView>(R.id.tv_overtime_hours).text = sumOvertimeHours(time)

        // The sum is passed back and forth as strings through WageCalculator.add, one record at a
        // time. Each term is multiple × hours × hourly wage, the same figure that the row shows as
        // its daily wage.
        var overtimePay = 0.0
        val datesList: MutableList<Long> = ArrayList()
        for (overtimeModel in records) {
            overtimePay = WageCalculator.add(
                overtimePay.toString(),
                WageCalculator.multiply(overtimeModel.multiple, overtimeModel.overtimeHours, model.hoursWage)
            ).toDouble()

            // Counts distinct dates rather than records. For example, three records on two dates
            // give an overtime-day count of 2.
            if (!datesList.contains(overtimeModel.date)) datesList.add(overtimeModel.date)
        }

        requireView().findViewById<TextView>(R.id.tv_overtime_day).text = datesList.size.toString()
        // The ring's maximum is the monthly wage and its value is the month's overtime pay, so it
        // shows overtime pay as a share of the monthly wage.
        requireView().findViewById<CircleProgress>(R.id.circle_progress_bar).maxValue = model.monthWage.toFloat()
        requireView().findViewById<CircleProgress>(R.id.circle_progress_bar).value = overtimePay.toFloat()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshOvertimeRecord(event: RefreshOvertimeRecordEvent) {
        refreshData(time)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshWage(event: RefreshWageEvent) {
        refreshData(time)
    }

    private fun queryOvertimeRecords(dateStr: String): List<OvertimeModel> {
        return try {
            // Newest records come first because of id desc. Any query exception yields an empty
            // list, which shows the empty view.
            LitePal.where("yearMonth = ?", dateStr).order("id desc").find(OvertimeModel::class.java)
        } catch (e: Exception) {
            ArrayList()
        }
    }

    private fun sumOvertimeHours(dateStr: String): String {
        // LitePal returns the column sum as a String. "0.00" is shown only when the query throws.
        var hours = "0.00"
        try {
            hours = LitePal.where("yearMonth = ?", dateStr).sum(OvertimeModel::class.java, "overtimeHours", String::class.java)
        } catch (e: Exception) {
        }
        return hours
    }


}
