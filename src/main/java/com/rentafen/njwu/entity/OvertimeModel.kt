package com.rentafen.njwu.entity

import org.litepal.crud.LitePalSupport

class OvertimeModel : LitePalSupport() {
    var id: Long = 0
    /** the day, in ms */
    var date: Long = 0
    /** yyyy-MM */
    var yearMonth: String = ""
    var overtimeHours: String = ""
    /** the wage multiple: 1, 1.5, 2 or 3 */
    var multiple: String = ""
    var note: String = ""
}
