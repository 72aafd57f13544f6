package com.rentafen.njwu.util

import com.rentafen.njwu.entity.CalendarModel
import java.util.Calendar

class CalendarRepo private constructor() {

    /**
     * The days of [month] (1-based) of [year] in whole weeks from Sunday; the days of the months
     * before and after that fill the first and last week are flagged -1 and 1.
     */
    fun getCalendarList(year: Int, month: Int): MutableList<CalendarModel> {
        val list = ArrayList<CalendarModel>()
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month - 1, 1)
        // back to the Sunday of the first week
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar[Calendar.DAY_OF_WEEK])
        while (true) {
            val dayYear = calendar[Calendar.YEAR]
            val dayMonth = calendar[Calendar.MONTH] + 1
            val flag = (dayYear * 12 + dayMonth).compareTo(year * 12 + month)
            if (flag > 0 && calendar[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY) break
            list.add(CalendarModel(dayYear, dayMonth, calendar[Calendar.DAY_OF_MONTH], calendar[Calendar.DAY_OF_WEEK] - 1, flag))
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        return list
    }

    companion object {
        private val instance = CalendarRepo()

        fun getInstance(): CalendarRepo = instance
    }
}
