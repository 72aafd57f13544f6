/*
 * Lets the user edit a monthly wage and an hourly wage that stay in step, with overtime amounts at
 * 1.5, 2 and 3 times the hourly rate. The starting monthly value comes from the MONTH_WAGE extra,
 * and the hourly value and overtime texts are derived from it before the text watchers are
 * attached. Each watcher recomputes the other field while the other field's watcher is detached,
 * so the two never trigger each other. Saving writes both values into BasisModel id 1, posts
 * RefreshWageEvent, then finishes WageSettingActivity and this screen.
 */
package com.rentafen.njwu.activity.ac

import android.content.Context
import android.text.Editable
import android.text.TextWatcher

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.rentafen.njwu.R
import com.rentafen.njwu.base.BaseActivity
import com.rentafen.njwu.entity.BasisModel
import com.rentafen.njwu.entity.RefreshWageEvent
import com.rentafen.njwu.util.WageCalculator

import kotlinx.android.synthetic.main.activity_wage_setting_details.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class WageSettingDetailsActivity : BaseActivity() {

    /**
     * Hold the values read at start; onSaveClick reads the input fields directly instead.
     */
    private var monthWage: String = "0"
    private var hoursWage: String = "0"

    //月工资输入框监听器
    private lateinit var monthWageWatcher: TextWatcher
    //小时工资输入框监听器
    private lateinit var hoursWageWatcher: TextWatcher

    override fun init() {
        topBar.setTitle("工资设定")
        topBar.addLeftImageButton(R.mipmap.ico_back, 0).setOnClickListener { onBackClick(this) }
        topBar.addRightTextButton("确定", 1).setOnClickListener { onSaveClick(this) }

        //初始化工资数据
        loadWageData()
        //绑定输入框监听器
        bindTextWatchers()
    }

    override fun getLayoutId(): Int = R.layout.activity_wage_setting_details

    companion object Launcher {
        /**
         * Passes money under MONTH_WAGE, the key loadWageData reads; a null context starts
         * nothing.
         */
        fun start(context: Context?, money: String) {
            context?.startActivity<WageSettingDetailsActivity>(
                "MONTH_WAGE" to money
            )
        }
    }

    private fun onBackClick(activity: WageSettingDetailsActivity) {
        activity.finish()
    }

    private fun onSaveClick(activity: WageSettingDetailsActivity) {
        val monthWage = activity.et_month_wage.text.toString()
        val hoursWage = activity.et_hours_wage.text.toString()
        // Both fields must be non-empty; clearing one field also clears the other through the
        // watchers.
        if (monthWage != "" && hoursWage != "") {
            // Commas are stripped and a trailing dot is removed, e.g. "1,200." becomes "1200".
            var monthWageText = monthWage.replace(",","")
            if(monthWageText.endsWith(".")){
                monthWageText = monthWageText.replace(".","")
            }
            var hoursWageText = hoursWage.replace(",","")
            if(hoursWageText.endsWith(".")){
                hoursWageText = hoursWageText.replace(".","")
            }
            val basisModel = BasisModel()
            basisModel.id = 1
            basisModel.monthWage = monthWageText
            basisModel.hoursWage = hoursWageText
            // Always id 1, so each save overwrites the same stored row.
            basisModel.saveOrUpdate()
            ToastUtils.showLong("保存成功")
            EventBus.getDefault().post(RefreshWageEvent())
            ActivityUtils.finishActivity(WageSettingActivity::class.java)
            finish()
        } else {
            ToastUtils.showLong("请输入月基本工资或小时工资")
        }
    }

    private fun loadWageData() {
        // Runs before bindTextWatchers, so these setText calls do not fire the watchers.
        monthWage = intent.getStringExtra("MONTH_WAGE").toString()
        // Hourly is monthly divided by 21.75 and then by 8: 8700 gives 400, then 50, so the
        // overtime texts come out as 75, 100 and 150, in WageCalculator's format.
        hoursWage = WageCalculator.divide(
            WageCalculator.divide(monthWage,"21.75"),"8"
        )
        et_month_wage.setText(monthWage)
        et_hours_wage.setText(hoursWage)
        tv_overtime_wage_150.text = WageCalculator.multiply(hoursWage,"1.5")
        tv_overtime_wage_200.text = WageCalculator.multiply(hoursWage,"2")
        tv_overtime_wage_300.text = WageCalculator.multiply(hoursWage,"3")
    }

    //绑定输入框监听器
    private fun bindTextWatchers() {
        monthWageWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Detaching the hours watcher stops the setText below from recomputing the month
                // field and looping back here; afterTextChanged attaches it again.
                et_hours_wage.removeTextChangedListener(hoursWageWatcher)
                if (s.toString() != "") {
                    val monthWage = s.toString().replace(",","")
                    val hoursWage = WageCalculator.divide(WageCalculator.divide(monthWage,"21.75"),"8")
                    et_hours_wage.setText(hoursWage)
                    tv_overtime_wage_150.text = WageCalculator.multiply(hoursWage,"1.5")
                    tv_overtime_wage_200.text = WageCalculator.multiply(hoursWage,"2")
                    tv_overtime_wage_300.text = WageCalculator.multiply(hoursWage,"3")
                } else {
                    // An emptied month field clears the hours field and sets all three overtime
                    // texts to "0.00".
                    et_hours_wage.setText("")
                    tv_overtime_wage_150.text = "0.00"
                    tv_overtime_wage_200.text = "0.00"
                    tv_overtime_wage_300.text = "0.00"
                }
            }

            override fun afterTextChanged(s: Editable) {
                et_hours_wage.addTextChangedListener(hoursWageWatcher)
            }
        }

        hoursWageWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Same detach-and-reattach guard in the other direction, reattached in
                // afterTextChanged.
                et_month_wage.removeTextChangedListener(monthWageWatcher)
                if (s.toString() != "") {
                    val hoursWage = s.toString().replace(",","")
                    // The reverse of the hourly formula: 50 times 21.75 is 1087.5, times 8 is
                    // 8700.
                    val monthWage = WageCalculator.multiply(WageCalculator.multiply(hoursWage,"21.75"),"8")
                    et_month_wage.setText(monthWage)
                    tv_overtime_wage_150.text = WageCalculator.multiply(hoursWage,"1.5")
                    tv_overtime_wage_200.text = WageCalculator.multiply(hoursWage,"2")
                    tv_overtime_wage_300.text = WageCalculator.multiply(hoursWage,"3")
                } else {
                    et_month_wage.setText("")
                    tv_overtime_wage_150.text = "0.00"
                    tv_overtime_wage_200.text = "0.00"
                    tv_overtime_wage_300.text = "0.00"
                }
            }

            override fun afterTextChanged(s: Editable) {
                et_month_wage.addTextChangedListener(monthWageWatcher)
            }
        }

        //分别绑定输入框
        et_month_wage.addTextChangedListener(monthWageWatcher)
        et_hours_wage.addTextChangedListener(hoursWageWatcher)
    }

}
