package com.rentafen.njwu.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.rentafen.njwu.R
import com.rentafen.njwu.adapter.CommonListAdapter
import com.rentafen.njwu.popup.BasePopupWindow
import com.rentafen.njwu.databinding.PopupListBinding
import com.rentafen.njwu.entity.CommonModel
import com.rentafen.njwu.entity.ListItemDecoration

/**
 * Shows a dropdown list of CommonModel rows in a popup and reports which row was tapped. The
 * constructor fills the RecyclerView from listData, and refreshSelectedItem later flips select
 * flags on that same list and re-submits it. A tap is forwarded to the ItemClickListener and the
 * popup then dismisses itself. The width and background setters return this so they can be chained
 * before a showAsDropDown call.
 */
class CommonListPopupWindow(context: Context, private val listData: MutableList<CommonModel>) :
    BasePopupWindow<PopupListBinding>(context) {

    private var adapter: CommonListAdapter? = null
    private var mListener: ItemClickListener? = null

    init {
        initData()
    }

    /**
     * Called from init, so the binding's views must already be usable when the constructor runs.
     */
    private fun initData() {
        adapter = CommonListAdapter()
        mBinding.recyclerView.layoutManager = LinearLayoutManager(context)
        mBinding.recyclerView.addItemDecoration(
            ListItemDecoration(
                context
            )
        )
        mBinding.recyclerView.adapter = adapter
        // The listener is read at tap time, so setItemClickListener can be called after
        // construction; with none set a tap only dismisses.
        adapter?.setOnItemClickListener { adapter, view, position ->
            mListener?.onItemClick(this, adapter, view, position)
            dismiss()
        }
        adapter?.setList(listData)
    }

    override fun getLayoutId(): Int = R.layout.popup_list

    override fun getDarkViewId(): Int = mBinding.darkView.id

    override fun initView() {
        super.initView()
    }

    override fun initAnimStyle(context: Context) {
        super.initAnimStyle(context)
        setAnimStyleDown(context, mBinding.contentLayout)
    }

    /**
     * 设置默认选中项
     */
    fun refreshSelectedItem(selectId: Int) {
        // Marks just the rows whose id equals selectId, e.g. ids 1, 2, 3 with selectId 2 select
        // only row 2, and an unmatched id clears every row; the caller's own list objects are
        // changed, and an empty list is left alone.
        if (listData.isNotEmpty()) {
            for (item in listData) {
                item.select = item.id == selectId
            }
            adapter?.setList(listData)
        }
    }

    /**
     * 设置选中回调
     */
    fun setItemClickListener(mListener: ItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * 设置弹窗宽度
     */
    fun setViewWidth(viewWidth: Int): CommonListPopupWindow {
        // Replaces the content layout's params with new LinearLayout params, dropping any margins
        // or weights set earlier.
        mBinding.contentLayout.layoutParams = LinearLayout.LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        return this
    }

    /**
     * 设置背景样式
     *
     * @param resId 背景的资源文件
     */
    fun setPopupWindowBackground(resId: Int): CommonListPopupWindow {
        // A resId of 0 or less keeps the current background.
        if (resId > 0) {
            mBinding.contentLayout.setBackgroundResource(resId)
        }
        return this
    }

    override fun showAsDropDown(anchor: View) {
        // Reapplies the downward animation style before each show, in both overloads.
        setAnimStyleDown(context, mBinding.contentLayout)
        super.showAsDropDown(anchor)
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        setAnimStyleDown(context, mBinding.contentLayout)
        super.showAsDropDown(anchor, xoff, yoff)
    }

    interface ItemClickListener {
        /**
         * 条目点击回调
         */
        fun onItemClick(
            popup: CommonListPopupWindow,
            adapter: BaseQuickAdapter<*, *>,
            view: View?,
            position: Int
        )
    }
}
