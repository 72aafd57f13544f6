/*
 * Stand-in for the wheel picker's UnitDateFormatter (see entity.DateEntity). It labels wheels; the
 * stand-in's DatePickerDialog labels its own, so it holds nothing.
 */
package com.github.gzuliyujiang.wheelpicker.impl;

public class UnitDateFormatter {
}
