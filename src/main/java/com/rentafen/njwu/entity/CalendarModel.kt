package com.rentafen.njwu.entity

/**
 * A day of the calendar grid.
 */
class CalendarModel(
    val year: Int,
    /** 1-based */
    val month: Int,
    val day: Int,
    /** 0 = Sunday .. 6 = Saturday */
    val week: Int,
    /** 0 for the days of the shown month, -1 / 1 for those of the month before / after */
    val monthFlag: Int
) {
    /** the day's overtime records */
    var list: MutableList<OvertimeModel>? = ArrayList()
}
