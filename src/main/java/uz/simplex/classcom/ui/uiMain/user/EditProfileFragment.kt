/*
 * Lets the user edit name, surname and email, pick an avatar, switch between Russian and Uzbek,
 * and set a text size with a seek bar. Saving reads the three fields into an EditAccountModel and
 * sends it, then refetches the account to refresh the cached names. A gallery pick becomes the
 * shown image and imageUrl, a base64 PNG data URL, and is also written to avatar.png in the cache
 * dir. Later views reload that file when the cached userProfileImage flag is set. Account requests
 * go into cd, which onStop clears, and language and font changes reach the host activity through
 * listeners taken in onAttach.
 */
package uz.simplex.classcom.ui.uiMain.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Toast

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.change_profile_fragment.*

import timber.log.Timber

import uz.simplex.classcom.R
import uz.simplex.classcom.common.OnFontChangedListener
import uz.simplex.classcom.common.SetAppThemeBtnClickListener
import uz.simplex.classcom.common.SimpleSelectedListener
import uz.simplex.classcom.models.retrofitModels.registerModels.EditAccountModel
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.retrofit.ClassComInterface
import uz.simplex.classcom.ui.global.BaseFragment
import uz.simplex.classcom.ui.global.cache.CacheData
import uz.simplex.classcom.ui.global.cache.CacheData.Statics

/**
 * Locale codes handed to LocaleHelper and held in language.
 */
private const val RU = "ru"
private const val UZ = "uz"

class EditProfileFragment : BaseFragment() {


    private lateinit var classComInterface: ClassComInterface
    private var click: SetAppThemeBtnClickListener? = null
    private var fontChangeListener: OnFontChangedListener? = null
    override val layoutRes: Int = R.layout.change_profile_fragment
    /**
     * Request code for the gallery pick; onActivityResult acts on a result only when it carries
     * this code.
     */
    private var FROM_GALLERY: Int = 3
    private val cd = CompositeDisposable()
    /**
     * Sent as the account image; stays empty until an avatar is loaded from cache or picked.
     */
    private var imageUrl = ""
    /**
     * Locale of the current spinner choice, set in setUpSpinner before its listener so the first
     * selection callback sees no change.
     */
    private var language = ""
    /**
     * Read once when the fragment is built and used for the initial label sizes; the seek bar
     * changes them later.
     */
    private var autoSize = CacheData.Statics.cacheData.autoSize

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        classComInterface = ClassComClient.Static.getInstance()
        val progress = Statics.cacheData.progress

        //Spinner
        val languages = arrayOf("Русский", "O'zbekcha")
        setUpSpinner(sp_language, languages)

        add_photo_text.textSize = autoSize
        tv_language.textSize = autoSize
        email_text.textSize = autoSize
        surname_text.textSize = autoSize
        name_text.textSize = autoSize
        tv_sb_progress.text = autoSize.toInt().toString()

        // Runs before the listener is attached, so restoring the saved position does not recompute
        // sizes here.
        seekbarSetProgress(progress)



        add_photo_text.setOnClickListener {
            uploadPhoto()
        }

        // saveBitmap sets this flag after writing avatar.png, so a photo picked earlier is shown
        // again.
        if (Statics.cacheData.userProfileImage)
            readFromFile()

        button_change_profil.setOnClickListener {
            setUpAccountData()
        }

