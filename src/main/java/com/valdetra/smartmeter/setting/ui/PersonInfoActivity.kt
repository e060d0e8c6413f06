/*
 * Shows and edits a stored user profile: avatar, nickname, sex, height, weight, birthday, and a
 * city taken from the device location. initView binds the views, starts the location lookup, and
 * then calls initData, which loads the bean from DemoCache and has refreshView fill the labels,
 * switching to inches and pounds when mUnitForImperial is true. Height, weight and birthday share
 * one overlay with up to three NumberPickers: onClick sets mPickerType and an init method fills
 * the wheels and the valuepicker fields. The wheel listeners keep those fields current, and
 * pickerSelectOk converts them back and stores them. Each edit writes the whole bean through
 * JsonUtil.savePersonInfoBean; the avatar comes from the system photo picker on SDK 33 and above,
 * and from ImageSelector after a storage permission on older systems.
 */
package com.valdetra.smartmeter.setting.ui

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.donkingliang.imageselector.utils.ImageSelector
import com.donkingliang.imageselector.utils.UriUtils
import com.google.android.material.imageview.ShapeableImageView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.app.App
import com.valdetra.smartmeter.base.BaseBleActivity
import com.valdetra.smartmeter.data.bean.OSMReLocationBean
import com.valdetra.smartmeter.okhttp.impl.OSMRequestLocationView
import com.valdetra.smartmeter.okhttp.model.OSMRequestLocationModel
import com.valdetra.smartmeter.setting.bean.PersonInfoBean
import com.valdetra.smartmeter.utils.DateTimeUtil
import com.valdetra.smartmeter.utils.FormatUtil
import com.valdetra.smartmeter.utils.JsonUtil
import com.valdetra.smartmeter.utils.LanguageUtil
import com.valdetra.smartmeter.utils.LogUtil
import com.valdetra.smartmeter.utils.NumberUtil
import com.valdetra.smartmeter.utils.PermissionSdkUtil
import com.valdetra.smartmeter.utils.RequestGpsLocationUtil
import com.valdetra.smartmeter.utils.RequestGpsLocationUtil.OnGPSLocationImpl
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.utils.Utils
import com.valdetra.smartmeter.viewmodel.UnitAppViewModel
import java.lang.reflect.Field

class PersonInfoActivity : BaseBleActivity(), View.OnClickListener, LocationListener {
    companion object {
        /**
         * Request code passed to ImageSelector and matched in onActivityResult to recognise the
         * avatar result.
         */
        private val REQUEST_CODE = 17
        private val PERMISSION_WRITE_EXTERNAL_REQUEST_CODE = 18

        fun start(context: Context) {
            context.startActivity(Intent(context, PersonInfoActivity::class.java))
        }
    }

    lateinit var imgIcon: ShapeableImageView
    lateinit var tvHeight: TextView
    lateinit var tvNickName: TextView
    lateinit var tvSex: TextView
    lateinit var tvLocation: TextView
    lateinit var tvBirthday: TextView
    lateinit var tvWeight: TextView
    lateinit var tvPickerTitle: TextView

    lateinit var rlayoutPicker: RelativeLayout
    lateinit var numberPicker1: NumberPicker
    lateinit var numberPicker2: NumberPicker
    lateinit var numberPicker3: NumberPicker

    /**
     * Which picker the overlay is showing: one of the PickerType_ constants, or null before any
     * picker has been opened. pickerSelectOk and the numberPicker2 listener use it to decide how
     * to read the wheels.
     */
    var mPickerType: Int? = null

    /**
     * The profile being edited; stays null if DemoCache returns nothing, and then most edits only
     * change the labels.
     */
    var mPersonInfoBean: PersonInfoBean? = null

    /**
     * Mirror the three wheels: the init methods seed them and the value-changed listeners
     * overwrite them. pickerSelectOk reads only these fields, never the pickers directly, so a
     * confirm without scrolling still saves the seeded value.
     */
    var valuepicker1: Int? = null
    var valuepicker2: Int? = null
    var valuepicker3: Int? = null

