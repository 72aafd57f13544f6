/*
 * Lets the user create, edit or delete one overtime record stored with LitePal. init reads the
 * record id from the intent, builds the hours grid, and then loadRecord fills the screen from the
 * latest BasisModel and, for a positive id, from the stored OvertimeModel. selectedIndex and
 * wageIndex hold the shared selection state; each grid tap or picker choice writes one of them and
 * then calls updateSummary, which rebuilds the rate labels and the total. Saving or deleting
 * writes through LitePal, posts RefreshOvertimeRecordEvent and finishes, while a RefreshWageEvent
 * reloads the hourly wage.
 */
package com.rentafen.njwu.activity.ac

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.OptionPicker
import com.github.gzuliyujiang.wheelpicker.annotation.DateMode
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelpicker.impl.UnitDateFormatter
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rentafen.njwu.R
import com.rentafen.njwu.base.BaseActivity
import com.rentafen.njwu.entity.BasisModel
import com.rentafen.njwu.entity.OvertimeModel
import com.rentafen.njwu.entity.RefreshOvertimeRecordEvent
import com.rentafen.njwu.entity.RefreshWageEvent
import com.rentafen.njwu.util.WageCalculator
import kotlinx.android.synthetic.main.ac_record_overtime.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class RecordOvertimeActivity : BaseActivity() {

    companion object Launcher {

        /**
         * Returns silently when context is null; otherwise passes id under the "ID" extra, which
         * init reads back with a default of 0.
         */
        fun start(context: Context?, id: Long) {
            if (context == null) {
                return
            }
            context.startActivity<RecordOvertimeActivity>("ID" to id)
        }
    }

    /**
     * Built in initHoursList, which has to run before loadRecord calls notifyDataSetChanged on it.
     */
    private lateinit var listAdapter: BaseQuickAdapter<Double, BaseViewHolder>

    /**
     * Zero means a new record; a positive value switches init, loadRecord and saveRecord to the
     * edit path.
     */
    private var id: Long = 0

    /**
     * Latest BasisModel row; its hoursWage string feeds every rate label and total, and saveRecord
     * refuses to save while it is exactly "0.00".
     */
    private lateinit var model: BasisModel

    /**
     * Assigned only in loadRecord when id is positive, so the new-record path must not read it.
     */
    private lateinit var overtimeModel: OvertimeModel

    // 选择的加班时长索引，-1为未选择
    private var selectedIndex: Int = -1

    // 选择的加班倍数索引，0对应1倍、1对应1.5倍、2对应2倍、3对应3倍
    private var wageIndex: Int = 1

    /**
     * Rebuilt by updateSummary with four entries whose list position equals wageIndex, which is
     * also how the OptionPicker position maps back.
     */
    private val wageOptions: MutableList<String> = ArrayList()

    // 加班时长列表
    private val hoursOptions: MutableList<Double> = ArrayList()

    /**
     * Rebuilds the four rate labels from model.hoursWage and, once an hours entry is chosen,
     * computes the total as multiple × hours × hourly wage. For example, selectedIndex 3 (2.0
     * hours) with wageIndex 2 calls multiply("2", "2.0", hoursWage). Until an hour is chosen, the
     * total text is left untouched.
     */
    @SuppressLint("SetTextI18n")
    private fun updateSummary() {
        tv_hours_wage.text = model.hoursWage
        wageOptions.clear()
        // 选择加班倍数的Option
        wageOptions.add("1倍·" + model.hoursWage + "/小时")
        wageOptions.add("1.5倍·" + WageCalculator.multiply(model.hoursWage, "1.5") + "/小时")
        wageOptions.add("2倍·" + WageCalculator.multiply(model.hoursWage, "2") + "/小时")
        wageOptions.add("3倍·" + WageCalculator.multiply(model.hoursWage, "3") + "/小时")
        // wageIndex must stay within 0..3 or get throws; both the picker positions and
        // loadRecord's mapping stay in that range.
        tv_wage.text = wageOptions.get(wageIndex)
        if (selectedIndex > -1) {
            tv_select_overtime.text = hoursOptions.get(selectedIndex).toString()
            val wageIndexString = when (wageIndex) {
                0 -> "1"
                1 -> "1.5"
                2 -> "2"
                3 -> "3"
                else -> "1"
            }
            tv_wage_total.text =
                "￥" + WageCalculator.multiply(
                    wageIndexString,
                    hoursOptions[selectedIndex].toString(),
                    model.hoursWage
                )
        }
    }

    private fun loadBasisModel() {
        // Always takes the newest BasisModel row, so a wage saved later shows up on the next call,
        // such as from refreshWage.
        model = LitePal.findLast(BasisModel::class.java)
        updateSummary()
    }

    // 保存记录
    private fun saveRecord() {
        // 未设置底薪，不允许新建记录
        if (model.hoursWage == "0.00") {
            ToastUtils.showLong("请先设置底薪")
            return
        }
        // 未选择加班时长，不允许新建记录
        if (selectedIndex == -1) {
            ToastUtils.showLong("请选择加班时长")
            return
        }
        val overtime = OvertimeModel()
        // 转换日期类型
        overtime.date = TimeUtils.string2Millis(tv_date.text.toString(), "yyyy-MM-dd")
        overtime.yearMonth = tv_date.text.subSequence(0, 7).toString()
        overtime.overtimeHours = hoursOptions.get(selectedIndex).toString()
        overtime.multiple = when (wageIndex) {
            0 -> "1"
            1 -> "1.5"
            2 -> "2"
            3 -> "3"
            else -> "1"
        }
        overtime.note = et_note.text.toString()

        // The edit path wraps update in try/catch and reports any exception as a failure; the
        // new-record path instead checks the boolean that save returns.
        if (id > 0) {
            try {
                // 更新记录
                overtime.update(id)
                updateSameDateRecords(overtime)
                ToastUtils.showLong("保存成功")
                EventBus.getDefault().post(RefreshOvertimeRecordEvent())
                finish()
            } catch (e: Exception) {
                ToastUtils.showLong("保存失败，请重试")
            }
        } else {
            // 保存记录
            val isSaved = overtime.save()
            if (isSaved) {
                // 检测并更新加班记录列表
                updateSameDateRecords(overtime)
                ToastUtils.showLong("保存成功")
                EventBus.getDefault().post(RefreshOvertimeRecordEvent())
                finish()
            } else {
                ToastUtils.showLong("保存失败，请重试")
            }
        }
    }
    // 更新同一天的加班记录列表
    private fun updateSameDateRecords(overtime: OvertimeModel) {
        // Matches on the exact millisecond value, so it depends on every stored date being the
        // start-of-day value produced in saveRecord. Every record on that day, including the one
        // just saved, gets the new multiple.
        val list =
            LitePal.where("date = ?", overtime.date.toString()).find(OvertimeModel::class.java)
        if (list.isNotEmpty()) {
            for (item in list) {
                item.multiple = overtime.multiple
                item.update(item.id)
            }
        }
    }

    /**
     * Fills hoursOptions once and wires up the grid. A click sets selectedIndex and redraws every
     * cell, so the old highlight clears, and then refreshes the summary.
     */
    private fun initHoursList() {
        // 加班时长从0.5到24小时，间隔0.5小时
        var hours: Double = 0.5

        // Forty-eight steps of 0.5 give 0.5 through 24.0. Halves are exact in binary, so each sum is
        // exact and later equality checks against parsed hours can match.
        for (i in 1..48) {
            hoursOptions.add(hours)
            hours += 0.5
        }

        // 创建Adapter绑定到RecyclerView上
        listAdapter =
            object : BaseQuickAdapter<Double, BaseViewHolder>(R.layout.item_hours, hoursOptions) {
                override fun convert(holder: BaseViewHolder, hours: Double) {
                    holder.setText(R.id.item_hours, hours.toString())
                    // A cell is highlighted only when its adapter position equals selectedIndex,
                    // so -1 highlights nothing.
                    if (selectedIndex == holder.adapterPosition) {
                        holder.setBackgroundResource(R.id.item_hours, R.drawable.shape_btn_theme)
                        holder.setTextColor(R.id.item_hours, Color.WHITE)

                    } else {
                        holder.setBackgroundResource(R.id.item_hours, R.drawable.shape_btn_default)
                        holder.setTextColor(R.id.item_hours, ColorUtils.getColor(R.color.colorText4))
                    }
                }
            }

        // 设置列表项的点击事件
        listAdapter.setOnItemClickListener { _, _, position ->
            selectedIndex = position
            // 更新数据，刷新选中的加班时长
            listAdapter.notifyDataSetChanged()
            tv_select_overtime.text = hoursOptions.get(selectedIndex).toString()
            // 更新汇总信息
            updateSummary()
        }
        recycler_view.setAdapter(listAdapter)
        // Six columns lay out the 48 options as eight rows.
        recycler_view.setLayoutManager(GridLayoutManager(mContext, 6))
        recycler_view.setHasFixedSize(true)
    }

    /**
     * For a positive id, restores the date, hours, multiple, note and total from the stored record
     * and shows the delete button; otherwise it only sets today's date.
     */
    @SuppressLint("SetTextI18n")
    private fun loadRecord() {
        // This fills wageOptions through updateSummary before tv_wage below reads it. init calls
        // initHoursList first, so hoursOptions and listAdapter already exist here.
        loadBasisModel()
        if (id > 0) {
            // 获取该ID对应的OvertimeModel实例赋值给overtimeModel
            overtimeModel = LitePal.find(OvertimeModel::class.java, id)
            // 加载格式化后的日期
            tv_date.text = TimeUtils.millis2String(overtimeModel.date, "yyyy-MM-dd")
            // 更新加班时长的View
            tv_select_overtime.text = overtimeModel.overtimeHours
            // 根据加班时长更新选中状态
            for ((index, item) in hoursOptions.withIndex()) {
                // Uses exact double equality. If the stored hours match no option, selectedIndex
                // stays -1 and no cell is highlighted, even though the text still shows the stored
                // value.
                if (item == overtimeModel.overtimeHours.toDouble()) {
                    selectedIndex = index
                    break
                }
            }
            // 更新数据，刷新选中状态
            listAdapter.notifyDataSetChanged()
            // 更新加班倍数
            wageIndex = when (overtimeModel.multiple) {
                "1" -> 0
                "1.5" -> 1
                "2" -> 2
                "3" -> 3
                else -> 0
            }
            // wageIndex now reflects the stored multiple, with any unknown string mapped to 0
            // (1×). The total below is computed directly from the stored strings rather than
            // through updateSummary.
            tv_wage.text = wageOptions.get(wageIndex)
            // 更新汇总信息
            tv_wage_total.text =
                "￥" + WageCalculator.multiply(
                    overtimeModel.multiple,
                    overtimeModel.overtimeHours,
                    model.hoursWage
                )
            // 已有记录，加载备注
            et_note.setText(overtimeModel.note)
            // 显示“删除”按钮
            iv_delete.visibility = View.VISIBLE
        } else {
            // 新建记录，默认今日的日期
            tv_date.text = TimeUtils.millis2String(DateEntity.today().toTimeInMillis(), "yyyy-MM-dd")
        }
    }

    /**
     * The order matters: id has to be read before the right button label and loadRecord use it,
     * and initHoursList has to run before loadRecord.
     */
    @SuppressLint("SetTextI18n")
    override fun init() {
        topBar.setTitle("记加班")
        topBar.addLeftImageButton(
            R.drawable.selector_topbar_back,
            0
        ).setOnClickListener {
            finish()
        }
        // 读取Intent传递过来的加班记录ID
        id = intent.getLongExtra("ID", 0)
        // The label depends on whether a positive id was passed; both variants call saveRecord.
        topBar.addRightTextButton(if (id > 0) "保存" else "确定", 1)
            .setOnClickListener {
                saveRecord()
            }

        // 加载加班时长列表
        initHoursList()
        // 加载记录（编辑、查看详情）
        loadRecord()

        tv_date_text.setOnClickListener {
            // 时间默认值
            val picker = DatePicker(this)
            picker.wheelLayout.setDateMode(DateMode.YEAR_MONTH_DAY)
            picker.wheelLayout.setDateFormatter(UnitDateFormatter())
            picker.wheelLayout.setRange(
                DateEntity.target(2019, 1, 1),
                DateEntity.yearOnFuture(2)
            )
            // Splits the current yyyy-MM-dd text into year, month and day to preselect the picker,
            // which requires tv_date to stay in that form.
            picker.wheelLayout.setDefaultValue(DateEntity.target(tv_date.text.split("-")[0].toInt(),
                tv_date.text.split("-")[1].toInt(), tv_date.text.split("-")[2].toInt()))
            picker.setOnDatePickedListener { year, month, day ->
                val monthStr = if(month > 9) month.toString() else "0" + month
                val dayStr = if(day > 9) day.toString() else "0" + day
                tv_date.text = "$year-$monthStr-$dayStr"
                updateSummary()
            }
            // 联动时不重置选中项
            picker.wheelLayout.setResetWhenLinkage(false)
            picker.show()
        }

        // 倍数的选择器
        tv_wage_text.setOnClickListener {
            val picker = OptionPicker(this)
            picker.setData(wageOptions)
            // Opens on the current multiple. The picked position becomes wageIndex, so the option
            // order must match the 0..3 mapping used in updateSummary and saveRecord.
            picker.setDefaultPosition(wageIndex)
            picker.setOnOptionPickedListener { position, item ->
                tv_wage.text = item.toString()
                wageIndex = position
                updateSummary()
            }
            picker.show()
        }

        // 前去设置时薪
        tv_hours_wage.setOnClickListener {
            startActivity<WageSettingActivity>()
        }

        // 删除按钮的点击事件
        iv_delete.setOnClickListener {
            // The delete button is made visible only on the edit path, so id here is the positive
            // id of the loaded record.
            val builder = QMUIDialog.MessageDialogBuilder(mActivity)
            builder.setTitle("确定要删除吗？")
            builder.addAction("取消") { dialog, _ ->
                dialog.dismiss()
            }
            builder.addAction("确认") { dialog, _ ->
                // 删除记录
                LitePal.delete(OvertimeModel::class.java, id)
                ToastUtils.showLong("删除成功")
                EventBus.getDefault().post(RefreshOvertimeRecordEvent())
                dialog.dismiss()
                this.finish()
            }
            builder.show()
        }
    }

    override fun getLayoutId() = R.layout.ac_record_overtime

    /**
     * When a RefreshWageEvent is delivered, reloads the hourly wage so the labels and total use
     * the new rate. It runs on the main thread because it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshWage(event: RefreshWageEvent) {
        loadBasisModel()
    }
}
