/*
 * Shows a settings screen with a five-option theme picker and links to profile, password and
 * moderator screens. onViewCreated checks the radio button that matches the theme number stored in
 * CacheData.Statics.cacheData and colours all button labels. onResume then installs the change
 * listener, which writes the new number back and notifies the host through the listener that
 * onAttach captured. Navigation replaces R.id.menu_container and adds to the back stack, and back
 * press is intercepted to reset the toolbar title.
 */
package uz.simplex.classcom.ui.uiMain.menu

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.fragment.app.Fragment

import timber.log.Timber

import uz.simplex.classcom.R
import uz.simplex.classcom.common.SetAppThemeBtnClickListener
import uz.simplex.classcom.extension.replaceFragment
import uz.simplex.classcom.ui.global.BaseFragment
import uz.simplex.classcom.ui.global.cache.CacheData
import uz.simplex.classcom.ui.uiMain.user.EditPasswordFragment
import uz.simplex.classcom.ui.uiMain.user.EditProfileFragment
import uz.simplex.classcom.ui.uiMain.user.ProfileFragment

class SettingsFragment : BaseFragment() {

    override val layoutRes = R.layout.settings_fragment

    /**
     * Set in onAttach only when the host activity implements SetAppThemeBtnClickListener.
     * Otherwise it stays null, and theme changes are stored without notifying anyone.
     */
    private var click: SetAppThemeBtnClickListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Maps the stored theme number 1 to 5 onto its radio button. Any other value leaves the
        // group as the layout defines it and skips the colour change. This runs before onResume
        // attaches the listener, so restoring the selection neither writes the theme back nor
        // triggers the host.
        when (CacheData.Statics.cacheData.appTheme) {
            1 -> {
                requireView().findViewById<RadioGroup>(R.id.rg_theme_group)
                    .check(requireView().findViewById<AppCompatRadioButton>(R.id.rb_classic).id)
                setRadioBtnTextColor(R.color.black)
            }
            2 -> {
                requireView().findViewById<RadioGroup>(R.id.rg_theme_group)
                    .check(requireView().findViewById<AppCompatRadioButton>(R.id.rb_dark).id)
                // Only the dark theme (2) uses white button text; every other theme uses black.
                setRadioBtnTextColor(R.color.white)
            }
            3 -> {
                requireView().findViewById<RadioGroup>(R.id.rg_theme_group)
                    .check(requireView().findViewById<AppCompatRadioButton>(R.id.rb_sea).id)
                setRadioBtnTextColor(R.color.black)
            }
            4 -> {
                requireView().findViewById<RadioGroup>(R.id.rg_theme_group)
                    .check(requireView().findViewById<AppCompatRadioButton>(R.id.rb_light).id)
                setRadioBtnTextColor(R.color.black)
            }
            5 -> {
                requireView().findViewById<RadioGroup>(R.id.rg_theme_group)
                    .check(requireView().findViewById<AppCompatRadioButton>(R.id.rb_glass).id)
                setRadioBtnTextColor(R.color.black)
            }
        }
        // Each label and its arrow icon open the same screen, and each pushes it onto the back
        // stack.
        requireView().findViewById<TextView>(R.id.tv_edit_profile).setOnClickListener {
            createFragment(EditProfileFragment(), true)
        }
        requireView().findViewById<ImageView>(R.id.icn_click).setOnClickListener {
            createFragment(EditProfileFragment(), true)
        }
        requireView().findViewById<TextView>(R.id.tv_edit_password).setOnClickListener {
            createFragment(EditPasswordFragment(), true)
        }
        requireView().findViewById<ImageView>(R.id.icn_click_2).setOnClickListener {
            createFragment(EditPasswordFragment(), true)
        }
        requireView().findViewById<TextView>(R.id.tv_moderator).setOnClickListener {
            createFragment(ProfileFragment(), true)
        }
        requireView().findViewById<ImageView>(R.id.icn_click_3).setOnClickListener {
            createFragment(ProfileFragment(), true)
        }
    }

    /**
     * Applies one colour resource to all five theme buttons, for example R.color.white when theme
     * 2 is restored.
     */
    private fun setRadioBtnTextColor(colorRes: Int) {
        requireView().findViewById<AppCompatRadioButton>(R.id.rb_classic)
            .setTextColor(resources.getColor(colorRes))
        requireView().findViewById<AppCompatRadioButton>(R.id.rb_dark)
            .setTextColor(resources.getColor(colorRes))
        requireView().findViewById<AppCompatRadioButton>(R.id.rb_sea)
            .setTextColor(resources.getColor(colorRes))
        requireView().findViewById<AppCompatRadioButton>(R.id.rb_light)
            .setTextColor(resources.getColor(colorRes))
        requireView().findViewById<AppCompatRadioButton>(R.id.rb_glass)
            .setTextColor(resources.getColor(colorRes))
    }

    /**
     * Setting the listener here keeps the initial check in onViewCreated from counting as a user
     * choice. Each resume replaces the previous listener rather than adding another.
     */
    override fun onResume() {
        super.onResume()
        // Store the chosen theme and let the host apply it
        requireView().findViewById<RadioGroup>(R.id.rg_theme_group).setOnCheckedChangeListener { _, _ ->
            when (requireView().findViewById<RadioGroup>(R.id.rg_theme_group).checkedRadioButtonId) {
                // The checked id is compared against each button's id in turn. The matching branch
                // stores its number, so picking rb_sea stores 3, and then calls the host if one
                // was captured.
                requireView().findViewById<AppCompatRadioButton>(R.id.rb_classic).id -> {
                    CacheData.Statics.cacheData.appTheme = 1; click?.appClickBtn()
                }
                requireView().findViewById<AppCompatRadioButton>(R.id.rb_dark).id -> {
                    CacheData.Statics.cacheData.appTheme = 2; click?.appClickBtn()
                }
                requireView().findViewById<AppCompatRadioButton>(R.id.rb_sea).id -> {
                    CacheData.Statics.cacheData.appTheme = 3; click?.appClickBtn()
                }
                requireView().findViewById<AppCompatRadioButton>(R.id.rb_light).id -> {
                    CacheData.Statics.cacheData.appTheme = 4; click?.appClickBtn()
                }
                requireView().findViewById<AppCompatRadioButton>(R.id.rb_glass).id -> {
                    CacheData.Statics.cacheData.appTheme = 5; click?.appClickBtn()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface still shows this screen but receives no
        // theme callback.
        if (context is SetAppThemeBtnClickListener) {
            click = context
        }
        // Back press restores the toolbar title and leaves this screen
        val callback: OnBackPressedCallback =
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    (activity?.findViewById(R.id.app_menu_title) as TextView?)?.text =
                    getString(R.string.app_name)
                    activity?.let {
                        it.supportFragmentManager?.popBackStack()
                    }
                }
            }
        // Registered with this fragment as lifecycle owner, so it intercepts back only while the
        // fragment is at least started and is removed when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    private fun createFragment(f: Fragment, isAddBackStack: Boolean = false) {
        Timber.d("createFragment $f")
        // The default isAddBackStack is false, but every caller here passes true. If
        // fragmentManager is null, nothing is shown.
        fragmentManager?.replaceFragment(R.id.menu_container, f, isAddBackStack)
    }
}
