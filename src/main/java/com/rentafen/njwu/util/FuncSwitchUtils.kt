package com.rentafen.njwu.util

import com.blankj.utilcode.util.SPUtils

object FuncSwitchUtils {

    /** Records that the function [key] was used. */
    fun finishFunc(key: String) {
        SPUtils.getInstance().put(key, true)
    }
}
