/*
 * Records or edits one rest (time-off) entry and stores it as a RestModel through LitePal. The
 * entry holds a date, an overtime amount picked from a grid, typed rest hours and a note. A
 * nonzero ID extra from start puts the screen in edit mode: loadRecord fills the fields from the
 * stored row and shows the delete button. The date is kept only as yyyy-MM-dd text in tv_date,
 * which the picker parses and saveRecord turns back into millis. A successful save, update or
 * delete posts RefreshRestRecordEvent and closes the screen.
 */
package com.rentafen.njwu.activity.ac

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.annotation.DateMode
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelpicker.impl.UnitDateFormatter
import com.rentafen.njwu.R
import com.rentafen.njwu.base.BaseActivity
import com.rentafen.njwu.entity.RefreshRestRecordEvent
import com.rentafen.njwu.entity.RestModel
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import me.dkzwm.widget.fet.MaskNumberEditText
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

@Suppress("DEPRECATION")
class RecordRestActivity : BaseActivity() {
    /**
     * ID of the row being edited. 0, the default when no extra is passed, means a new record.
     */
    private var recordId: Long = 0
    /**
     * Only assigned in loadRecord when editing. saveRecord builds its own new RestModel instead of
     * reusing this one.
     */
    private lateinit var restModel: RestModel
    private lateinit var listAdapter: BaseQuickAdapter<Double, BaseViewHolder>
    /**
     * Position of the chosen overtime option in overtimeOptions, or -1 when none is chosen.
     * saveRecord refuses to save while it is -1.
     */
    private var selectedIndex = -1
    private val overtimeOptions = mutableListOf<Double>()