    /**
     * Picker modes; the number of wheels each one shows matches its value, since onClick passes 1,
     * 2 and 3 to picketVisiableCount.
     */
    val PickerType_Height = 1
    val PickerType_Weight = 2
    val PickerType_Birthday = 3
    /**
     * Shared unit setting from the App object; each check below compares mUnitForImperial.value
     * with true, so a null value is handled as metric.
     */
    private val appUnitViewModel: UnitAppViewModel by lazy {
        (application as App).appUnitViewModel
    }
    /**
     * Registered as a property initializer, so it exists before the activity starts, which
     * registerForActivityResult requires. Used only on SDK 33 and above.
     */
    private val pickMedia =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            // Callback is invoked after the user selects a media item or closes the
            // photo picker.
            if (uri != null) {
                // 处理选择的图片
                contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The persistable read grant taken above lets refreshView reopen this stored Uri
                // string in a later session.
                imgIcon.setImageURI(uri)
                // Only headImageUri is set here; refreshView reads this field on SDK 33 and above
                // and headSculpturePath on older ones.
                mPersonInfoBean!!.headImageUri = uri.toString()
                JsonUtil.getInstance().savePersonInfoBean(this, mPersonInfoBean)
            } else {
                imgIcon.setImageResource(R.mipmap.ic_head)
            }
        }

    override fun contentViewId1(): Int {
        return R.layout.activity_person_info
    }

    /**
     * The pickers must be looked up before registerClickListener runs, because it attaches
     * listeners to the lateinit NumberPickers. initData runs last so the labels it fills already
     * exist.
     */
    override fun initView() {
        setTitleName(getString(R.string.person_info))
        imgIcon = findViewById(R.id.img_home_person_icon)
        tvHeight = findViewById(R.id.tv_person_info_height)
        tvNickName = findViewById(R.id.tv_person_info_nickname)
        tvSex = findViewById(R.id.tv_person_info_sex)
        tvLocation = findViewById(R.id.tv_person_info_location)
        tvBirthday = findViewById(R.id.tv_person_info_birthday)
        tvWeight = findViewById(R.id.tv_person_info_weight)
        rlayoutPicker = findViewById(R.id.rlayout_person_info_picker)
        tvPickerTitle = findViewById(R.id.tv_person_info_picker_title)
        numberPicker1 = findViewById(R.id.numberpicker_person_info_num1)
        numberPicker2 = findViewById(R.id.numberpicker_person_info_num2)
        numberPicker3 = findViewById(R.id.numberpicker_person_info_num3)

        findViewById<View>(R.id.img_home_person_icon).setOnClickListener(this)
        findViewById<View>(R.id.rlayout_person_info_height).setOnClickListener(this)
        findViewById<View>(R.id.rlayout_person_info_weight).setOnClickListener(this)
        findViewById<View>(R.id.rlayout_person_info_picker).setOnClickListener(this)
        // The inner picker panel gets a click listener that does nothing, so taps inside the panel
        // are consumed and do not reach rlayout_person_info_picker, whose click closes the
        // overlay.
        findViewById<View>(R.id.rlayout_person_info_pickeritem).setOnClickListener(this)
        findViewById<View>(R.id.tv_person_info_picker_canel).setOnClickListener(this)
        findViewById<View>(R.id.tv_person_info_picker_sure).setOnClickListener(this)

        // Each call also re-sets the three wheel listeners; a NumberPicker keeps only the latest
        // one, so the three calls leave one listener per wheel.
        registerClickListener(R.id.rlayout_person_info_nickname)
        registerClickListener(R.id.rlayout_person_info_sex)
        registerClickListener(R.id.rlayout_person_info_birthday)
        setNumberPickerDividerColor(numberPicker1)
        setNumberPickerDividerColor(numberPicker2)
        setNumberPickerDividerColor(numberPicker3)
        // With wrapping off, scrolling stops at the min and max instead of looping, so the year
        // wheel cannot jump from the oldest year to the newest.
        numberPicker1.wrapSelectorWheel = false
        numberPicker2.wrapSelectorWheel = false
        numberPicker3.wrapSelectorWheel = false

        // Blocking descendant focus keeps the wheel's inner text field from taking focus, so
        // values change only by scrolling.
        numberPicker1.descendantFocusability = (NumberPicker.FOCUS_BLOCK_DESCENDANTS)
        numberPicker2.descendantFocusability = (NumberPicker.FOCUS_BLOCK_DESCENDANTS)
        numberPicker3.descendantFocusability = (NumberPicker.FOCUS_BLOCK_DESCENDANTS)
        // With the fine-location permission granted, the lookup starts at once; otherwise a
        // permission request is made and onPermitBlePermissionAndScan repeats the two location
        // calls.
        if (checkFineLocationPermission()) {
            initGPSLocation()
            requestGPSLocation()
        } else {
            requestFineLocationPermission()
        }
        LogUtil.e("------是否国内----" + LanguageUtil.isChina(this))


        initData()
    }

    /**
     * Hook from BaseBleActivity that runs the same two calls as initView's granted branch.
     */
    override fun onPermitBlePermissionAndScan() {
        initGPSLocation()
        requestGPSLocation()
    }

    private var lmgr: LocationManager? = null
    private var lastLocation: Location? = null
    private fun initGPSLocation() {
    }

    /**
     * Uses only the first fix: the callback stops further requests before handling the location,
     * and a null location is dropped.
     */
    private fun requestGPSLocation() {
        RequestGpsLocationUtil.requestLocation(mContext, object : OnGPSLocationImpl() {
            override fun onLocationChanged(location: Location?) {
                RequestGpsLocationUtil.stopRequestLocation()
                location?.let { it ->
                    LogUtil.e("-----GPS获取经纬度----latitude=" + it.latitude + "----longitude=" + it.longitude)
                    lastLocation = it
                    afterLocation(lastLocation, "请求获取GPS数据")
                }

            }
        })
    }


    /**
     * LocationListener callback; it shares afterLocation with the GPS path, and the tag only tells
     * the two apart in the log.
     */
    override fun onLocationChanged(location: Location) {
        lastLocation = location
        afterLocation(lastLocation, "OSM的定位回调")
    }

    /**
     * Resolves coordinates to a place name in one of two ways: when LanguageUtil.isChina is true,
     * RequestGpsLocationUtil.getAddress turns them into text on the spot; otherwise the OSM
     * network lookup runs and finishes later in its callback.
     */
    private fun afterLocation(lastLocation: Location?, tag: String) {
        if (lastLocation == null) {
            return
        }
        val latitude = lastLocation.latitude
        val longitude = lastLocation.longitude
        LogUtil.e("-从Location中获取到的经纬度--latitude=" + latitude + "----longitude=" + longitude + "-------tag=" + tag)

        if (LanguageUtil.isChina(this)) {
            val cityStr = RequestGpsLocationUtil.getAddress(mContext, latitude, longitude, false)
            if (!StringUtils.isEmpty(cityStr)) {
                tvLocation.text = cityStr
                mPersonInfoBean?.let {
                    it.city = cityStr
                    JsonUtil.getInstance().savePersonInfoBean(mContext, mPersonInfoBean)
                }
            } else {
                // An empty result shows the unknown-place string and keeps the city already stored
                // in the bean.
                tvLocation.text = getString(R.string.nokonws)
            }
        } else {
            // The label is left unchanged here; it updates only when the OSM callback returns.
            requestAddressByOSM(lastLocation)
        }
    }

    /**
     * Reverse-geocodes through OSMRequestLocationModel. The results come back in callbacks, and
     * every view change inside them is posted with runOnUiThread.
     */
    private fun requestAddressByOSM(lastLocation: Location?) {
        if (lastLocation == null) {
            return
        }
        val latitude = lastLocation.latitude
        val longitude = lastLocation.longitude
        val osmRequestLocationModel = OSMRequestLocationModel(object : OSMRequestLocationView {
            override fun OnRequestOSMLocationView(osmLocationBean: OSMReLocationBean?, type: Int) {
                osmLocationBean?.let { osmBean ->
                    runOnUiThread {
                        // A response without an address object changes nothing; with one, state
                        // and city are joined with no separator, shown and saved as the bean's
                        // city.
                        osmBean.address?.let {
                            val localAddress = it.state + it.city
                            tvLocation.text = localAddress
                            mPersonInfoBean?.let {
                                it.city = localAddress
                                JsonUtil.getInstance().savePersonInfoBean(mContext, mPersonInfoBean)
                            }
                        }
                    }
                }


            }

            // A failed lookup shows the unknown-place string but keeps any city already saved.
            override fun onError() {
                runOnUiThread {
                    tvLocation.text = getString(R.string.nokonws)
                }
            }

            override fun onComplete() {
            }

        })
        osmRequestLocationModel.requestOSMLocation(latitude, longitude, 0)
    }

    private fun requestAddressByLocation(lastLocation: Location) {

        val latitude = lastLocation.latitude
        val longitude = lastLocation.longitude
    }

    /**
     * Sets the click listener on the given row; the wheel listeners below are also set on each
     * call.
     */
    private fun registerClickListener(id: Int) {
        findViewById<View>(id).setOnClickListener(this)

        numberPicker1.setOnValueChangedListener { picker, oldVal, newVal ->
            LogUtil.e("--numberPicker1---oldVal=" + oldVal + "----newVal=" + newVal + "------")
            valuepicker1 = newVal
        }
        // In birthday mode a month change rebuilds the day wheel for that year and month; for
        // example index 1 reads monthList[1] = "02", so month 2 is passed with the year in
        // valuepicker1.
        numberPicker2.setOnValueChangedListener { picker, oldVal, newVal ->
            LogUtil.e("--numberPicker2---oldVal=" + oldVal + "----newVal=" + newVal + "------")
            valuepicker2 = newVal
            // The month-length update runs only after the year field holds a value, which
            // initBirthdayPicker sets before the listener can fire.
            if (mPickerType == PickerType_Birthday && (valuepicker1 != null && valuepicker2 != null)) {
                initBirthDayPickerDay(
                    DateTimeUtil.MaxDayFromDay_OF_MONTH(
                        valuepicker1!!, monthList[valuepicker2!!].toInt()
                    ), valuepicker3
                )
            }

        }
        numberPicker3.setOnValueChangedListener { picker, oldVal, newVal ->
            LogUtil.e("--numberPicker3---oldVal=" + oldVal + "----newVal=" + newVal + "------")
            valuepicker3 = newVal
        }
    }

    /**
     * Loads the bean from DemoCache together with the unit view model, then draws it; with a null
     * bean refreshView leaves the layout defaults.
     */
    private fun initData() {
        mPersonInfoBean = DemoCache.getPersonInfoBean(this, appUnitViewModel)
        refreshView()
    }

    private fun refreshView() {
        if (mPersonInfoBean == null) {
            return
        }

        // The avatar source follows the SDK level, matching onClick: photo-picker Uri strings from
        // SDK 33 on, file paths chosen through ImageSelector below it.
        if (Build.VERSION.SDK_INT >= 33) {
            if (StringUtils.isEmpty(mPersonInfoBean!!.headImageUri)) {
                imgIcon.setImageResource(R.mipmap.ic_head)
            } else {
                mPersonInfoBean!!.headImageUri?.let {
                    imgIcon.setImageURI(Uri.parse(it))
                }

            }
        } else {
            if (StringUtils.isEmpty(mPersonInfoBean!!.headSculpturePath)) {
                imgIcon.setImageResource(R.mipmap.ic_head)
            } else {
                LogUtil.e("-------------保存好的头像图片----------------" + mPersonInfoBean!!.headSculpturePath)
                // The stored path is turned into a content Uri by UriUtils; if Glide cannot load
                // it, header_0 is shown instead.
                Glide.with(mContext).load(
                    UriUtils.getImageContentUri(
                        mContext,
                        mPersonInfoBean!!.headSculpturePath
                    )
                ).error(R.mipmap.header_0).into(imgIcon)
            }
        }

        // Height is stored as an Int; zero or less counts as unset and shows an empty label.
        if (mPersonInfoBean!!.height > 0) {
            if (appUnitViewModel.mUnitForImperial.value == true) {
                val inVal = NumberUtil.cmToIn(mPersonInfoBean!!.height)
                tvHeight.text = FormatUtil.format(inVal)
            } else {
                tvHeight.text = mPersonInfoBean!!.height.toString()
            }
        } else {
            tvHeight.text = ""
        }
        // A null name, city or birthday leaves the label's existing text, so unset values keep
        // whatever the layout shows.
        if (mPersonInfoBean!!.userName != null) {
            tvNickName.text = mPersonInfoBean!!.userName
        }
        tvSex.text = mPersonInfoBean!!.getSexStr(this)
        if (mPersonInfoBean!!.city != null) {
            tvLocation.text = mPersonInfoBean!!.city
        }
        if (mPersonInfoBean!!.birthday != null) {
            tvBirthday.text = mPersonInfoBean!!.birthday
        }
        if (mPersonInfoBean!!.weight > 0) {
            if (appUnitViewModel.mUnitForImperial.value == true) {
                val lbsVal = NumberUtil.kgToLbs(mPersonInfoBean!!.weight)
                tvWeight.text = FormatUtil.format(lbsVal)
            } else {
                tvWeight.text = FormatUtil.format(mPersonInfoBean!!.weight)
            }
        } else {
            tvWeight.text = ""
        }

    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.img_home_person_icon -> {
                //选择头像


                //TODO 相册的数据获取  设置到文件中去
                if (Build.VERSION.SDK_INT >= 33) {
                    // Photo picker on SDK 33 and above needs no storage permission; older systems
                    // ask for it first and then open ImageSelector.
                    pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                } else {
                    requestStoragePermission()
                }
            }
            R.id.rlayout_person_info_nickname -> {
                showDialogChangeNickname()
            }
            R.id.rlayout_person_info_sex -> {
                selectSexDialog()
            }
            R.id.rlayout_person_info_birthday -> {
                mPickerType = PickerType_Birthday
                initBirthdayPicker()
                picketVisiableCount(3)
            
            }
            R.id.rlayout_person_info_height -> {
                mPickerType = PickerType_Height
                initHeightPicker()
                picketVisiableCount(1)
            }
            R.id.rlayout_person_info_weight -> {
                mPickerType = PickerType_Weight
                initWeightPicker()
                picketVisiableCount(2)
            
            }
            // Tapping the dimmed area outside the panel closes the picker without saving, the same
            // as cancel.
            R.id.rlayout_person_info_picker -> {
                rlayoutPicker.visibility = View.GONE
            }
            R.id.rlayout_person_info_pickeritem -> {
                // 点击选择区域本身不关闭
            }
            R.id.tv_person_info_picker_canel -> {
                rlayoutPicker.visibility = View.GONE
            }
            // The values are saved before the overlay is hidden, and hiding leaves the wheels as
            // they are for the next opening.
            R.id.tv_person_info_picker_sure -> {
                pickerSelectOk()
                rlayoutPicker.visibility = View.GONE
            }
            else -> {
            }

        }


    }


    /**
     * Turns the valuepicker fields back into stored values for the picker chosen in mPickerType,
     * saves the bean, and updates the label. Labels show the picker value in the current unit,
     * while the bean keeps metric values.
     */
    private fun pickerSelectOk() {
        if (mPickerType != null && mPickerType == PickerType_Height) {
            if (mPersonInfoBean != null) {
                if (appUnitViewModel.mUnitForImperial.value == true) {
                    // While mUnitForImperial is true, the height picker holds inches, so the value
                    // is turned back into centimetres before it is saved. The bean always stores
                    // centimetres.
                    mPersonInfoBean!!.height = NumberUtil.inToCm(valuepicker1!!)
                } else {
                    mPersonInfoBean!!.height = (valuepicker1!!)
                }
                // The bean is saved only when it exists, but the label below updates either way.
                JsonUtil.getInstance().savePersonInfoBean(
                    this,
                    mPersonInfoBean
                )
            }
            if (valuepicker1 != null) {
                tvHeight.text = valuepicker1.toString()
            }
        } else if (mPickerType != null && mPickerType == PickerType_Weight) {

            // Weight is rebuilt from the whole-number wheel and the tenths wheel as text:
            // valuepicker1 = 72 and valuepicker2 = 3 give "72" + ".3" = 72.3.
            if (valuepicker1 != null && valuepicker2 != null) {
                if (mPersonInfoBean != null) {
                    // An exception from parsing or saving is printed and skipped, and the label
                    // below is still updated.
                    try {
                        if (appUnitViewModel.mUnitForImperial.value == true) {
                            //英制的情况
                            val f = (valuepicker1.toString() + weightList[valuepicker2!!]).toDouble()
                            // While mUnitForImperial is true, the picker weight is in pounds and is
                            // turned back into kilograms for storage.
                            mPersonInfoBean!!.weight = NumberUtil.lbsToKG(f)
                        } else {

                            mPersonInfoBean!!.weight =
                                (valuepicker1.toString() + weightList[valuepicker2!!]).toDouble()
                        }

                        JsonUtil.getInstance()
                            .savePersonInfoBean(
                                this,
                                mPersonInfoBean
                            )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }


                // Shows the picker value itself, pounds in imperial mode, not the converted
                // kilograms that were stored.
                tvWeight.text = FormatUtil.format(
                    (valuepicker1.toString() + weightList[valuepicker2!!]).toDouble()
                )
            }

        } else if (mPickerType != null && mPickerType == PickerType_Birthday) {

            // Saved as year, two-digit month and unpadded day: 1990, index 4 and day 7 give
            // "1990-05-7". initBirthdayPicker parses each part with toInt, so this form reads back
            // correctly.
            if (valuepicker1 != null && valuepicker2 != null && valuepicker3 != null) {
                tvBirthday.text = valuepicker1.toString() + "-" + monthList[valuepicker2!!] + "-" + valuepicker3
                if (mPersonInfoBean != null) {
                    mPersonInfoBean!!.birthday =
                        valuepicker1.toString() + "-" + monthList[valuepicker2!!] + "-" + valuepicker3
                    JsonUtil.getInstance()
                        .savePersonInfoBean(
                            this,
                            mPersonInfoBean
                        )


                }
            }

        }
    }


    /**
     * Counts are cumulative: 1 shows only the first wheel, 2 the first two, 3 all three. The
     * overlay is made visible in every case.
     */
    private fun picketVisiableCount(count: Int) {
        rlayoutPicker.visibility = View.VISIBLE
        if (count >= 1) {
            numberPicker1.visibility = View.VISIBLE
            numberPicker2.visibility = View.GONE
            numberPicker3.visibility = View.GONE
        }
        if (count >= 2) {
            numberPicker2.visibility = View.VISIBLE
            numberPicker3.visibility = View.GONE
        }
        if (count >= 3) {
            numberPicker3.visibility = View.VISIBLE
        }

    }

    /**
     * Starts from 170 when the bean has no positive height, and converts the value and the range
     * to inches in imperial mode before filling the single wheel.
     */
    private fun initHeightPicker() {
        valuepicker1 = 170
        if (mPersonInfoBean != null) {
            if (mPersonInfoBean!!.height > 0) {
                valuepicker1 = mPersonInfoBean!!.height
            }
        }
        // The range is set in centimetres; in imperial mode the wheel's value and both ends are
        // each converted through NumberUtil.cmToIn and cut to whole numbers.
        var max = 230
        var min = 50
        var tag = getString(R.string.height_unit_cm, getString(R.string.unit_cm))
        if (appUnitViewModel.mUnitForImperial.value == true) {
            //英制的情况
            tag = getString(R.string.height_unit_cm, getString(R.string.unit_in))
            valuepicker1 = NumberUtil.cmToIn(valuepicker1!!).toInt()
            max = NumberUtil.cmToIn(230).toInt()
            min = NumberUtil.cmToIn(50).toInt()
        }
        initOnePicker(max, min, valuepicker1!!, tag, 1)
    }


    /**
     * Sets up numberPicker1 alone as a plain number wheel and copies the start value into
     * valuepicker1, so confirming without scrolling still saves it.
     */
    private fun initOnePicker(max: Int, min: Int, value: Int, tag: String, type: Int) {
        // Clears any month or tenths labels left from another picker so the wheel shows plain
        // numbers for the new range.
        numberPicker1.displayedValues = null
        numberPicker1.maxValue = max
        numberPicker1.minValue = min
        LogUtil.e("--initOnePicker---maxValue=--------" + numberPicker1.maxValue + "   " + numberPicker1.minValue + "  " + numberPicker1.value)
        numberPicker1.value = value
        tvPickerTitle.text = tag
        valuepicker1 = value
    }


    /**
     * Nickname dialog starts with the current label text. Blank input is ignored, but OK closes
     * the dialog either way.
     */
    private fun showDialogChangeNickname() {
        val builder = AlertDialog.Builder(this).create()
        val view = View.inflate(this, R.layout.dialog_change_nickname, null)
        builder.setView(view)
        builder.setCancelable(true)
        //自定义布局文件中的相应组件初始化
        val etv: EditText = view.findViewById(R.id.etv_dialog_change_nickname)
        val tvCanel: TextView = view.findViewById(R.id.tv_dialog_change_nickname_cancel)
        val tvOk: TextView = view.findViewById(R.id.tv_dialog_change_nickname_ok)
        etv.setText(tvNickName.text)
        tvCanel.setOnClickListener { builder.dismiss() }
        tvOk.setOnClickListener { v: View? ->
            val editable = etv.text
            if (editable != null && !StringUtils.isEmpty(editable.toString())) {
                tvNickName.text = editable.toString()
                mPersonInfoBean?.let {
                    it.userName = (editable.toString())
                    JsonUtil.getInstance().savePersonInfoBean(
                        this,
                        mPersonInfoBean
                    )
                }


            }
            builder.dismiss()
        }
        builder.show()
    }

    /**
     * The bean's sex value is used directly as the checked item index, and the chosen index is
     * saved back; index 0 is the man string and 1 the women string.
     */
    private fun selectSexDialog() {
        val selectIndex = if (mPersonInfoBean != null) mPersonInfoBean!!.sex else 0
        var builder = AlertDialog.Builder(this)
        val sexItems = arrayOf(getString(R.string.man), getString(R.string.women))
        builder.setSingleChoiceItems(sexItems, selectIndex) { dialog, which ->
            // which是被选中的位置
            dialog.dismiss()
            tvSex.text = sexItems[which]
            if (mPersonInfoBean != null) {
                mPersonInfoBean!!.sex = (which)
                JsonUtil.getInstance().savePersonInfoBean(this, mPersonInfoBean)
            }
        }
        var dialog = builder.create()
        dialog.show()
    }


    /**
     * Labels for the tenths wheel: the wheel's index equals the tenths digit, and the label text
     * is appended to the whole number in pickerSelectOk.
     */
    var weightList: Array<String> =
        arrayOf(".0", ".1", ".2", ".3", ".4", ".5", ".6", ".7", ".8", ".9")
    /**
     * Splits a stored weight into whole and tenths wheels: 72.36 kg gives valuepicker1 = 72 and
     * (723.6).toInt() % 10 = 3. With no positive weight the wheels start at 60 and .0.
     */
    private fun initWeightPicker() {
        valuepicker1 = 60
        valuepicker2 = 0
        if (mPersonInfoBean != null) {
            if (mPersonInfoBean!!.weight > 0) {
                if (appUnitViewModel.mUnitForImperial.value == true) {
                    // 当前状态下为英制
                    val lbsWeight = NumberUtil.kgToLbs(mPersonInfoBean!!.weight)
                    valuepicker1 = lbsWeight.toInt()
                    valuepicker2 = (lbsWeight * 10).toInt() % 10
                } else {
                    valuepicker1 = mPersonInfoBean!!.weight.toInt()
                    valuepicker2 = (mPersonInfoBean!!.weight * 10).toInt() % 10
                }

            }
        }
        // The range is 30 to 200 kg; in imperial mode both ends are converted with
        // NumberUtil.kgToLbs and cut to whole numbers when applied below.
        var max = 200.0
        var min = 30.0
        if (appUnitViewModel.mUnitForImperial.value == true) {
            //英制的情况
            max = NumberUtil.kgToLbs(200.0)
            min = NumberUtil.kgToLbs(30.0)
            tvPickerTitle.text = getString(
                R.string.weight_unit_kg,
                getString(R.string.unit_lbs)
            )

        } else {
            tvPickerTitle.text = getString(
                R.string.weight_unit_kg,
                getString(R.string.unit_kg)
            )
        }

        numberPicker1.displayedValues = null
        numberPicker1.maxValue = max.toInt()
        numberPicker1.minValue = min.toInt()
        numberPicker1.value = valuepicker1!!

        numberPicker1.descendantFocusability = (NumberPicker.FOCUS_BLOCK_DESCENDANTS)

        // numberPicker2 is shared with the 12-month birthday labels; the branch chooses whether
        // labels or range change first by comparing the label count with the wheel's current
        // maxValue.
        if (weightList.size > numberPicker2.maxValue) {
            numberPicker2.displayedValues = weightList
            numberPicker2.minValue = (0)
            numberPicker2.maxValue = (weightList.size - 1)
        } else {
            numberPicker2.minValue = 0
            numberPicker2.maxValue = weightList.size - 1
            numberPicker2.displayedValues = weightList
        }
        // valuepicker2 is always within 0–9 here, matching the ten labels.
        numberPicker2.value = valuepicker2!!
    }

    /**
     * Month labels; a wheel index from 0 to 11 is one less than the month number it shows.
     */
    var monthList: Array<String> =
        arrayOf("01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12")


    /**
     * Seeds year, month and day from the stored "year-month-day" text, or defaults to last year
     * with month index 1 when none is stored. Then it fills all three wheels, with the day range
     * worked out for that year and month.
     */
    private fun initBirthdayPicker() {
        tvPickerTitle.text = getString(R.string.birthday)
        valuepicker1 = DateTimeUtil.getCurrentYear() - 1

        valuepicker2 = 1
        if (mPersonInfoBean != null) {
            if (!StringUtils.isEmpty(mPersonInfoBean!!.birthday)) {
                if (mPersonInfoBean!!.birthday!!.contains("-")) {
                    // "1990-05-17" splits into three parts, giving year 1990, month index 5 - 1 =
                    // 4 and day 17; any other part count keeps the defaults.
                    val l: List<*> = mPersonInfoBean!!.birthday!!.split("-")
                    if (l.size == 3) {
                        valuepicker1 = l[0].toString().toInt()
                        valuepicker2 = l[1].toString().toInt() - 1
                        valuepicker3 = l[2].toString().toInt()
                    }
                }
            }
        }

        // The year wheel runs from 1940 to last year, so the current year cannot be chosen.
        numberPicker1.displayedValues = null
        numberPicker1.maxValue = DateTimeUtil.getCurrentYear() - 1
        numberPicker1.minValue = 1940
        numberPicker1.value = valuepicker1!!
        numberPicker1.descendantFocusability = (NumberPicker.FOCUS_BLOCK_DESCENDANTS)

        if (monthList.size > numberPicker2.maxValue) {
            numberPicker2.displayedValues = monthList
            numberPicker2.minValue = (0)
            numberPicker2.maxValue = (monthList.size - 1)
        } else {
            numberPicker2.minValue = 0
            numberPicker2.maxValue = (monthList.size - 1)
            numberPicker2.displayedValues = monthList
        }
        numberPicker2.value = valuepicker2!!

        // When no birthday is stored, valuepicker3 keeps whatever an earlier picker left; a null
        // becomes day 1 in initBirthDayPickerDay.
        initBirthDayPickerDay(
            DateTimeUtil.MaxDayFromDay_OF_MONTH(
                valuepicker1!!,
                monthList[valuepicker2!!].toInt()
            ), valuepicker3
        )
    }

    /**
     * Sets the day wheel to run from 1 to maxDay, the month length from DateTimeUtil. It is called
     * when the birthday picker opens and again whenever the month wheel changes.
     */
    private fun initBirthDayPickerDay(maxDay: Int, value: Int?) {
        numberPicker3.displayedValues = null
        numberPicker3.maxValue = maxDay
        numberPicker3.minValue = 1
        // A missing day falls back to 1 and a day past maxDay is limited to it; valuepicker3 is set
        // to that same value, so the confirm step sees a day even if the wheel never moves.
        val day = minOf(value ?: 1, maxDay)
        numberPicker3.value = day
        valuepicker3 = day
    }

    /**
     * Recolours the wheel's divider lines by reflection: it finds the NumberPicker field named
     * mSelectionDivider, makes it accessible and puts a ColorDrawable in it. If no field with that
     * name exists, the picker keeps its default divider.
     */
    private fun setNumberPickerDividerColor(number_picker: NumberPicker) {
        val pickerFields: Array<Field> = NumberPicker::class.java.getDeclaredFields()
        for (pf: Field in pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true)
                try {
                    pf.set(number_picker, ColorDrawable(this.resources.getColor(R.color.blue_105fff)))
                } catch (e: IllegalAccessException) {

                    e.printStackTrace()
                }
                // Stops at the first matching field, so the drawable is assigned only once.
                break
            }
        }
    }

    /**
     * Asks through XXPermissions for the write permissions PermissionSdkUtil returns, and opens
     * the image selector only when all of them are granted.
     */
    private fun requestStoragePermission() {

        val writePermission: Array<String> = PermissionSdkUtil.getWritePermission()

        XXPermissions.with(this)
            .permission(writePermission)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        selectPic(1)
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    // A permanent denial leads to the app's permission settings page, since asking
                    // again would show no dialog; a plain denial only shows a toast.
                    if (never) {
                        Utils.showToast(getString(R.string.permanently_denied_authorization_and_tip))
                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                        XXPermissions.startPermissionActivity(mContext, permissions)
                    } else {
                        Utils.showToast(getString(R.string.failed_to_obtain_storage_permissions))
                    }

                }
            })
    }

    private fun selectPic(
        num: Int
    ) {

        // Opens ImageSelector with the camera option, preview and a maximum of num images; the
        // result comes back to onActivityResult under REQUEST_CODE.
        ImageSelector.builder()
            .useCamera(true)// 设置是否使用拍照
            .setSingle(false)  //设置是否单选
            .setCrop(false)
            .setCropRatio(1.0f)// 图片剪切的宽高比例
            .canPreview(true) //是否可以预览图片，默认为true
            .setMaxSelectCount(num) // 图片的最大选择数
            .start(this, REQUEST_CODE) // 打开相册
    }

    /**
     * Handles the ImageSelector result: it reads the chosen paths from the "select_result" extra
     * and uses only the first entry. The is_camera_image flag is read only for the log.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == REQUEST_CODE && data != null)) {
            val mlist = data.getStringArrayListExtra("select_result")
            val removePhoto = data.getBooleanExtra("is_camera_image", false)
            LogUtil.d("avatar", "是否是拍照图片：" + removePhoto + "  " + mlist?.size)
            if (!mlist.isNullOrEmpty()) {
                var imgUrlStr = mlist!![0]

                if (!StringUtils.isEmpty(imgUrlStr)) {
                    val url = imgUrlStr
                    LogUtil.i("-图片路径--" + url)
                    // Local paths are shown through a content Uri and saved as headSculpturePath,
                    // which refreshView uses below SDK 33.
                    if (!url.startsWith("http")) {
                        if (!StringUtils.isEmpty(url)) {
                            Glide.with(mContext).load(UriUtils.getImageContentUri(mContext, url)).error(R.mipmap.header_0).into(imgIcon)
                        }
                        if (mPersonInfoBean != null) {
                            mPersonInfoBean!!.headSculpturePath = (url)
                            JsonUtil.getInstance().savePersonInfoBean(
                                this,
                                mPersonInfoBean
                            )
                        }

                    } else {
                        // Addresses starting with http are only displayed and are not saved to the
                        // bean.
                        Glide.with(mContext).load(url).into(imgIcon)
                    }
                }

            }
        }
    }

    /**
     * Removes this activity as a location listener from lmgr, when there is one, before the base
     * class cleans up.
     */
    override fun onDestroy() {
        lmgr?.removeUpdates(this)
        super.onDestroy()
    }
}
