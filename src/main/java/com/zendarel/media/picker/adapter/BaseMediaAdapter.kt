/*
 * Keeps the selection and playback state shared by the picker's list adapters. selectedList starts
 * with parameter.pickerData in that order, subclasses change it from their click handlers, and
 * selectedData returns that same list object rather than a copy.
 */
package com.zendarel.media.picker.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zendarel.media.picker.model.MediaModel
import com.zendarel.media.picker.model.MediaPickerParameter

abstract class BaseMediaAdapter(
    protected val parameter: MediaPickerParameter,
    protected val listener: PickerListener,
    idRes: Int
) : BaseQuickAdapter<MediaModel, BaseViewHolder>(idRes), LoadMoreModule {

    //已选中的多媒体集合
    protected val selectedList = arrayListOf<MediaModel>()

    /**
     * 正在播放的多媒体位置
     */
    var playingIndex = -1
        set(value) {
            // Going from 2 to 5 redraws rows 2 and 5, so the old row goes back to play and the new
            // row shows pause; setting the same value redraws nothing.
            if (value == field) {
                return
            }
            val before = field
            field = value
            notifyItemChanged(before)
            notifyItemChanged(field)
        }

    init {
        selectedList.addAll(parameter.pickerData)
    }

    val selectedData: ArrayList<MediaModel>
        get() = selectedList

    val selectedCount: Int
        get() = selectedList.size
}
