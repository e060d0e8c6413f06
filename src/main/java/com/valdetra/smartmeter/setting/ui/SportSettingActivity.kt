/*
 * Settings screen that builds seek-bar rows for heart-rate, cadence and power zones and a speed
 * warning, and lets the user edit a riding target through a dialog. initView looks up the four
 * container layouts and the target text view before the add* methods run, because those methods
 * write into the containers. Each add* method passes a label array, a drawable array and a
 * max-value array to addProView. addProView pairs the arrays by index and builds one row per
 * label. Each row keeps its current-value text in step with its seek bar through a listener.
 */
package com.valdetra.smartmeter.setting.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.base.BaseActivity
import com.valdetra.smartmeter.utils.StringUtils

/**
 * des：运动数据设置
 */
class SportSettingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Opens the screen from any Context and passes no extras.
     */
    companion object{
        fun start(context: Context){
            context.startActivity(Intent(context,SportSettingActivity::class.java))
        }
    }

    /**
     * These fields are set only in initView, so reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var layoutHrm:LinearLayout
    lateinit var layoutCadence:LinearLayout
    lateinit var layoutPower:LinearLayout
    lateinit var layoutSpeed:LinearLayout
    /**
     * Its text is the dialog's starting value and is replaced when the user confirms a non-empty
     * entry.
     */
    lateinit var tvRidingAim:TextView

    override fun contentViewId(): Int {
        return R.layout.activity_sport_setting
    }

    override fun initView() {
        setTitleName(getString(R.string.motion_data_settings))
        layoutHrm = findViewById(R.id.layout_sport_setting_hrm)
        layoutCadence = findViewById(R.id.layout_sport_setting_cadence)
        layoutPower = findViewById(R.id.layout_sport_setting_power)
        layoutSpeed = findViewById(R.id.layout_sport_setting_speed)
        tvRidingAim = findViewById(R.id.tv_sport_setting_riding_aim)

        // The activity is its own listener, and onClick dispatches on the view id.
        tvRidingAim.setOnClickListener(this)
        addHrmInfoView()
        addCadenceInfoView()
        addPowerInfoView()
        addSpeedWarningView()
    }

    /**
     * 心率区间
     */
    private fun addHrmInfoView(){
        // addProView loops over this label array's indices, so the colour and max arrays must have
        // at least as many entries or indexing throws.
        val hrmInfos = resources.getStringArray(R.array.heart_rate_interval_setting_list)
        val hrmColor = intArrayOf(R.drawable.seekbar_progress_style_yellow,R.drawable.seekbar_progress_style_green,
            R.drawable.seekbar_progress_style_blue,R.drawable.seekbar_progress_style_gray,
            R.drawable.seekbar_progress_style_pur,R.drawable.seekbar_progress_style_oragen,
            R.drawable.seekbar_progress_style_green_4be)
        // Maxima are matched to labels by position: row 0 gets max 220 and starts at 220/3*2 =
        // 146.
        val hrmMax = intArrayOf(220,220,219,218,217,216,215)

        addProView(hrmInfos,hrmColor,hrmMax,layoutHrm,getString(R.string.bpm_en))
    }

    /**
     * 踏频区间
     */
    private fun addCadenceInfoView(){
        val cadenceInfos = resources.getStringArray(R.array.cadence_rate_interval_setting_list)
        val cadenceColor = intArrayOf(R.drawable.seekbar_progress_style_yellow,R.drawable.seekbar_progress_style_green,
            R.drawable.seekbar_progress_style_blue,R.drawable.seekbar_progress_style_gray)
        // Example: row 1 has max 159 and starts at 159/3*2 = 106.
        val cadenceMax = intArrayOf(160,159,94,79)

        addProView(cadenceInfos,cadenceColor,cadenceMax,layoutCadence,getString(R.string.rpm_en))
    }

    /**
     * 功率区间
     */
    private fun addPowerInfoView(){
        val powerInfos = resources.getStringArray(R.array.power_rate_interval_setting_list)
        val powerColor = intArrayOf(R.drawable.seekbar_progress_style_yellow,R.drawable.seekbar_progress_style_green,
            R.drawable.seekbar_progress_style_blue,R.drawable.seekbar_progress_style_gray,
            R.drawable.seekbar_progress_style_pur,R.drawable.seekbar_progress_style_oragen,
            R.drawable.seekbar_progress_style_green_4be,R.drawable.seekbar_progress_style_pink)
        // Example: row 1 has max 900 and starts at 900/3*2 = 600.
        val powerMax = intArrayOf(600,900,899,719,629,539,449,329)

        addProView(powerInfos,powerColor,powerMax,layoutPower,getString(R.string.w_en))
    }

    /**
     * 速度警告
     */
    private fun addSpeedWarningView(){
        val speedInfos = resources.getStringArray(R.array.speed_warning_list)
        // These arrays have one element each, so speed_warning_list must have exactly one label
        // for indexing to stay in range.
        val speedColor = intArrayOf(R.drawable.seekbar_progress_style_yellow)
        val speedMax = intArrayOf(329)

        addProView(speedInfos,speedColor,speedMax,layoutSpeed,getString(R.string.w_en))
    }

    /**
     * 添加进度条
     *
     * @param valueSetInfos 进度条信息提示
     * @param valueColors 进度条颜色
     * @param maxValue 进度条最大值
     */
    private fun addProView(valueSetInfos:Array<String>,valueColors:IntArray,maxValue:IntArray,
                           addViewLayout:LinearLayout,unit:String){
        for(i in valueSetInfos.indices){
            // The row is inflated without a parent and attached by addView at the end of each
            // iteration.
            val inflate = LayoutInflater.from(this).inflate(R.layout.item_sport_setting_seekbar, null)
            val seekBar = inflate.findViewById<SeekBar>(R.id.seekbar_item_sport_setting)
            val tvTitle:TextView = inflate.findViewById(R.id.tv_item_sport_setting_title)
            val tvLimit:TextView = inflate.findViewById(R.id.tv_item_sport_setting_limit)
            val tvCur:TextView = inflate.findViewById(R.id.tv_item_sport_setting_cur)
            // The listener is set before progress is assigned, so the initial progress value also
            // fires onProgressChanged and fills tvCur.
            seekBar.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    tvCur.text = progress.toString()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            })
            // max is set before progress because progress is clamped to max. Without this, a start
            // of 146 would be clipped to the default max of 100.
            seekBar.max = maxValue[i]
            // setMin exists only from API 26. On older releases the minimum is already 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                seekBar.min = 0
            }
            seekBar.progressDrawable = getDrawable(valueColors[i])
            // Integer division happens first: 329/3 = 109, then times 2 gives 218, so the start is
            // slightly under two thirds.
            seekBar.progress = maxValue[i]/3*2
            tvTitle.text = valueSetInfos[i]
            // Produces a range label such as "0-220" followed directly by the unit string.
            tvLimit.text = "0-${maxValue[i]}$unit"
            addViewLayout.addView(inflate)
        }
    }

    override fun onClick(v: View?) {
        // Only the riding-target view is handled, and a null view or any other id does nothing.
        when(v?.id){
            R.id.tv_sport_setting_riding_aim ->{
                showDialogChangeRidingAim()
            }
        }
    }

    /**
     * 展示设置骑行目标
     */
    private fun showDialogChangeRidingAim(){
        val builder = AlertDialog.Builder(this)
        // The dialog has no builder buttons, and the custom layout supplies the cancel and OK
        // views.
        val alertDialog = builder.create()
        // The nickname dialog layout is reused, and its title and hint are replaced below.
        val dialogView = View.inflate(this, R.layout.dialog_change_nickname, null)
        alertDialog.setView(dialogView)
        alertDialog.setCancelable(true)
        val tvTitle = dialogView.findViewById<TextView>(R.id.tv_dialog_change_title)
        val etvContent = dialogView.findViewById<EditText>(R.id.etv_dialog_change_nickname)
        val tvCancel = dialogView.findViewById<TextView>(R.id.tv_dialog_change_nickname_cancel)
        val tvOk = dialogView.findViewById<TextView>(R.id.tv_dialog_change_nickname_ok)

        tvTitle.text = getString(R.string.riding_aim_setting)
        etvContent.hint = getString(R.string.please_set_riding_aim)
        etvContent.setText(tvRidingAim.text)

        tvCancel.setOnClickListener { alertDialog.dismiss() }
        tvOk.setOnClickListener {
            // If StringUtils.isEmpty reports the text empty, the current target stays unchanged.
            // The dialog closes either way.
            if (etvContent.text!=null&&!StringUtils.isEmpty(etvContent.text.toString())) {
                tvRidingAim.text = etvContent.text.toString()
            }
            alertDialog.dismiss()
        }

        alertDialog.show()
    }
}