        seek_bar.progressDrawable.setColorFilter(resources.getColor(R.color.white_red), PorterDuff.Mode.MULTIPLY)
        seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The loop leaves the last value, progress / 10 + 14: progress 35 gives 3 + 14 =
                // 17 sp for every label and the counter.
                for (i in 0..progress / 10) {

                    (i + 14f).apply {
                        add_photo_text.textSize = this
                        tv_language.textSize = this
                        email_text.textSize = this
                        surname_text.textSize = this
                        name_text.textSize = this
                        tv_sb_progress.text =
                            (i + 14).toString()
                    }

                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Persist the raw position so seekbarSetProgress restores it next time.
                val progress = seekBar!!.progress
                Statics.cacheData.progress = progress
                // autoSize ends as progress / 10 + 14, and the listener is called for each size
                // from 14 up to that value, the last call with the final one.
                for (i in 0..progress / 10) {
                    Statics.cacheData.autoSize = i + 14f
                    fontChangeListener?.onFontChanged(i + 14f)

                }
            }
        })

    }

    private fun seekbarSetProgress(size: Int) {
        seek_bar.progress = size
    }

    private fun setUpAccountData() {
        setUpAccountRequest(loadData())
    }

    private fun setUpAccountRequest(data: EditAccountModel) {
        // Runs on the io scheduler and handles the reply on the main thread, since the callbacks
        // show toasts and lead to cache updates.
        cd.add(classComInterface.setAccountData(data).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Refetch so the cached first and last names match what the server stored.
                getAccountData()

            }, { t: Throwable ->
                t.toString()
                // Any failure, not only a network one, shows the same message.
                Toast.makeText(requireContext(), R.string.internet_msg, Toast.LENGTH_SHORT).show()
            }))

    }

    private fun getAccountData() {
        // Errors here are swallowed, and the cached names then keep their old values.
        cd.add(classComInterface.getAccountData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                Statics.cacheData.setUserData(
                    response.firstName,
                    response.lastName
                )
            }, { t ->
                t.toString()

            }))
    }

    override fun onStop() {
        super.onStop()
        // Disposes pending account requests so their main-thread callbacks don't run against a
        // stopped view.
        cd.clear()
    }


    /**
     * Reads the three fields as typed; empty ones are flagged through setMessage but still sent,
     * together with imageUrl, language and the cached login.
     */
    private fun loadData(): EditAccountModel {
        val email = edit_text_change_profil_email.text.toString()
        setMessage(email, edit_text_change_profil_email)
        val name = edit_text_change_profil_name.text.toString()
        setMessage(name, edit_text_change_profil_name)
        val surName = edit_text_change_profil_surname.text.toString()
        setMessage(surName, edit_text_change_profil_surname)
        val login = Statics.cacheData.userLogin
        val dataModel = EditAccountModel(
            true,
            email,
            name,
            imageUrl,
            language,
            surName,
            login
        )

        return dataModel
    }

    /**
     * Only shows an error on the field; it returns nothing and does not block the request.
     */
    private fun setMessage(str: String, edt: EditText) {
        if (str.isEmpty()) {
            edt.error = resources.getString(R.string.msg)
        }

    }

    /**
     * Decodes avatar.png from the cache dir off the main thread and shows it; the decode also
     * refills imageUrl, so a save without a new pick keeps the avatar.
     */
    private fun readFromFile() {
        Single.create<Bitmap> { emitter: SingleEmitter<Bitmap> ->
            val f = File(context?.cacheDir, "avatar.png")
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            // A missing file is caught and the Single never emits, so the image view keeps its
            // default.
            try {
                f.apply {
                    val bitmap = inputStream().use { BitmapFactory.decodeStream(it, null, options) }
                    // A null decode leaves imageUrl empty, and the !! throw reaches the empty
                    // error handler.
                    imageUrl = bitmap?.toDataUrl() ?: ""
                    emitter.onSuccess(bitmap!!)
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bit ->
                change_profil_image.setImageBitmap(bit)
            }, {})
    }

    private fun setUpSpinner(sp: Spinner, list: Array<String>) {
        val adapter = ArrayAdapter<String>(
            requireContext(),
            R.layout.add_parameter_spinner_item,
            list
        )
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        sp.adapter = adapter
        // Any saved locale other than RU selects Uzbek. Positions 0 and 1 follow the order of
        // languages.
        if (LocaleHelper.getPersistedData() == RU) {
            sp.setSelection(0)
            language = RU
        } else {
            sp.setSelection(1)
            language = UZ
        }
        // Compares with language so that reselecting the current choice, or the initial callback,
        // does not reapply the locale.
        sp.onItemSelectedListener = object : SimpleSelectedListener() {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                when (position) {
                    0 ->
                        if (language != RU) {
                            changeLanguage(RU)
                            language = RU
                        }
                    1 ->
                        if (language != UZ) {
                            changeLanguage(UZ)
                            language = UZ
                        }
                }
            }
        }
    }

    /**
     * Saves the locale, mirrors it in the cache, then calls appClickBtn on the host activity if it
     * implements SetAppThemeBtnClickListener.
     */
    private fun changeLanguage(lang: String) {
        Timber.d("languageChange " + lang)
        LocaleHelper.setLocale(activity, lang)
        Statics.cacheData.language = lang
        click?.appClickBtn()
    }

    private fun uploadPhoto() {
        // Opens the image picker over external media; the result returns to onActivityResult under
        // FROM_GALLERY.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, FROM_GALLERY)
    }

    /**
     * A cancelled pick or another request code leaves the image and imageUrl unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FROM_GALLERY && resultCode == Activity.RESULT_OK) {
            val uri = data?.data
            try {
                // Decodes the full picked image; the same Bitmap feeds the data URL, the view and
                // the cache file.
                val bitmap = MediaStore.Images.Media.getBitmap(view?.context?.contentResolver, uri)
                imageUrl = bitmap.toDataUrl()
                change_profil_image.setImageBitmap(bitmap)
                saveBitmap(bitmap)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * The picture as a PNG data URL, the form the account's imageUrl is sent in.
     */
    private fun Bitmap.toDataUrl() = "data:image/png;base64," + Base64.encodeToString(
        ByteArrayOutputStream().also { compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray(), Base64.NO_WRAP)

    /**
     * Replaces avatar.png in the cache dir on the io scheduler; the userProfileImage flag is set
     * only after the stream is written and closed, so a failed write leaves it as it was.
     */
    private fun saveBitmap(bitmap: Bitmap?) {
        Single.create<Boolean> { emitter ->
            val file = File(context?.cacheDir, "avatar.png")
            if (file.exists()) {
                file.delete()
            }
            try {
                FileOutputStream(file).use { out ->
                    bitmap?.compress(Bitmap.CompressFormat.PNG, 90, out)
                    out.flush()
                }
                Statics.cacheData.userProfileImage = true
                emitter.onSuccess(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, {})
    }

    /**
     * The host activity is kept only for the listeners it implements; calls to a missing one are
     * skipped through ?.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SetAppThemeBtnClickListener)
            click = context
        if (context is OnFontChangedListener) {
            fontChangeListener = context
        }
    }

    /**
     * Cleared so no callback reaches the activity after detach.
     */
    override fun onDetach() {
        super.onDetach()
        fontChangeListener = null
        click = null
    }

}
