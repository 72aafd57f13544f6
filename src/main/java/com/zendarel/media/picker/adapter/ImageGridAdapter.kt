/*
 * Binds one grid cell per MediaModel and runs tap-to-select against the inherited selectedList.
 * Each bind first hides the check box, mask, number badges and play control, then needPreview and
 * showNum decide what to show and which view takes the selection tap. With needPreview, a cover
 * tap goes to listener.onPreview and selection moves to the oval or the check mask; without it,
 * the cover tap itself selects. Numbers are a cell's index in selectedList plus one, and
 * parameter.max caps the count, with a max of 1 turning a further tap into a replacement.
 */
package com.zendarel.media.picker.adapter

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zendarel.media.picker.R
import com.zendarel.media.picker.model.MediaModel
import com.zendarel.media.picker.model.MediaPickerParameter
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2

class ImageGridAdapter(parameter: MediaPickerParameter, listener: PickerListener) :
    BaseMediaAdapter(parameter, listener, R.layout.media_picker_item) {

    override fun convert(helper: BaseViewHolder, item: MediaModel) {
        // The position is looked up once per bind and compared with playingIndex below to pick the
        // pause or play icon.
        val position = this.getItemPosition(item)
        val ivCover = helper.getView<QMUIRadiusImageView2>(R.id.mediaPicker_cover)

        // Type 3 items get no loaded image: their cover is only tinted, and only when
        // audioIconColorRes differs from colorPrimary.
        if (item.type == 3) {
            // Rows are recycled: an image loaded for an earlier item is cleared.
            Glide.with(context).clear(ivCover)
            if (parameter.audioIconColorRes != R.color.colorPrimary) {
                ivCover.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        parameter.audioIconColorRes
                    )
                )
            }
        } else {
            ivCover.clearColorFilter()
            Glide.with(context).load(item.path)
                .into(ivCover)
        }
        // Types 2 and 3 show durationTransform; other types get empty text, so a recycled cell
        // does not keep an old duration.
        if (item.type == 2 || item.type == 3) {
            helper.setText(R.id.mediaPicker_duration, item.durationTransform)
        } else {
            helper.setText(R.id.mediaPicker_duration, "")
        }
        val ivCheck = helper.getView<CheckBox>(R.id.mediaPicker_check)
        val ivCheckMask = helper.getView<View>(R.id.mediaPicker_check_mask)
        val tvNum = helper.getView<TextView>(R.id.mediaPicker_num)
        val tvNumOval = helper.getView<TextView>(R.id.mediaPicker_num_oval)
        val ivAudioOperation = helper.getView<ImageView>(R.id.mediaPicker_audio_op)

        // Every optional widget is hidden first because holders are reused, and the branches below
        // turn on only what the current mode needs.
        ivCheck.visibility = View.GONE
        ivCheckMask.visibility = View.GONE
        ivCheck.isChecked = selectedList.contains(item)
        tvNum.visibility = View.GONE
        tvNumOval.visibility = View.GONE
        ivAudioOperation.visibility = View.GONE
        // contains and indexOf compare with MediaModel.equals, and the badge shows the one-based
        // selection order: the third selected item reads 3, and an unselected one reads empty.
        val index = selectedList.indexOf(item)
        tvNum.text = if (index < 0) "" else (index + 1).toString()
        tvNumOval.text = if (index < 0) "" else (index + 1).toString()
        // The cast requires the layout to give mediaPicker_num a GradientDrawable background, or a
        // ClassCastException is thrown; the stroke is 1 dp in numBorderColorRes.
        val bgSelect = tvNum.background as GradientDrawable
        bgSelect.setStroke(
            QMUIDisplayHelper.dp2px(
                context,
                1
            ), ContextCompat.getColor(context, parameter.numBorderColorRes)
        )
        tvNum.background = bgSelect

        /* 音频处理 */
        if (item.type == 3) {
            ivAudioOperation.visibility = View.VISIBLE
            if (playingIndex == position) {
                ivAudioOperation.setImageResource(R.drawable.media_picker_pause)
            } else {
                ivAudioOperation.setImageResource(R.drawable.media_picker_play)
            }
        }
        /*图片预览模式*/
        if (parameter.needPreview) {
            // In preview mode, tapping the cover opens the preview instead of selecting.
            ivCover.setOnClickListener {
                listener.onPreview(ivCover, item)
            }
            if (parameter.showNum) {
                tvNumOval.visibility = View.VISIBLE
                tvNumOval.setOnClickListener {
                    //选中逻辑业务处理
                    if (selectedList.contains(item)) {
                        // Removing shifts later items down by one, so each of their cells is
                        // redrawn with its new number: with [A, B, C] selected, tapping B leaves
                        // [A, C], and C's cell is rebound as 2.
                        val indexSelect = selectedList.indexOf(item)
                        selectedList.removeAt(indexSelect)
                        for (i in indexSelect until selectedList.size) {
                            notifyItemChanged(this.getItemPosition(selectedList[i]))
                        }
                        tvNumOval.text = ""
                    } else {
                        // Below the limit the item is appended and only this cell's number is set,
                        // since appending changes no other cell's number.
                        if (selectedList.size < parameter.max) {
                            selectedList.add(item)
                            tvNumOval.text = selectedList.size.toString()
                        } else {
                            //单选
                            if (parameter.max == 1) {
                                // At the limit with a max of 1, the tap replaces the single
                                // selection. The old item's position is read before clear, then
                                // its cell is redrawn unselected.
                                val previousIndex = this.getItemPosition(selectedList[0])
                                selectedList.clear()
                                selectedList.add(item)
                                notifyItemChanged(previousIndex)
                                tvNumOval.text = selectedList.size.toString()
                            } else {
                                // With any other max, including zero or less, a full list rejects
                                // the tap and only reports it to the listener.
                                listener.onMaxReached()
                            }
                        }
                    }
                }
            } else {
                /*图片预览模式*/
                ivCheck.visibility = View.VISIBLE
                // The mask takes the selection tap here because the cover's click is used by the
                // preview.
                ivCheckMask.visibility = View.VISIBLE
                ivCheckMask.setOnClickListener {
                    //选中逻辑业务处理
                    if (selectedList.contains(item)) {
                        val indexSelect = selectedList.indexOf(item)
                        selectedList.removeAt(indexSelect)
                        for (i in indexSelect until selectedList.size) {
                            notifyItemChanged(this.getItemPosition(selectedList[i]))
                        }
                        ivCheck.isChecked = false
                    } else {
                        if (selectedList.size < parameter.max) {
                            selectedList.add(item)
                            ivCheck.isChecked = true
                        } else {
                            //单选
                            if (parameter.max == 1) {
                                val previousIndex = this.getItemPosition(selectedList[0])
                                selectedList.clear()
                                selectedList.add(item)
                                notifyItemChanged(previousIndex)
                                ivCheck.isChecked = true
                            } else {
                                listener.onMaxReached()
                            }
                        }
                    }
                }
            }
        } else {
            /*普通模式*/
            if (parameter.showNum) {
                // Without preview, the square number shows only on selected cells; with showNum
                // off, the check box is always visible instead.
                if (selectedList.contains(item)) {
                    tvNum.visibility = View.VISIBLE
                } else {
                    tvNum.visibility = View.GONE
                }
            } else {
                ivCheck.visibility = View.VISIBLE
            }
            // The listener is set on every bind, so it acts on the item currently bound to this
            // recycled holder.
            ivCover.setOnClickListener {
                if (selectedList.contains(item)) {
                    val indexSelect = selectedList.indexOf(item)
                    selectedList.removeAt(indexSelect)
                    for (i in indexSelect until selectedList.size) {
                        notifyItemChanged(this.getItemPosition(selectedList[i]))
                    }
                    ivCheck.isChecked = false
                    tvNum.visibility = View.GONE
                } else {
                    //用户还可选择的数量 大于0
                    if (selectedList.size < parameter.max) {
                        selectedList.add(item)
                        ivCheck.isChecked = true
                        // After appending, selectedList.size is this item's one-based order.
                        tvNum.text = selectedList.size.toString()
                        //显示数字样式
                        if (parameter.showNum) {
                            tvNum.visibility = View.VISIBLE
                        }
                    } else {
                        //单选
                        if (parameter.max == 1) {
                            val previousIndex = this.getItemPosition(selectedList[0])
                            selectedList.clear()
                            selectedList.add(item)
                            notifyItemChanged(previousIndex)
                            ivCheck.isChecked = true
                            tvNum.text = selectedList.size.toString()
                            //显示数字样式
                            if (parameter.showNum) {
                                tvNum.visibility = View.VISIBLE
                            }
                        } else {
                            listener.onMaxReached()
                        }
                    }
                }
            }
        }
    }
}
