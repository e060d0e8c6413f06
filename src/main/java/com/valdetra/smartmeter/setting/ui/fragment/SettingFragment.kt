/*
 * Shows a profile summary on the settings screen (name, city, avatar, height, weight and birth
 * year) and opens other settings screens when their rows are tapped. onCreateView inflates the
 * layout, and initView binds the views, wires the click handlers, observes the app-wide
 * imperial-unit flag and reads the profile bean once from DemoCache. onResume then draws that
 * bean. Only refreshChbView writes the body values and unit labels, so it runs again whenever the
 * checkbox toggles or the unit flag changes. A checked box shows the real values and an unchecked
 * one masks them.
 */
package com.valdetra.smartmeter.setting.ui.fragment

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.donkingliang.imageselector.utils.UriUtils
import com.google.android.material.imageview.ShapeableImageView
import com.valdetra.smartmeter.DemoCache
import com.valdetra.smartmeter.R
import com.valdetra.smartmeter.app.App
import com.valdetra.smartmeter.base.BaseFragment
import com.valdetra.smartmeter.data.ui.GuideBookActivity
import com.valdetra.smartmeter.setting.bean.PersonInfoBean
import com.valdetra.smartmeter.setting.ui.AssociationThirdAppActivity
import com.valdetra.smartmeter.setting.ui.PersonInfoActivity
import com.valdetra.smartmeter.setting.ui.SafetyFunctionActivity
import com.valdetra.smartmeter.setting.ui.SettingActivity
import com.valdetra.smartmeter.setting.ui.SportSettingActivity
import com.valdetra.smartmeter.utils.FormatUtil
import com.valdetra.smartmeter.utils.NumberUtil
import com.valdetra.smartmeter.utils.StringUtils
import com.valdetra.smartmeter.viewmodel.UnitAppViewModel

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class SettingFragment : BaseFragment(), View.OnClickListener {
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Stores both strings under the literal keys "param1" and "param2", which onCreate reads back,
     * so the keys used on both sides must stay identical.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SettingFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are null when the fragment is built without newInstance, and both params then
        // stay null.
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    /**
     * 身高
     */
    lateinit var tvHeight: TextView

    /**
     * 体重
     */
    lateinit var tvWeight: TextView

    /**
     * 生日
     */
    lateinit var tvBirthday: TextView

    /**
     * 隐藏
     */
    lateinit var chbHide: CheckBox

    /**
     * 姓名
     */
    lateinit var tvUserName: TextView

    /**
     * 地区
     */
    lateinit var tvCityArea: TextView

    /**
     * 头像
     */
    lateinit var imgIcon: ShapeableImageView

    /**
     * 身高单位
     */
    lateinit var tvHeightUnit: TextView

    /**
     * 体重单位
     */
    lateinit var tvWeightUnit: TextView

    /**
     * Set in initView from the App instance, so it is null before the first view is created; the
     * same object is shared with the rest of the app.
     */
    private var appUnitViewModel: UnitAppViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        var viewRoot = inflater.inflate(R.layout.fragment_setting, container, false)
        initView(viewRoot)
        return viewRoot
    }

    /**
     * Holds the profile as read when the view was built; while it is null, refreshView and
     * refreshChbView return without touching any view.
     */
    var mPersonInfoBean: PersonInfoBean? = null

    private fun initView(viewRoot: View) {
        // Status-bar padding is applied only while a context is available.
        context?.let {
            setStatusHeight(it, viewRoot)
        }

        tvHeight = viewRoot.findViewById(R.id.tv_setting_person_height)
        tvWeight = viewRoot.findViewById(R.id.tv_setting_person_weight)
        tvBirthday = viewRoot.findViewById(R.id.tv_setting_person_birthday)
        chbHide = viewRoot.findViewById(R.id.chb_setting_person_hide)
        tvUserName = viewRoot.findViewById(R.id.tv_setting_person_name)
        tvCityArea = viewRoot.findViewById(R.id.tv_setting_person_cityarea)
        imgIcon = viewRoot.findViewById(R.id.img_setting_person_icon)
        tvHeightUnit = viewRoot.findViewById(R.id.tv_setting_person_height_unit)
        tvWeightUnit = viewRoot.findViewById(R.id.tv_setting_person_weight_unit)

        val rLayoutInfo: RelativeLayout = viewRoot.findViewById(R.id.rlayout_setting_person_info)
        rLayoutInfo.setOnClickListener(this)
        viewRoot.findViewById<RelativeLayout>(R.id.rlayout_person_info).setOnClickListener(this)
        viewRoot.findViewById<RelativeLayout>(R.id.rlayout_person_sport).setOnClickListener(this)
        viewRoot.findViewById<RelativeLayout>(R.id.rlayout_person_setting)
            .setOnClickListener(this)
        viewRoot.findViewById<RelativeLayout>(R.id.rlayout_person_guide_book)
            .setOnClickListener(this)
        viewRoot.findViewById<RelativeLayout>(R.id.rlayout_person_third_app)
            .setOnClickListener(this)
        viewRoot.findViewById<RelativeLayout>(R.id.rlayout_person_openstreetmap)
            .setOnClickListener(this)
        viewRoot.findViewById<RelativeLayout>(R.id.rlayout_person_safety_function)
            .setOnClickListener(this)

        // requireActivity throws if the fragment is not attached, and the cast requires the
        // application class to be App.
        appUnitViewModel = (requireActivity().application as App).getAppUnitViewModel()
        // The observer is bound to the view lifecycle, so it is removed when this view is destroyed.
        // Each new view registers its own observer on the app-wide view model.
        appUnitViewModel?.mUnitForImperial?.observe(viewLifecycleOwner) {
            refreshChbView()
        }
        // The listener ignores its arguments and redraws from the current checkbox state, so both
        // check and uncheck are handled by the same call.
        chbHide.setOnCheckedChangeListener { buttonView, isChecked ->
            refreshChbView()
        }

        // Must run after appUnitViewModel is assigned above, because it is dereferenced with !!;
        // the bean is loaded once per view and is not reread on resume.
        mPersonInfoBean = context?.let {
            DemoCache.getPersonInfoBean(it, appUnitViewModel!!)
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws each time the fragment becomes visible, using the bean cached in initView.
        refreshView()
    }

    private fun refreshView() {
        val mInfoBean: PersonInfoBean? = mPersonInfoBean
        if (mInfoBean == null) {
            return
        }
        refreshChbView()
        // A null name or city leaves the text that is already shown, such as the layout default.
        if (mInfoBean.userName != null) {
            tvUserName.text = mInfoBean.userName
        }
        if (mInfoBean.city != null) {
            tvCityArea.text = mInfoBean.city
        }
        // On API 33 and above the avatar comes from headImageUri; on older versions it comes from
        // the file path in headSculpturePath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!StringUtils.isEmpty(mInfoBean.headImageUri)) {
                // headImageUri is known to be non-empty here, so !! relies on the isEmpty check
                // above.
                val uri: Uri = Uri.parse(mInfoBean.headImageUri!!)
                imgIcon.setImageURI(uri)
            } else {
                imgIcon.setImageResource(R.mipmap.ic_head)
            }
        } else {
            // Glide loads the content URI that was resolved from the file path and falls back to
            // ic_head on a load error; with no context the image is left as it is.
            if (!StringUtils.isEmpty(mInfoBean.headSculpturePath)) {
                context?.let {
                    Glide.with(it)
                        .load(UriUtils.getImageContentUri(it, mInfoBean.headSculpturePath))
                        .error(R.mipmap.ic_head)
                        .into(imgIcon)
                }
            } else {
                imgIcon.setImageResource(R.mipmap.ic_head)
            }
        }
    }

    /**
     * 设置显示隐藏
     */
    private fun refreshChbView() {
        // Called from refreshView, from the checkbox listener and from the unit observer, so it
        // must not rely on anything that refreshView does first.
        val mInfoBean: PersonInfoBean? = mPersonInfoBean
        if (mInfoBean == null) {
            return
        }
        if (chbHide.isChecked) {
            // A height of zero or below counts as unset and shows "--" instead of a number.
            if (mInfoBean.height > 0) {
                // When mUnitForImperial is true the height is converted to inches, and the unit
                // labels below switch to in and lbs the same way, so a value and its label always
                // agree.
                if (appUnitViewModel?.mUnitForImperial?.value == true) {
                    val mIn: Float = NumberUtil.cmToIn(mInfoBean.height)
                    tvHeight.text = FormatUtil.format(mIn)
                } else {
                    tvHeight.text = mInfoBean.height.toString()
                }
            } else {
                tvHeight.text = "--"
            }
            if (mInfoBean.weight > 0) {
                if (appUnitViewModel?.mUnitForImperial?.value == true) {
                    // The pound value is narrowed to Float and widened back to Double before it is
                    // formatted.
                    val mLbs: Float = NumberUtil.kgToLbs(mInfoBean.weight).toFloat()
                    tvWeight.text = FormatUtil.format(mLbs.toDouble())
                } else {
                    tvWeight.text = FormatUtil.format(mInfoBean.weight)
                }
            } else {
                tvWeight.text = "--"
            }
            if (!StringUtils.isEmpty(mInfoBean.birthday)) {
                if (!StringUtils.isEmpty(mInfoBean.birthday)) {
                    // Only the first four characters are shown, so "1990-05-12" displays as
                    // "1990"; the stored string must have at least four characters.
                    val y: String = mInfoBean.birthday!!.substring(0, 4)
                    tvBirthday.text = y
                } else {
                    tvBirthday.text = mInfoBean.birthday
                }
            } else {
                tvBirthday.text = "---"
            }

        } else {
            // An unchecked box replaces all three values with asterisks, while name, city and
            // avatar stay visible.
            tvHeight.text = "**"
            tvWeight.text = "**"
            tvBirthday.text = "***"
        }
        // Unit labels are updated whatever the checkbox state. In imperial mode the early return
        // skips the metric labels below.
        appUnitViewModel?.let {
            if (it.mUnitForImperial?.value == true) {
                // Each label resource takes the unit name as a format argument, so only that
                // argument changes between the imperial and metric branches.
                tvHeightUnit.text = getString(R.string.str_height_cm, getString(R.string.unit_in))
                tvWeightUnit.text = getString(R.string.str_weight_kg, getString(R.string.unit_lbs))
                return
            }
        }
        tvHeightUnit.text = getString(R.string.str_height_cm, getString(R.string.unit_cm))
        tvWeightUnit.text = getString(R.string.str_weight_kg, getString(R.string.unit_kg))
    }

    /**
     * Each branch opens its screen through that activity's static start method. Nothing happens
     * when the context is null or when the tapped view's id has no branch here.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlayout_person_info -> {
                context?.let { PersonInfoActivity.start(it) }
            }

            R.id.rlayout_person_sport -> {
                context?.let { SportSettingActivity.start(it) }
            }

            R.id.rlayout_person_setting -> {
                context?.let { SettingActivity.start(it) }
            }

            R.id.rlayout_person_third_app -> {
                context?.let { AssociationThirdAppActivity.start(it) }

            }

            R.id.rlayout_person_guide_book -> {
                context?.let { GuideBookActivity.start(it) }
            }
            R.id.rlayout_person_safety_function -> {
                context?.let { SafetyFunctionActivity.start(it) }
            }
        }
    }
}
