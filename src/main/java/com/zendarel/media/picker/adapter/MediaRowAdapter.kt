/*
 * Binds one list row per MediaModel, showing the cover, the name and an info line, with the same
 * selection rules as the grid adapter but a single oval number badge. Selection lives in the
 * inherited selectedList. With needPreview, tapping the whole row opens the preview and selection
 * moves to the oval or the check mask; otherwise the row tap selects. Removing a selected item
 * redraws the rows after it so their numbers drop by one, and parameter.max caps the count, with a
 * max of 1 replacing the earlier choice.
 */
package com.zendarel.media.picker.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zendarel.media.picker.R
import com.zendarel.media.picker.model.MediaModel
import com.zendarel.media.picker.model.MediaPickerParameter
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MediaRowAdapter(parameter: MediaPickerParameter, listener: PickerListener) :
    BaseMediaAdapter(parameter, listener, R.layout.media_picker_item_row) {
    /**
     * One formatter serves the adapter on every bind; the pattern gives a four-digit year, then
     * month and day, separated by dots.
     */
    private val dateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)

    override fun convert(holder: BaseViewHolder, item: MediaModel) {
        val ivCover = holder.getView<QMUIRadiusImageView2>(R.id.mediaPicker_cover)
        // Type 3 covers get no loaded image and are tinted only when audioIconColorRes is not
        // colorPrimary; other types clear any tint and load item.path.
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

        holder.setText(R.id.mediaPicker_name, item.name)
        val sb = StringBuffer()
        // An item with width 1920 and height 1080 gives "1920x1080", two tabs, the date, two tabs,
        // then sizeTransform; types 2 and 3 start with durationTransform instead.
        if (item.type == 2 || item.type == 3) {
            sb.append(item.durationTransform).append("\t\t")
        } else {
            sb.append(item.width).append("x")
                .append(item.height).append("\t\t")
        }
        // The Date(long) constructor reads lastModified as milliseconds since the epoch.
        sb.append(dateFormat.format(Date(item.lastModified))).append("\t\t")
            .append(item.sizeTransform)
        holder.setText(R.id.mediaPicker_info, sb.toString())
        val rlRoot: ViewGroup = holder.getView<ConstraintLayout>(R.id.mediaPicker_item)
        val ivCheck = holder.getView<CheckBox>(R.id.mediaPicker_check)
        val ivCheckMask = holder.getView<View>(R.id.mediaPicker_check_mask)
        val tvNumOval = holder.getView<TextView>(R.id.mediaPicker_num_oval)
        val ivAudioOperation = holder.getView<ImageView>(R.id.mediaPicker_audio_op)

        // isLight is the same for every row, so these light-style settings need no reset when a
        // row is rebound.
        if (parameter.isLight) {
            holder.setTextColor(R.id.mediaPicker_name, Color.WHITE)
            ivCheck.buttonTintList = ColorStateList.valueOf(Color.WHITE)
            tvNumOval.setBackgroundResource(R.drawable.media_picker_bg_check_num_oval)
        }
        // Optional widgets are hidden first because holders are recycled, and the mode branches
        // re-enable what they need.
        ivCheck.visibility = View.GONE
        ivCheckMask.visibility = View.GONE
        ivCheck.isChecked = selectedList.contains(item)
        tvNumOval.visibility = View.GONE
        ivAudioOperation.visibility = View.GONE
        val index = selectedList.indexOf(item)
        // indexOf uses MediaModel.equals; the oval shows the one-based selection order, or empty
        // when the item is not selected.
        tvNumOval.text = if (index < 0) "" else (index + 1).toString()

        /* 音频处理 */
        if (item.type == 3) {
            ivAudioOperation.visibility = View.VISIBLE
            // Compared with playingIndex, whose setter redraws the old and new rows, to switch
            // between the pause and play icons.
            if (playingIndex == this.getItemPosition(item)) {
                ivAudioOperation.setImageResource(R.drawable.media_picker_pause)
            } else {
                ivAudioOperation.setImageResource(R.drawable.media_picker_play)
            }
        }
        /*图片预览模式*/
        if (parameter.needPreview) {
            // In preview mode the whole row opens the preview, so the oval or the check mask takes
            // the selection tap.
            rlRoot.setOnClickListener {
                listener.onPreview(ivCover, item)
            }
            if (parameter.showNum) {
                tvNumOval.visibility = View.VISIBLE
                tvNumOval.setOnClickListener {
                    //选中逻辑业务处理
                    if (selectedList.contains(item)) {
                        // Removing shifts later selections down: with [A, B, C] selected, tapping
                        // A leaves [B, C], and both rows are redrawn showing 1 and 2.
                        val indexSelect = selectedList.indexOf(item)
                        selectedList.removeAt(indexSelect)
                        for (i in indexSelect until selectedList.size) {
                            notifyItemChanged(this.getItemPosition(selectedList[i]))
                        }
                        tvNumOval.text = ""
                    } else {
                        // Appending below the limit changes no other row, so only this oval is
                        // updated.
                        if (selectedList.size < parameter.max) {
                            selectedList.add(item)
                            tvNumOval.text = selectedList.size.toString()
                        } else {
                            //单选
                            if (parameter.max == 1) {
                                // With a max of 1 and a full list, the tap swaps the selection:
                                // selectedList[0] is read before clear, and its row is redrawn to
                                // drop the old mark.
                                val previousIndex = this.getItemPosition(selectedList[0])
                                selectedList.clear()
                                selectedList.add(item)
                                notifyItemChanged(previousIndex)
                                tvNumOval.text = selectedList.size.toString()
                            } else {
                                // Any other full list refuses the tap and reports it to the
                                // listener.
                                listener.onMaxReached()
                            }
                        }
                    }
                }
            } else {
                /*图片预览模式*/
                ivCheck.visibility = View.VISIBLE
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
                // In normal mode with showNum, the oval is shown on every row, empty for items
                // that are not selected.
                tvNumOval.visibility = View.VISIBLE
            } else {
                ivCheck.visibility = View.VISIBLE
            }
            // Set again on each bind, so the click acts on the item now bound to this recycled
            // row.
            rlRoot.setOnClickListener {
                if (selectedList.contains(item)) {
                    val indexSelect = selectedList.indexOf(item)
                    selectedList.removeAt(indexSelect)
                    for (i in indexSelect until selectedList.size) {
                        notifyItemChanged(this.getItemPosition(selectedList[i]))
                    }
                    ivCheck.isChecked = false
                    tvNumOval.text = ""
                } else {
                    //用户还可选择的数量 大于0
                    if (selectedList.size < parameter.max) {
                        selectedList.add(item)
                        ivCheck.isChecked = true
                        // After appending, the list size equals this item's one-based position in
                        // the selection.
                        tvNumOval.text = selectedList.size.toString()
                    } else {
                        //单选
                        if (parameter.max == 1) {
                            val previousIndex = this.getItemPosition(selectedList[0])
                            selectedList.clear()
                            selectedList.add(item)
                            notifyItemChanged(previousIndex)
                            ivCheck.isChecked = true
                            tvNumOval.text = selectedList.size.toString()
                        } else {
                            listener.onMaxReached()
                        }
                    }
                }
            }
        }
    }

}
