/*
 * Stand-in for the wheel picker's DateMode (see entity.DateEntity).
 */
package com.github.gzuliyujiang.wheelpicker.annotation;

public @interface DateMode {
    int YEAR_MONTH_DAY = 0;
}
