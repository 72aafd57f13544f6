/*
 * Binds each CommonModel row of the item_common_list layout by writing the item's title into its
 * tvItem text view, with mode set to 0 when the adapter is built.
 */
package com.rentafen.njwu.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rentafen.njwu.R
import com.rentafen.njwu.entity.CommonModel

class CommonListAdapter : BaseListAdapter<CommonModel, BaseViewHolder>(R.layout.item_common_list) {

    init {
        mode = 0
    }

    override fun convert(holder: BaseViewHolder, item: CommonModel) {
        val tv_name = holder.getView<TextView>(R.id.tvItem)
        tv_name.text = item.title
    }

}
