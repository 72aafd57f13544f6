/*
 * Takes a monthly base wage, prefilled from the most recent BasisModel row when one exists, and
 * passes the cleaned text on to WageSettingDetailsActivity. Nothing is stored here: confirming
 * only checks that the field isn't empty and normalises its text.
 */
package com.rentafen.njwu.activity.ac

import android.annotation.SuppressLint
import android.widget.ImageButton
import com.blankj.utilcode.util.ToastUtils
import com.rentafen.njwu.R
import com.rentafen.njwu.base.BaseActivity
import com.rentafen.njwu.entity.BasisModel
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import me.dkzwm.widget.fet.MaskNumberEditText
import org.litepal.LitePal

@Suppress("DEPRECATION")
class WageSettingActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_wage_setting
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("工资设定")
        topBar.addLeftImageButton(
            R.drawable.ic_back,
            0
        ).setOnClickListener {
            finish()
        }
        bindListeners()
        // findLast returns null when no BasisModel has been saved yet, and the field then stays
        // empty.
        val basisModel = LitePal.findLast(BasisModel::class.java)
        if (basisModel != null) {
            findViewById<MaskNumberEditText>(R.id.et_month_wage).setText(basisModel.monthWage) // 预填数据
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindListeners() {
        findViewById<ImageButton>(R.id.ib_confirm).setOnClickListener {
            onSaveClick()
        }
    }

    @SuppressLint("SetText18n")
    private fun onSaveClick() {
        val monthWageText = findViewById<MaskNumberEditText>(R.id.et_month_wage).text.toString()
        if (monthWageText == "") {
            ToastUtils.showLong("请输入月基本工资")
            return
        }
        // Removes the mask's commas and any trailing decimal point, so "5,000." becomes "5000".
        // The result is handed on as a string.
        var monthWage = monthWageText.replace(",", "")
        if (monthWage.endsWith(".")) {
            monthWage = monthWage.replace(".", "") // 去掉输入末尾的小数点
        }
        WageSettingDetailsActivity.start(mContext, monthWage)
    }
}
