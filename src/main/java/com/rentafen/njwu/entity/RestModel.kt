/*
 * A rest record that LitePal stores: a day, its month key, overtime and rest hours, and a note.
 */
package com.rentafen.njwu.entity

import org.litepal.crud.LitePalSupport

class RestModel : LitePalSupport() {
    var id: Long = 0
    /** the day, in ms */
    var date: Long = 0
    /** yyyy-MM */
    var yearMonth: String = ""
    var overtimeHours: String = ""
    var restHours: String = ""
    var note: String = ""
}
