/*
 * Adds or edits one hourly-work record: a date, hours chosen from a 48-cell grid, an hourly wage
 * and a note, with the total shown live as hours times wage. The "ID" extra sets the mode. A
 * positive id loads that HourlyWorkModel from LitePal, fills the form and reveals the delete
 * button; any other value starts an empty form. selectedPosition links the grid, the total and the
 * save check. Saving, updating or deleting posts a RefreshHourlyWorkRecordEvent on the default
 * EventBus and closes the screen.
 */
package com.rentafen.njwu.activity.ac

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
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
import com.rentafen.njwu.entity.HourlyWorkModel
import com.rentafen.njwu.entity.RefreshHourlyWorkRecordEvent
import com.rentafen.njwu.util.WageCalculator
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import me.dkzwm.widget.fet.MaskNumberEditText
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class RecordHourlyWorkActivity : BaseActivity() {

    companion object Launcher {
        /**
         *  修改传递id,为0时代表新增记录，大于0代表修改记录
         */
        fun start(context: Context?, id: Long) {
            if (context == null) return
            context.startActivity<RecordHourlyWorkActivity>("ID" to id)
        }
    }

    /**
     * Filled once by setupWheelList; its indexes match the grid cells and selectedPosition.
     */
    private val hourlyOptions: MutableList<Double> = ArrayList()
    /**
     * -1 means no cell is chosen; updateTotalWage shows nothing and saveRecord refuses while it
     * stays -1.
     */
    private var selectedPosition: Int = -1
    private lateinit var listAdapter: BaseQuickAdapter<Double, BaseViewHolder>
    private var hourlyWorkId: Long = 0
    private lateinit var hourlyWorkModel: HourlyWorkModel

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onSaveClick(view: View) {
        saveRecord()
    }

    @SuppressLint("SetTextI18n")
    private fun updateTotalWage() {
        // Nothing is shown until hours are chosen. Commas are removed from the wage text, so
        // "1,200" with the 2.5 cell goes to WageCalculator.multiply as "1200" and "2.5".
        if (selectedPosition > -1) {
            val wage = findViewById<MaskNumberEditText>(R.id.et_hours_wage)
                .text.toString().replace(",", "")
            val result = WageCalculator.multiply(wage, hourlyOptions[selectedPosition].toString())
            findViewById<TextView>(R.id.tv_wage_total).text = "￥$result"
        }
    }

    private fun onWageChanged() {
        updateTotalWage()
    }

    /**
     * 0.5开始，每次递增0.5，直到24，共48个
     */
    private fun setupWheelList() {
        // Adding 0.5 is exact in binary floating point, so the values compare equal to parsed
        // strings such as "2.5" in loadRecord. With six grid columns the 48 cells form eight rows.
        var option = 0.5
        for (i in 0 until 48) {
            hourlyOptions.add(option)
            option += 0.5
        }
        listAdapter =
            object : BaseQuickAdapter<Double, BaseViewHolder>(R.layout.item_hourly_work_hours, hourlyOptions) {
                override fun convert(helper: BaseViewHolder, item: Double) {
                    helper.setText(R.id.tv_selector_text, item.toString())
                    // Each bind compares its own position with selectedPosition, so one full
                    // refresh moves the highlight from the old cell to the new one.
                    if (selectedPosition == helper.adapterPosition) {
                        helper.setBackgroundResource(R.id.tv_selector_text, R.mipmap.bg_hours_on)
                        helper.setTextColor(R.id.tv_selector_text, Color.WHITE)
                    } else {
                        helper.setBackgroundResource(R.id.tv_selector_text, R.mipmap.bg_hours_off)
                        helper.setTextColor(R.id.tv_selector_text, ColorUtils.getColor(R.color.hour_cell_text))
                    }
                }
            }
        // 条目选中事件
        listAdapter.setOnItemClickListener { _, _, position -> onItemSelected(position) }
        findViewById<RecyclerView>(R.id.recycler_view).adapter = listAdapter
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(mContext, 6)
        findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)
    }

    private fun onItemSelected(position: Int) {
        selectedPosition = position
        // Rebinds every cell so the previous highlight is cleared.
        listAdapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.tv_select_overtime).text = hourlyOptions[selectedPosition].toString()
        updateTotalWage()
    }

    @SuppressLint("SetTextI18n")
    private fun loadRecord() {
        // 载入记录
        if (hourlyWorkId > 0) {
            // Only reached for a positive id; the stored date, hours, wage and note fill the form.
            hourlyWorkModel = LitePal.find(HourlyWorkModel::class.java, hourlyWorkId)!!
            findViewById<TextView>(R.id.tv_date).text = TimeUtils.millis2String(hourlyWorkModel.date, "yyyy-MM-dd")
            findViewById<TextView>(R.id.tv_select_overtime).text = hourlyWorkModel.overtimeHours
            // Finds the grid index whose value equals the stored hours; "2.5" matches index 4. If
            // none matches, selectedPosition stays -1 and saving asks for hours again.
            var index = 0
            for (i in hourlyOptions) {
                if (i == hourlyWorkModel.overtimeHours.toDouble()) {
                    selectedPosition = index
                    break
                }
                index++
            }
            listAdapter.notifyDataSetChanged()
            val totalWage = WageCalculator.multiply(hourlyWorkModel.overtimeHours, hourlyWorkModel.hoursWage)
            findViewById<TextView>(R.id.tv_wage_total).text = "￥$totalWage"
            // Setting this text fires the TextWatcher from setupListeners, which recomputes the
            // total from the selected cell.
            findViewById<EditText>(R.id.et_hours_wage).setText(hourlyWorkModel.hoursWage)
            findViewById<EditText>(R.id.et_note).setText(hourlyWorkModel.note)
            // Delete is offered only for an existing record, so onDeleteConfirm always has a real
            // id.
            findViewById<ImageButton>(R.id.iv_delete).visibility = View.VISIBLE
        } else {
            val time = DateEntity.today().toTimeInMillis()
            findViewById<TextView>(R.id.tv_date).text = TimeUtils.millis2String(time, "yyyy-MM-dd")
        }
        // For a new record selectedPosition is still -1, so this leaves the total empty.
        updateTotalWage()
    }

    @SuppressLint("SetTextI18n")
    private fun setupListeners() {
        // 日期选择
        findViewById<TextView>(R.id.tv_date_text).setOnClickListener { onDateClick(it) }
        // 删除
        findViewById<ImageButton>(R.id.iv_delete).setOnClickListener { onDeleteClick(it) }
        // 输入文本变化
        findViewById<MaskNumberEditText>(R.id.et_hours_wage).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                onWageChanged()
            }
        })
    }

    /**
     * 点击了日期选择
     */
    private fun onDateClick(view: View) {
        val picker = DatePicker(this)
        picker.wheelLayout.setDateMode(DateMode.YEAR_MONTH_DAY)
        picker.wheelLayout.setDateFormatter(UnitDateFormatter())
        // Dates can be picked from the first day of 2019 up to the limit
        // DateEntity.yearOnFuture(2) gives.
        picker.wheelLayout.setRange(DateEntity.target(2019, 1, 1), DateEntity.yearOnFuture(2))
        // Splits the displayed yyyy-MM-dd text into its three parts to preselect the current date;
        // this relies on the text always keeping that form.
        val year = findViewById<TextView>(R.id.tv_date).text.split("-")[0]
        val month = findViewById<TextView>(R.id.tv_date).text.split("-")[1]
        val day = findViewById<TextView>(R.id.tv_date).text.split("-")[2]
        picker.wheelLayout.setDefaultValue(DateEntity.target(year.toInt(), month.toInt(), day.toInt()))
        picker.setOnDatePickedListener { year, month, day -> onDatePicked(year, month, day) }
        picker.wheelLayout.setResetWhenLinkage(false)
        picker.show()
    }

    /**
     * 选择完日期后
     */
    private fun onDatePicked(year: Int, month: Int, day: Int) {
        // Zero-pads to two digits: month 3 and day 7 become "03" and "07". The text then stays
        // yyyy-MM-dd, which saveRecord parses and cuts to its year-month.
        val monthStr = if (month > 9) "$month" else "0$month"
        val dayStr = if (day > 9) "$day" else "0$day"
        findViewById<TextView>(R.id.tv_date).text = "$year-$monthStr-${dayStr}"
    }

    /**
     * 点击删除按钮
     */
    private fun onDeleteClick(view: View) {
        val builder = QMUIDialog.MessageDialogBuilder(mActivity)
        builder.setTitle("确定要删除吗？")
        builder.addAction("取消") { dialog, index -> onDeleteCancel(dialog, index) }
        builder.addAction("确认") { dialog, index -> onDeleteConfirm(dialog, index) }
        builder.show()
    }

    private fun onDeleteCancel(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }

    private fun onDeleteConfirm(dialog: QMUIDialog, index: Int) {
        // Removes the row with hourlyWorkId, then tells listeners to refresh before closing.
        LitePal.delete(HourlyWorkModel::class.java, hourlyWorkId)
        ToastUtils.showLong("删除成功")
        // 通知刷新数据
        EventBus.getDefault().post(RefreshHourlyWorkRecordEvent())
        dialog.dismiss()
        finish()
    }

    /**
     * 保存记录
     */
    @SuppressLint("SetTextI18n")
    private fun saveRecord() {
        // Wage is checked before hours, and each check stops at the first failure with a toast.
        if (findViewById<MaskNumberEditText>(R.id.et_hours_wage)
                .text.toString() == ""
        ) {
            ToastUtils.showLong("请先输入小时工资")
            return
        }
        if (selectedPosition == -1) {
            ToastUtils.showLong("请选择加班时长")
            return
        }
        val model = HourlyWorkModel()
        model.date = TimeUtils.string2Millis(
            findViewById<TextView>(R.id.tv_date)
                .text.toString(), "yyyy-MM-dd"
        )
        // Stores the first seven characters of the yyyy-MM-dd text, the yyyy-MM part, as the
        // record's month.
        model.yearMonth = findViewById<TextView>(R.id.tv_date).text.subSequence(0, 7).toString()
        model.overtimeHours = hourlyOptions[selectedPosition].toString()
        var hoursWage = findViewById<MaskNumberEditText>(R.id.et_hours_wage)
            .text.toString().replace(",", "")
        // A wage typed with a trailing point, such as "25.", is stored as "25".
        if (hoursWage.endsWith(".")) {
            hoursWage = hoursWage.replace(".", "")
        }
        model.hoursWage = hoursWage
        val totalWage = WageCalculator.multiply(hoursWage, hourlyOptions[selectedPosition].toString())
        model.totalWage = totalWage
        model.note = findViewById<EditText>(R.id.et_note).text.toString()
        // save to database
        if (hourlyWorkId > 0L) {
            // update
            try {
                model.update(hourlyWorkId)
                ToastUtils.showLong("保存成功")
                // 通知刷新数据
                EventBus.getDefault().post(RefreshHourlyWorkRecordEvent())
                finish()
            } catch (e: Exception) {
                ToastUtils.showLong("保存失败，请重试")
            }
        } else {
            // save
            val saved = model.save()
            if (saved) {
                ToastUtils.showLong("保存成功")
                // 通知刷新数据
                EventBus.getDefault().post(RefreshHourlyWorkRecordEvent())
                finish()
            } else {
                ToastUtils.showLong("保存失败，请重试")
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("记小时工")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftImageButton(R.mipmap.ico_back, 0)
            .setOnClickListener { onBackClick(it) }
        // Read before the right button is added, because its label depends on whether an existing
        // record is being edited.
        hourlyWorkId = intent.getLongExtra("ID", 0)
        findViewById<QMUITopBarLayout>(R.id.topBar)
            .addRightTextButton(if (hourlyWorkId > 0) "保存" else "确定", 1)
            .setOnClickListener { onSaveClick(it) }
        // setupListeners runs first so the wage text set while loading already updates the total.
        // setupWheelList must precede loadRecord, which reads hourlyOptions and uses the adapter.
        setupListeners()
        setupWheelList()
        loadRecord()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_record_hourly_work
    }
}
