/*
 * Opens a media picker from buttons with different selection settings and shows the outcome in a
 * tip and an image view. Every launch goes through one launcher, and its callback branches on the
 * request code set on the parameter, so the code chosen at launch decides how the result is shown.
 * The vip buttons store a type in pendingType and call requestFunc; onLazyLoad later launches the
 * picker for that type and clears it.
 */
package com.rentafen.njwu.fragment

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import com.bumptech.glide.Glide
import com.zendarel.media.picker.model.MediaPickerParameter
import com.zendarel.media.picker.result.MediaPickerResult
import com.zendarel.media.picker.result.contract.MediaPickerContract
import com.rentafen.njwu.R
import com.rentafen.njwu.ad.AdFragment
import com.rentafen.njwu.util.LogUtil
import com.rentafen.njwu.util.ext.singleClick
import kotlinx.android.synthetic.main.fragment_test.*

class TestFragment : AdFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_test
    }

    // Registered in onAttach so the launcher exists before any click handler or onLazyLoad can
    // call launch.
    private lateinit var pickerMedia: ActivityResultLauncher<MediaPickerParameter>

    override fun initView() {
        topBar.setTitle(R.string.app_name)
        // Each picker button sets its own requestCode (1 to 4), which is the only thing the result
        // callback in onAttach uses to tell them apart.
        btn_picker1.singleClick(200L) {
            pickerMedia.launch(
                MediaPickerParameter()
                    .requestCode(1)
            )
        }
        btn_picker2.singleClick(200L) {
            pickerMedia.launch(
                MediaPickerParameter().max(9)
                    .requestCode(2)
            )
        }
        btn_picker3.singleClick(200L) {
            pickerMedia.launch(
                MediaPickerParameter().video()
                    .min(2).max(9)
                    .requestCode(3)
            )
        }
        // Only the audio request sets spanCount; the others keep the parameter's default.
        btn_picker4.singleClick(200L) {
            pickerMedia.launch(
                MediaPickerParameter().audio().min(2).max(9)
                    .spanCount(1)
                    .requestCode(4)
            )
        }
        btn_vip1.singleClick(200L) {
            // pendingType tells onLazyLoad which picker to open.
            pendingType = 1
            requestFunc()
        }
        btn_vip2.singleClick(200L) {
            pendingType = 2
            requestFunc("Edit")
        }
        btn_vip3.singleClick(200L) {
            pendingType = 3
            requestFunc("5")
        }
    }

    // Picker request to launch in onLazyLoad; -1 when none is pending.
    private var pendingType = -1

    override fun onAttach(context: Context) {
        super.onAttach(context)
        pickerMedia = registerForActivityResult(MediaPickerContract()) { result: MediaPickerResult ->
            if (!result.isPicker) return@registerForActivityResult
            // Only codes 1 and 2 load an image into ivTestImage; codes 3 and 4 only report a
            // count, and any other code is ignored because the when has no else.
            when (result.requestCode) {
                1 -> {
                    showTip(topBar, result.firstPath)
                    Glide.with(this).load(result.firstPath).into(ivTestImage)
                }
                2 -> {
                    showTip(topBar, "选择了${result.size()}张图片")
                    // Shows the last selected item: with 3 picks, size() is 3 and index 2 is
                    // loaded.
                    Glide.with(this).load(result.data[result.size() - 1].path).into(ivTestImage)
                }
                3 -> showTip(topBar, "选择了${result.size()}个视频")
                4 -> showTip(topBar, "选择了${result.size()}个音频")
            }
        }
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        // Posting onto topBar runs the launch from the view's message queue after onLazyLoad
        // returns, not inside it.
        topBar.post {
            when (pendingType) {
                -1 -> return@post
                1 -> {
                    pickerMedia.launch(MediaPickerParameter().requestCode(1))
                }
                2 -> {
                    pickerMedia.launch(
                        MediaPickerParameter().max(9)
                            .requestCode(2)
                    )
                    LogUtil.log("Edit")
                }
                // Type 3 reuses btn_picker3's video parameters and request code, so its result
                // shows the video count.
                3 -> {
                    pickerMedia.launch(
                        MediaPickerParameter().video()
                            .min(2).max(9)
                            .requestCode(3)
                    )
                }
            }
            // Resetting pendingType keeps a later onLazyLoad from launching the picker again.
            pendingType = -1
        }
    }

}
