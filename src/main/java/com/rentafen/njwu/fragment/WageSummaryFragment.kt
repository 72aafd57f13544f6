/*
 * Shows a month's income split into base monthly wage and overtime pay, for the month passed to
 * the constructor. updateViews reads the last BasisModel row to get the monthly and hourly wage,
 * then sums overtime pay over that month's OvertimeModel rows through WageCalculator. It writes
 * the total income, and then feeds the ring chart and both percentage labels from that income
 * text. Both event handlers rerun updateViews with the constructor month, so saved overtime
 * records and wage changes appear without recreating the fragment.
 */
package com.rentafen.njwu.fragment

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.rentafen.njwu.R
import com.rentafen.njwu.base.BaseFragment
import com.rentafen.njwu.entity.BasisModel
import com.rentafen.njwu.entity.OvertimeModel
import com.rentafen.njwu.entity.RefreshOvertimeRecordEvent
import com.rentafen.njwu.entity.RefreshWageEvent
import com.rentafen.njwu.util.WageCalculator
import com.rentafen.njwu.view.progress.CircleProgress
import java.util.ArrayList
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

class WageSummaryFragment(private var time: String) : BaseFragment() {

    private lateinit var model: BasisModel

    /**
     * A query error yields an empty list, so overtime pay falls to 0.0 and its labelled figure is
     * hidden.
     */
    private fun queryOvertimeRecords(time: String): MutableList<OvertimeModel> {
        try {
            return LitePal.where("yearMonth = ?", time).order("id desc")
                .find(OvertimeModel::class.java)
        } catch (e: Exception) {
            return ArrayList<OvertimeModel>()
        }
    }

    override fun initData() {
        updateViews(time)
    }

    @SuppressLint("SetTextI18n")
    fun updateViews(time: String) {
        model = LitePal.findLast(BasisModel::class.java)
        requireView().findViewById<TextView>(R.id.tv_month_wage).text = "￥${model.monthWage}"
        requireView().findViewById<TextView>(R.id.tv_month_wage_1).text = model.monthWage

        // Kept as a Double between steps. Each add result string is parsed back, so the text shown
        // below comes from Double.toString; for example, 60.0 shows as "￥60.0".
        var overtimeWage: Double = 0.0
        val models = queryOvertimeRecords(time)
        models.forEach {
            // Each record passes its multiple, its overtimeHours and the base hoursWage to
            // WageCalculator.multiply, and the result is added to the running total.
            overtimeWage = WageCalculator.add(
                overtimeWage.toString(),
                WageCalculator.multiply(
                    it.multiple,
                    it.overtimeHours,
                    model.hoursWage
                )
            ).toDouble()
        }

        requireView().findViewById<TextView>(R.id.tv_overtime_wage).text = "￥$overtimeWage"
        requireView().findViewById<TextView>(R.id.tv_overtime_wage_1).text = "${overtimeWage}"
        // With no overtime pay (0.0) the labelled figure and its caption are hidden, though
        // tv_overtime_wage_1 still shows 0.0.
        if (overtimeWage > 0) {
            requireView().findViewById<TextView>(R.id.tv_overtime_wage_text).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_overtime_wage).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_overtime_wage_text).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_overtime_wage).visibility = View.GONE
        }

        // This label's text is read back below as the denominator, so it must be set before the
        // ring and the percentages.
        requireView().findViewById<TextView>(R.id.tv_month_income).text = WageCalculator.add(
            overtimeWage.toString(),
            model.monthWage
        )

        // The ring's maximum is the total income and its value is the overtime part, so the filled
        // share is overtime divided by income.
        requireView().findViewById<CircleProgress>(R.id.circle_progress_bar)
            .setMaxValue(requireView().findViewById<TextView>(R.id.tv_month_income).text.toString().toFloat())
        requireView().findViewById<CircleProgress>(R.id.circle_progress_bar)
            .setValue(overtimeWage.toFloat())
        // The base wage's share of income comes from WageCalculator.divide and then percentage,
        // called with "100" and 0; tv_2 does the same for overtime pay.
        requireView().findViewById<TextView>(R.id.tv_1).text =
            "${
                WageCalculator.percentage(
                    WageCalculator.divide(
                        model.monthWage,
                        requireView().findViewById<TextView>(R.id.tv_month_income).text.toString()
                    ), "100", 0
                )
            }%"
        requireView().findViewById<TextView>(R.id.tv_2).text =
            "${
                WageCalculator.percentage(
                    WageCalculator.divide(
                        "${overtimeWage}",
                        requireView().findViewById<TextView>(R.id.tv_month_income).text.toString()
                    ), "100", 0
                )
            }%"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshOvertimeRecord(event: RefreshOvertimeRecordEvent) {
        updateViews(time)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshWage(event: RefreshWageEvent) {
        updateViews(time)
    }

    override fun getLayoutId(): Int = R.layout.fragment_wage_summary

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
