package com.rentafen.njwu.entity

import org.litepal.crud.LitePalSupport

/**
 * The wage setting: the month wage and the hourly wage worked out from it.
 */
class BasisModel : LitePalSupport() {
    var id: Long = 0
    var monthWage: String = ""
    var hoursWage: String = ""
}
