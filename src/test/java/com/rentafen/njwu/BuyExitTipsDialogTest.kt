/*
 * Checks that the dialog's buy image and close text each call their own listener method once, in
 * click order, and dismiss the dialog.
 */
package com.rentafen.njwu

import com.rentafen.njwu.dialog.BuyExitTipsDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class BuyExitTipsDialogTest : AppTest() {

    @Test
    fun eachButtonCallsTheListenerAndDismisses() {
        val activity = launch()
        val calls = ArrayList<String>()
        val listener = object : BuyExitTipsDialog.VipTipListener {
            override fun doBuy() {
                calls.add("buy")
            }

            override fun doClose() {
                calls.add("close")
            }
        }
        BuyExitTipsDialog.showVipDialog(activity, listener)
        val buy = ShadowDialog.getLatestDialog()
        click(buy.findViewById(R.id.ivBuy))
        assertFalse(buy.isShowing)

        // A fresh dialog is shown for the second button, because the first click left the first
        // dialog dismissed.
        BuyExitTipsDialog.showVipDialog(activity, listener)
        val close = ShadowDialog.getLatestDialog()
        click(close.findViewById(R.id.tvClose))
        assertFalse(close.isShowing)
        // The exact list also shows that no button calls both methods.
        assertEquals(listOf("buy", "close"), calls)
    }
}
