/*
 * Shows the moderator's profile. On view creation it gets the API client and the cached language,
 * then requests moderator data on an IO thread and fills the views on the main thread. The request
 * is held in a CompositeDisposable that is cleared when the view is destroyed. On error, the
 * profile image is replaced by an error icon. The Telegram nickname from the response decides what
 * the phone row's click listener opens.
 */
package uz.simplex.classcom.ui.uiMain.user

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import uz.simplex.classcom.R
import uz.simplex.classcom.models.retrofitModels.registerModels.ModeratorModel
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.retrofit.ClassComInterface
import uz.simplex.classcom.ui.global.BaseFragment
import uz.simplex.classcom.ui.global.cache.CacheData

class ProfileFragment : BaseFragment() {
    private lateinit var classComInterface: ClassComInterface

    override val layoutRes = R.layout.profile_fragment
    private var language = ""
    /**
     * Starts empty, so taps on the phone row before the response arrives do nothing; loadDataToUI
     * sets it from the model.
     */
    private var telegramNickname: String? = ""
    private val cd = CompositeDisposable()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        classComInterface = ClassComClient.Static.getInstance()
        // Must be read before loadModeratorData, because loadDataToUI uses it to order the job
        // text.
        language = CacheData.Statics.cacheData.language
        loadModeratorData()
        // Tapping the phone row opens the moderator's Telegram profile, if one is known
        view.findViewById<TextView>(R.id.phone_header_text).setOnClickListener {
            if (telegramNickname != null && telegramNickname != "") {
                Intent(Intent.ACTION_VIEW, Uri.parse("http://telegram.me/$telegramNickname")).apply {
                    startActivity(this)
                }
            }
        }
    }

    override fun onDestroyView() {
        // Clearing disposes the pending request, so its callbacks, which call requireView(), don't
        // run after the view is gone; clear() keeps the container usable if the view is recreated.
        cd.clear()
        super.onDestroyView()
    }

    private fun loadModeratorData() {
        val disposable = classComInterface.getModeratorData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    loadDataToUI(model)
                }, { e ->
                        requireView().findViewById<AppCompatImageView>(R.id.profil_image)
                                .setImageDrawable(resources
                                        .getDrawable(R.drawable.ic_error_outline_black_24dp))
                })
        cd.add(disposable)
    }

    private fun loadDataToUI(model: ModeratorModel?) {
        Glide.with(requireContext())
                .load(model?.imageUrl)
                .into(requireView().findViewById<AppCompatImageView>(R.id.profil_image))
        requireView().findViewById<TextView>(R.id.profil_name).text =
                "${model?.firstName} ${model?.lastName}"
        // For "ru" the job label comes before the course name; every other language puts the
        // course name first.
        if (language == "ru") {
            requireView().findViewById<TextView>(R.id.profil_job).text =
                    "${resources.getString(R.string.profil_job)} ${model?.courseName}"
        } else {
            requireView().findViewById<TextView>(R.id.profil_job).text =
                    "${model?.courseName} ${resources.getString(R.string.profil_job)}"
        }
        requireView().findViewById<TextView>(R.id.address_header_text).text = model?.regionName
        requireView().findViewById<TextView>(R.id.email_header_text).text = model?.email
        requireView().findViewById<TextView>(R.id.phone_header_text).text = model?.phone
        // orEmpty turns a missing tg into "", which the click listener treats as no nickname.
        telegramNickname = model?.tg.orEmpty()
        requireView().findViewById<TextView>(R.id.text_bio).text = model?.bio
    }
}