    companion object {
        // A null context is ignored. The id goes in the "ID" extra that init reads back.
        fun start(context: Context?, id: Long) {
            context ?: return
            context.startActivity<RecordRestActivity>(
                "ID" to id
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_record_rest
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("记调休")
        topBar.addLeftImageButton(
            R.drawable.ic_back,
            0
        ).setOnClickListener {
            finish()
        }
        // Read before the right button is added, so it says save for an existing record and
        // confirm for a new one.
        recordId = intent.getLongExtra("ID", 0L)
        topBar.addRightTextButton(
            if (recordId > 0) {
                "保存"
            } else {
                "确定"
            },
            1
        ).setOnClickListener {
            saveRecord()
        }
        // setupOvertimeList must run before loadRecord, because loadRecord searches
        // overtimeOptions and notifies listAdapter.
        bindListeners()
        setupOvertimeList()
        loadRecord()
    }

    private fun setupOvertimeList() {
        // 构建 0.5 - 24 的列表，步长 0.5
        var hours = 0.5
        // 48 steps of 0.5 starting at 0.5 give 0.5, 1.0, ... 24.0. Double.toString shows whole
        // values as "1.0", and that same text is what gets stored as overtimeHours.
        repeat(48) {
            overtimeOptions.add(hours)
            hours += 0.5
        }

        // 初始化列表适配器
        listAdapter = object : BaseQuickAdapter<Double, BaseViewHolder>(
            R.layout.item_overtime,
            overtimeOptions
        ) {
            override fun convert(holder: BaseViewHolder, item: Double) {
                holder.setText(R.id.btn_item, item.toString())
                // Only the row whose position equals selectedIndex is drawn highlighted. Every
                // other row is reset to the default look, so a recycled view never keeps an old
                // highlight.
                if (selectedIndex == holder.adapterPosition) {
                    holder.setBackgroundResource(R.id.btn_item, R.drawable.selector_item_selected)
                    holder.setTextColor(R.id.btn_item, Color.WHITE)
                } else {
                    holder.setBackgroundResource(R.id.btn_item, R.drawable.selector_item_default)
                    holder.setTextColor(R.id.btn_item, ColorUtils.getColor(R.color.black60))
                }
            }
        }

        listAdapter.setOnItemClickListener { _, _, position ->
            onOvertimeSelected(position)
        }

        // 初始设置列表
        findViewById<RecyclerView>(R.id.recycler_view).adapter = listAdapter
        // Six columns lay the 48 options out in eight rows.
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(mContext, 6)
        findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)
    }

    @SuppressLint("SetTextI18n")
    /**
     * 处理选择的加班时长事件。
     * 当用户选择一个加班时长项时，此方法更新选中的时长指示器和相应的文本字段。
     *
     * @param position 选中的时长在列表中的索引。
     */
    private fun onOvertimeSelected(position: Int) {
        selectedIndex = position
        // A full refresh also redraws the previously highlighted item in the default style.
        listAdapter.notifyDataSetChanged() // 更新列表显示以反映新的选中项
        findViewById<TextView>(R.id.tv_select_overtime).text =
            overtimeOptions[selectedIndex].toString()
        // The rest hours field is prefilled with the same value as the chosen overtime, and the
        // user can still edit it.
        findViewById<MaskNumberEditText>(R.id.et_rest_hours).setText(overtimeOptions[selectedIndex].toString())
    }

    @SuppressLint("SetTextI18n")
    private fun loadRecord() {
        if (recordId > 0) {
            restModel = LitePal.find(RestModel::class.java, recordId)
            findViewById<TextView>(R.id.tv_date).text =
                TimeUtils.millis2String(restModel.date, "yyyy-MM-dd")
            findViewById<TextView>(R.id.tv_select_overtime).text = restModel.overtimeHours
            var i = 0
            for (it in overtimeOptions) {
                i++
                if (it == restModel.overtimeHours.toDouble()) {
                    selectedIndex = i - 1
                    break
                }
            }
            listAdapter.notifyDataSetChanged()
            findViewById<MaskNumberEditText>(R.id.et_rest_hours).setText(restModel.restHours)
            findViewById<EditText>(R.id.et_note).setText(restModel.note)

            // The delete button is shown only for an existing record, so showDeleteDialog always
            // works on a real recordId.
            findViewById<ImageButton>(R.id.iv_delete).visibility = View.VISIBLE
        } else {
            // A new record defaults to today's date.
            findViewById<TextView>(R.id.tv_date).text =
                TimeUtils.millis2String(DateEntity.today().toTimeInMillis(), "yyyy-MM-dd")
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindListeners() {
        findViewById<TextView>(R.id.tv_date_text).setOnClickListener {
            showDatePicker()
        }
        findViewById<ImageButton>(R.id.iv_delete).setOnClickListener {
            showDeleteDialog()
        }
    }

    private fun showDatePicker() {
        val picker = DatePicker(this)
        val wheelLayout = picker.wheelLayout
        wheelLayout.setDateMode(DateMode.YEAR_MONTH_DAY)
        wheelLayout.setDateFormatter(UnitDateFormatter())
        wheelLayout.setRange(
            DateEntity.target(2019, 1, 1),
            DateEntity.yearOnFuture(2)
        )
        // Parses the tv_date text back into year, month and day. This relies on the text always
        // being in yyyy-MM-dd form, as written by loadRecord and onDateSelected.
        val dateStr = findViewById<TextView>(R.id.tv_date).text.toString()
        wheelLayout.setDefaultValue(
            DateEntity.target(
                dateStr.split("-")[0].toInt(),
                dateStr.split("-")[1].toInt(),
                dateStr.split("-")[2].toInt()
            )
        )
        picker.setOnDatePickedListener { year, month, day ->
            onDateSelected(year, month, day)
        }
        picker.wheelLayout.setResetWhenLinkage(false)
        picker.show()
    }

    @SuppressLint("SetTextI18n")
    private fun onDateSelected(year: Int, month: Int, day: Int) {
        // Zero-pads to keep the yyyy-MM-dd form: month 3 becomes "03" and month 12 stays "12".
        // saveRecord's substring and string2Millis depend on that form.
        val monthStr = if (month > 9) {
            month.toString()
        } else {
            "0$month"
        }
        val dayStr = if (day > 9) {
            day.toString()
        } else {
            "0$day"
        }
        findViewById<TextView>(R.id.tv_date).text = "$year-$monthStr-$dayStr"
    }

    private fun showDeleteDialog() {
        QMUIDialog.MessageDialogBuilder(mActivity).apply {
            setTitle("确定要删除吗？")
            addAction("取消") { dialog, index ->
                dialog.dismiss()
            }
            addAction("确认") { dialog, index ->
                LitePal.delete(RestModel::class.java, recordId)
                ToastUtils.showLong("删除成功")
                EventBus.getDefault().post(RefreshRestRecordEvent())
                dialog.dismiss()
                finish()
            }
            show()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun saveRecord() {
        // Rest hours are checked before the overtime selection, so an empty field is reported
        // first.
        if (findViewById<EditText>(R.id.et_rest_hours).text.toString() == "") {
            ToastUtils.showLong("请输入调休时长")
            return
        }
        if (selectedIndex == -1) {
            ToastUtils.showLong("请选择加班时长")
            return
        }
        val restModel = RestModel()
        restModel.date = TimeUtils.string2Millis(
            findViewById<TextView>(R.id.tv_date).text.toString(),
            "yyyy-MM-dd"
        )
        // The first seven characters of the yyyy-MM-dd text give the yyyy-MM month key.
        restModel.yearMonth = findViewById<TextView>(R.id.tv_date).text.subSequence(0, 7).toString()
        restModel.overtimeHours = overtimeOptions[selectedIndex].toString()
        // 去掉输入中的逗号和末尾的小数点
        var restHours = findViewById<MaskNumberEditText>(R.id.et_rest_hours).text.toString()
            .replace(",", "")
        // Removes a dangling decimal point left by the input mask, so after comma removal "1,200."
        // becomes "1200".
        if (restHours.endsWith(".")) {
            restHours = restHours.replace(".", "")
        }
        restModel.restHours = restHours
        restModel.note = findViewById<EditText>(R.id.et_note).text.toString()
        if (recordId > 0) {
            try {
                // In edit mode, the freshly built model's fields are written into the row with
                // this id. A thrown exception is reported as a failure, and the screen stays open
                // so the user can retry.
                restModel.update(recordId)
                ToastUtils.showLong("保存成功")
                EventBus.getDefault().post(RefreshRestRecordEvent())
                finish()
            } catch (exception: Exception) {
                ToastUtils.showLong("保存失败，请重试")
            }
        } else {
            // A new record is inserted. save reports failure through its boolean result, and on
            // failure the screen stays open.
            if (restModel.save()) {
                ToastUtils.showLong("保存成功")
                EventBus.getDefault().post(RefreshRestRecordEvent())
                finish()
            } else {
                ToastUtils.showLong("保存失败，请重试")
            }
        }
    }
}
