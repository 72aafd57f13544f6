package com.rentafen.njwu.util

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Arithmetic on amount text, e.g. "5220" or "30.00"; results have two decimals, rounded half up.
 */
object WageCalculator {

    fun add(a: String, b: String): String = format(BigDecimal(a).add(BigDecimal(b)))

    fun multiply(a: String, b: String): String = format(BigDecimal(a).multiply(BigDecimal(b)))

    /** e.g. multiple x hours x hourly wage */
    fun multiply(a: String, b: String, c: String): String =
        format(BigDecimal(a).multiply(BigDecimal(b)).multiply(BigDecimal(c)))

    /** "0.00" when b is zero */
    fun divide(a: String, b: String): String {
        val divisor = BigDecimal(b)
        if (divisor.signum() == 0) return format(BigDecimal.ZERO)
        return BigDecimal(a).divide(divisor, 2, RoundingMode.HALF_UP).toPlainString()
    }

    /** value x hundred with the given number of decimals, e.g. ("0.83", "100", 0) gives "83" */
    fun percentage(value: String, hundred: String, scale: Int): String =
        BigDecimal(value).multiply(BigDecimal(hundred)).setScale(scale, RoundingMode.HALF_UP).toPlainString()

    private fun format(value: BigDecimal): String = value.setScale(2, RoundingMode.HALF_UP).toPlainString()
}
