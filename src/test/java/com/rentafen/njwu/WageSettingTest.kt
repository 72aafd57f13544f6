/*
 * Checks the wage-setting flow end to end: a month wage typed on WageSettingActivity goes as the
 * MONTH_WAGE string extra to WageSettingDetailsActivity, which derives the hourly and overtime
 * wages from it. Confirming there stores a BasisModel, finishes both screens and shows the month
 * income on the overview page.
 */
package com.rentafen.njwu

import android.content.Intent
import com.rentafen.njwu.activity.ac.WageSettingActivity
import com.rentafen.njwu.activity.ac.WageSettingDetailsActivity
import com.rentafen.njwu.entity.BasisModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.litepal.LitePal

class WageSettingTest : AppTest() {

    @Test
    fun savedWageClosesBothScreensAndReachesTheOverview() {
        val page = overview()
        click(page.findViewById(R.id.tv_setting_wage))
        val setting = next<WageSettingActivity>()
        click(setting.findViewById(R.id.ib_confirm))
        assertEquals("请输入月基本工资", toast())

        input(setting, R.id.et_month_wage, "5220")
        click(setting.findViewById(R.id.ib_confirm))
        val details = next<WageSettingDetailsActivity>()
        // The expected wages treat a month as 174 hours: 5220 / 174 = 30.00 an hour, and overtime
        // at 1.5, 2 and 3 times that gives 45.00, 60.00 and 90.00.
        assertEquals("30.00", text(details, R.id.et_hours_wage))
        assertEquals("45.00", text(details, R.id.tv_overtime_wage_150))
        assertEquals("60.00", text(details, R.id.tv_overtime_wage_200))
        assertEquals("90.00", text(details, R.id.tv_overtime_wage_300))
        clickText(details.findViewById(R.id.topBar), "确定")

        assertTrue(details.isFinishing && setting.isFinishing)
        assertEquals("30.00", LitePal.findLast(BasisModel::class.java).hoursWage)
        assertEquals("5220.00", text(page, R.id.tv_month_income))
    }

    @Test
    fun monthAndHourlyWageFollowEachOther() {
        val details = start(WageSettingDetailsActivity::class.java, Intent().putExtra("MONTH_WAGE", "5220"))
        input(details, R.id.et_hours_wage, "40")
        // Typing the hourly wage works the month wage out in reverse: 40 × 174 = 6960.00, and
        // triple time is 40 × 3 = 120.00.
        assertEquals("6960.00", text(details, R.id.et_month_wage))
        assertEquals("120.00", text(details, R.id.tv_overtime_wage_300))

        input(details, R.id.et_month_wage, "")
        // Emptying the month wage empties the hourly wage too, while the overtime fields show 0.00
        // rather than nothing.
        assertEquals("", text(details, R.id.et_hours_wage))
        assertEquals("0.00", text(details, R.id.tv_overtime_wage_150))
        clickText(details.findViewById(R.id.topBar), "确定")
        assertEquals("请输入月基本工资或小时工资", toast())
    }

    @Test
    fun decimalsOfTheMonthWageAreKeptAndATrailingDotDropped() {
        val setting = start(WageSettingActivity::class.java)
        input(setting, R.id.et_month_wage, "5220.5")
        click(setting.findViewById(R.id.ib_confirm))
        assertEquals("5220.5", next<WageSettingDetailsActivity>().intent.getStringExtra("MONTH_WAGE"))
        // A dot with no digits after it is dropped before the extra is sent.
        input(setting, R.id.et_month_wage, "5220.")
        click(setting.findViewById(R.id.ib_confirm))
        assertEquals("5220", next<WageSettingDetailsActivity>().intent.getStringExtra("MONTH_WAGE"))
    }
}
