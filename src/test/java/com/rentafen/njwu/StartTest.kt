/*
 * Checks the launcher activity's first screen: the three tab labels, the overtime page opening on
 * the current month, and tabs that switch the pager without starting another activity.
 */
package com.rentafen.njwu

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.rentafen.njwu.fragment.OvertimeFragment
import com.rentafen.njwu.fragment.RecordRestFragment
import com.rentafen.njwu.view.MonthTitleView
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    @Test
    fun launcherShowsTheThreeTabsAndThisMonthsOvertimePage() {
        val main = launch() as FragmentActivity
        assertEquals("加班", text(main, R.id.tab_overtime))
        assertEquals("调休", text(main, R.id.tab_rest))
        assertEquals("小时工", text(main, R.id.tab_hourly_work))
        val overtimePage = main.fragment<OvertimeFragment>()
        // The title holds the month as yyyy-MM, formatted here in the default locale and time
        // zone.
        assertEquals(SimpleDateFormat("yyyy-MM").format(Date()), overtimePage.requireView().findViewById<MonthTitleView>(R.id.title_view).time)

        click(main.findViewById(R.id.tab_rest))

        // The rest tab is pager page 1; selecting it marks the tab selected and resumes its
        // fragment.
        assertEquals(1, main.findViewById<ViewPager>(R.id.pager).currentItem)
        assertTrue(main.findViewById<View>(R.id.tab_rest).isSelected)
        assertTrue(main.fragment<RecordRestFragment>().isResumed)
        click(main.findViewById(R.id.tab_hourly_work))
        // showing a tab opens no record screen by itself
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
