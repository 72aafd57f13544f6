package com.rentafen.njwu.ad

import android.view.View
import android.widget.Toast
import com.rentafen.njwu.base.BaseFragment

/**
 * Base of the pages of another version (RecordOvertimeFragment, TestFragment).
 */
abstract class AdFragment : BaseFragment() {

    /** Shows [text] to the user. */
    fun showTip(view: View, text: String) {
        Toast.makeText(view.context, text, Toast.LENGTH_LONG).show()
    }
}
