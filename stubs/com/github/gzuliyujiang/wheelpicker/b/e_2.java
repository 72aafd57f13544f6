/*
 * Stand-in for the date formatter that the wheel picker's callers construct under this name (see
 * entity.DateEntity). It labels wheels; the stand-in's DatePickerDialog labels its own, so it holds nothing.
 */
package com.github.gzuliyujiang.wheelpicker.b;

public class e_2 {
}
