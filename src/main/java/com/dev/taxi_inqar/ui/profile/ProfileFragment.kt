/*
 * Shows the signed-in user's profile and lets the user replace the avatar from the gallery or the
 * camera. On view creation it asks UserViewModel for the user's data and fills the views when
 * postUserData emits, while AuthViewModel's uploadAvatarPost delivers the new avatar URL after an
 * upload. Tapping the avatar opens a bottom sheet: the gallery path goes through a storage
 * permission check to an ACTION_PICK intent, and the camera path creates a target file in
 * photoFile and starts ACTION_IMAGE_CAPTURE. Both results arrive in onActivityResult, which
 * re-encodes the image as a JPEG file and sends it as a multipart part named "file" through
 * updateUserAvatar. photoFile survives recreation through the saved instance state, because the
 * camera app writes to it while this fragment may be destroyed.
 */
package com.dev.taxi_inqar.ui.profile

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.user.UserData
import com.dev.taxi_inqar.ui.auth.AuthViewModel
import com.dev.taxi_inqar.ui.profile.reviewsuser.UserReviewsFragment
import com.dev.taxi_inqar.ui.registration.countries.CountryActivity
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage
import com.dev.taxi_inqar.util.profileLoadImage
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationView

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.fragment_profile.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.apache.commons.io.FileUtils
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProfileFragment : Fragment() {
    //Налаштуваня для камери
    private var photoFile: File? = null
    /**
     * Absolute path of the last file made by createImageFile.
     */
    private var mCurrentPhotoPath: String? = null
    companion object {
        fun newInstance(): ProfileFragment {
            return ProfileFragment()
        }
    }


    private val localData: LocalData by inject()
    val model: UserViewModel by viewModel()
    private val modelAuth: AuthViewModel by viewModel()
    /**
     * Request code for the gallery pick; onActivityResult matches it to decode and upload the
     * chosen image.
     */
    private val DOCUMENT_REQUEST_CODE = 1111
    /**
     * Request code for the camera and storage prompt raised from the bottom sheet. The literal
     * codes 0 and 2 used in takePicture and selectFromGallery are separate prompts with their own
     * branches in onRequestPermissionsResult.
     */
    private val PERMISSION_CODE = 1000
    /**
     * Request code shared by both camera intents; the captured image is read back from photoFile,
     * not from the result intent.
     */
    private val CAPTURE_IMAGE_REQUEST = 1
    /**
     * Subfolder of the public Pictures directory, used only by createImageFile4 on devices below
     * Android 6.0.
     */
    private val IMAGE_DIRECTORY_NAME = "inqar"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the camera's target path saved in onSaveInstanceState, so a capture result that
        // arrives after the fragment was recreated can still find the photo in onActivityResult.
        savedInstanceState?.getString("photoFile")?.let { photoFile = File(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read in onCreate; nothing is saved when no capture file was
        // created yet.
        photoFile?.let { outState.putString("photoFile", it.absolutePath) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val progressDrawable = getProgressDrawable(activity!!)
        // The navigation drawer header belongs to the host activity. Its avatar view is updated
        // together with the profile avatar after an upload, so both show the same picture. This
        // assumes the activity has nav_view with at least one header.
        val navigationViewItem =
            (activity as AppCompatActivity).findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        val profileImage = navigationViewItem.findViewById<CircleImageView>(R.id.ivUserProfile)

        // Underlined because the review count is clickable and opens UserReviewsFragment below.
        tvReviews.paintFlags = tvReviews.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        //Загружаем данные пользователя
        model.getUserData(localData.getUserId(), "quantityReview,quantityComments")
        // Results of the getUserData request above arrive here. The observer is bound to
        // viewLifecycleOwner, so it stops when the view is destroyed.
        val observeDriverSingle = model.postUserData
        observeDriverSingle.observe(viewLifecycleOwner, Observer {
            val singleDriverData = it as UserData
            clUserProfile.loadImage(singleDriverData.avatarUrl, progressDrawable)
            tvFio.text = singleDriverData.fio
            tvCity.text = singleDriverData.city.name
            tvFioBlank.text = singleDriverData.fio
            tvPhoneBlank.text = singleDriverData.phone
            tvEmailBlank.text = singleDriverData.email
            val reviewCount = singleDriverData.quantityReview
            // For example, quantityReview 12 shows "12 " followed by the localized reviews word.
            tvReviews.text = singleDriverData.quantityReview.toString() + " " + getString(R.string.reviews)
            // A user without a rating has userRating equal to the localized newbie string, so the
            // text label replaces the rating bar. Otherwise the value is parsed as a float, so
            // "4.5" sets the bar to 4.5 stars.
            if (singleDriverData.userRating.toString()==getString(R.string.newbie)){
                ratingBarPassenger.visibility=View.GONE
                tvNew.visibility=View.VISIBLE
                tvNew.text=singleDriverData.userRating.toString()
            }else{
                tvNew.visibility=View.GONE
                tvRating.text = singleDriverData.userRating.toString()
                ratingBarPassenger.rating=singleDriverData.userRating.toString().toFloat()
                // Re-parsing normalizes the label and overwrites the one set two lines above; for
                // example "4" becomes "4.0".
                tvRating.text = (singleDriverData.userRating.toString().toFloat()).toString()
            }
            // Caches the avatar URL in LocalData; the upload observer below overwrites it with the
            // new URL.
            localData.userAvatar = singleDriverData.avatarUrl
        })

        //Получаем результат фото
        modelAuth.uploadAvatarPost.observe(viewLifecycleOwner, Observer { photoUrl ->
            if (photoUrl != null) {
                Toast.makeText(
                    activity,
                    getString(R.string.successfully_uploaded),
                    Toast.LENGTH_SHORT
                ).show()


                // The profile avatar uses profileLoadImage and the drawer header uses loadImage,
                // both with the same progress drawable.
                clUserProfile.profileLoadImage(photoUrl.toString(), progressDrawable)
                profileImage.loadImage(photoUrl.toString(), progressDrawable)
                localData.userAvatar = photoUrl.toString()
                // Clearing the value stops the Toast and the reloads from repeating when an
                // observer is attached again. LiveData replays its last value to new observers,
                // for example when this fragment's view is created again.
                modelAuth.uploadAvatarPost.value = null
            }
        })

        clUserProfile.setOnClickListener {
            selectImage()
        }
        tvEditCity.setOnClickListener {
            // The flag is written to LocalData before CountryActivity starts, so it is already set
            // when that screen runs.
            localData.whichActivity = "main"
            val intent = Intent(activity, CountryActivity::class.java)
            startActivity(intent)
        }
        // Replaces the fragment without adding to the back stack, so Back from the edit screen
        // does not return here, unlike the reviews transaction below.
        tvEditData.setOnClickListener {
            activity?.supportFragmentManager?.beginTransaction()?.replace(
                R.id.container_fragment,
                EditProfileFragment.newInstance()
            )
                ?.commit()
        }
        // Added to the back stack under "ProfileFragment", so Back from the reviews list returns
        // to this profile.
        tvReviews.setOnClickListener {
            activity?.supportFragmentManager?.beginTransaction()?.replace(
                R.id.container_fragment,
                UserReviewsFragment.newInstance()
            )
                    ?.addToBackStack("ProfileFragment")
                    ?.commit()
        }

        //обработка событий при работе с сервером
        model.responseEvent.observe(viewLifecycleOwner, Observer<UserViewModel.ResponseEvent> { event: UserViewModel.ResponseEvent? ->
            if (event != null) {
                // Both view models drive the same progress bar, so whichever emits last decides
                // whether it is visible.
                if (event.isLoading) {
                    showProgress()// the show progress bar logic
                } else {
                    hideProgress()// the hideProgress bar logic
                }
                // A Toast appears only for a failed event that carries an error; a failure with a
                // null error shows nothing.
                if (!event.isSuccess && event.error != null) {
                    Toast.makeText(
                            activity,
                            R.string.network_error,
                            Toast.LENGTH_LONG
                    ).show()

                }
            }
        })
        // Same handling for AuthViewModel, whose events cover the avatar upload started from
        // onActivityResult.
        modelAuth.responseEvent.observe(viewLifecycleOwner, Observer<AuthViewModel.ResponseEvent> { event: AuthViewModel.ResponseEvent? ->
            if (event != null) {
                if (event.isLoading) {
                    showProgress()// the show progress bar logic
                } else {
                    hideProgress()// the hideProgress bar logic
                }
                if (!event.isSuccess && event.error != null) {
                    Toast.makeText(
                            activity,
                            R.string.network_error,
                            Toast.LENGTH_LONG
                    ).show()


                }
            }
        })
    }

    //Когда фото выбрано
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Gallery result: the picked content URI is decoded, re-encoded as a JPEG in the
        // app-specific Pictures folder and uploaded.
        if (DOCUMENT_REQUEST_CODE == requestCode && RESULT_OK == resultCode) {
            //Проверка на выбор изображения
            if (data != null) { //Проверка на путь изображения
                val fullPhotoUri: Uri? = data.data
                // Each return inside an elvis leaves the whole method, so a null URI or an image
                // that cannot be decoded ends handling with no upload and no message.
                val bitmapImage = getBitmap(activity!!, fullPhotoUri ?: return) ?: return
                val chatDirectory =
                    activity?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                val image =
                    Calendar.getInstance().timeInMillis.toString() + ".jpg"// Create image name
                val myFile = File(chatDirectory, image)
                // convertBitmaptoFile writes the JPEG and returns its absolute path, which
                // FileUtils.getFile turns back into a File.
                val mFile2: File =
                    FileUtils.getFile(convertBitmaptoFile(myFile, bitmapImage))
                val mediaType =
                    "image/jpeg".toMediaTypeOrNull()//Создаем медиаТайп
                val requestBody =
                    RequestBody.create(
                        mediaType,
                        mFile2
                    )//Создаем реквестбади который будем отправлять на сервер
                // The form field is named "file", and the file name sent is the file's full path
                // string. The camera branch builds the same part.
                val multipartBody =
                    MultipartBody.Part.createFormData(
                        "file",
                        mFile2.toString(),
                        requestBody
                    )//Создаем мультипартбади. Это и будет наш file
                modelAuth.updateUserAvatar(multipartBody)//Отправлем на сервер
            }
        }
        //Обработка запроса камеры для фото
        if (requestCode === CAPTURE_IMAGE_REQUEST && resultCode === RESULT_OK) {
            // Camera result: the camera app wrote to photoFile (restored in onCreate if the
            // fragment was recreated), so the result intent is not read. The decoded bitmap is
            // shown at once, then re-encoded into a new JPEG and uploaded like a gallery pick.
            val bitmapImage = BitmapFactory.decodeFile(photoFile?.absolutePath)
            clUserProfile.setImageBitmap(bitmapImage)
            val chatDirectoryMTR = activity?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)//Директория для хранения
            val imageMTR =
                    Calendar.getInstance().timeInMillis.toString() + ".jpg"// Create image name
            val myFileMTR = File(chatDirectoryMTR, imageMTR)
            val mFile2: File =
                    FileUtils.getFile(
                            convertBitmaptoFile(
                                myFileMTR,
                                bitmapImage!!
                            )
                    )

            val mediaType =
                "image/jpeg".toMediaTypeOrNull()//Создаем медиаТайп
            val requestBody =
                RequestBody.create(
                    mediaType,
                    mFile2
                )//Создаем реквестбади который будем отправлять на сервер
            val multipartBodyC =
                MultipartBody.Part.createFormData(
                    "file",
                    mFile2.toString(),
                    requestBody
                )//Создаем мультипартбади. Это и будет наш file
            modelAuth.updateUserAvatar(multipartBodyC)//Отправлем на сервер
        }
    }

    /**
     * Compresses the bitmap to JPEG in memory, writes the bytes to destinationFile, asks the media
     * scanner to index it, and returns its absolute path for the multipart upload. createNewFile
     * makes an empty file only if none exists, and FileOutputStream then truncates and fills it.
     * Both onActivityResult branches use it.
     */
    private fun convertBitmaptoFile(destinationFile: File, bitmap: Bitmap): String {
        destinationFile.createNewFile()
        //convert bitmap to byte array
        val bos = ByteArrayOutputStream()
        // Quality 50 on the 0 to 100 scale keeps the uploaded file smaller at some cost in detail.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50 /*ignored for PNG*/, bos)
        val bitmapData = bos.toByteArray()

        //write the bytes in file
        FileOutputStream(destinationFile).use { fos ->
            fos.write(bitmapData)
            // scanFile runs asynchronously and is requested while the stream is still open, before
            // the flush below.
            MediaScannerConnection.scanFile(
                activity,
                arrayOf(destinationFile.path),
                arrayOf("image/jpeg"),
                null
            )
            fos.flush()
            fos.close()
        }

        return destinationFile.absolutePath
    }


    /**
     * On API 28 and up this uses ImageDecoder, and returns null when it cannot decode. Below 28 it
     * returns null when the stream cannot be opened or BitmapFactory cannot decode it.
     */
    private fun getBitmap(context: Context, imageUri: Uri):
            Bitmap? {
        var image: Bitmap? = null
        // API 28 is Android 9, the level where ImageDecoder became available.
        image = if (Build.VERSION.SDK_INT >= 28) {
            val source: ImageDecoder.Source =
                ImageDecoder.createSource(context.contentResolver, imageUri)
            try { ImageDecoder.decodeBitmap(source) } catch (e: IOException) { null }
        } else {
            context.contentResolver.openInputStream(imageUri)?.use { inputStream ->
                BitmapFactory.decodeStream(inputStream)
            }
        }
        return image
    }

    /**
     * requireView throws when the fragment has no view. The observers calling this are bound to
     * viewLifecycleOwner, so they fire only while the view exists.
     */
    private fun showProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBarUserProfile).visibility =
                View.VISIBLE
    }

    private fun hideProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBarUserProfile).visibility =
                View.GONE
    }

    /**
     * Three request codes arrive here. PERMISSION_CODE comes from the bottom sheet's camera
     * buttons and checks only the first result, the camera. Codes 0 (from takePicture) and 2 (from
     * selectFromGallery) need both requested permissions granted. Only PERMISSION_CODE shows a
     * toast on denial.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        when(requestCode){
            PERMISSION_CODE ->{
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // takePicture checks the camera permission again and asks for it under code 0
                    // if it is still missing.
                    takePicture()
                }
                else{
                    activity?.toast("Нет разрешения")
                }
            }

            // Two results are read because takePicture asks for camera and storage together.
            0 -> {
                if (grantResults.isNotEmpty() &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    takePicture()
                }
            }
            // When both storage permissions are granted, selectFromGallery is called again; its
            // check now passes and the picker opens.
            2 -> {
                if (grantResults.isNotEmpty() &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    selectFromGallery()
                }
            }
        }
    }

    /**
     * From Android 6.0 only READ_EXTERNAL_STORAGE is checked, but read and write are requested
     * together under code 2. Below 6.0, permissions are granted at install time, so the picker
     * opens at once. The chosen image comes back under DOCUMENT_REQUEST_CODE.
     */
    private fun selectFromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Use this block to check for permissions
            if (ContextCompat.checkSelfPermission(
                            activity!!,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        2
                )
            } else {
                val photoPickerIntent = Intent(Intent.ACTION_PICK)
                photoPickerIntent.type = "image/*"
                startActivityForResult(photoPickerIntent, DOCUMENT_REQUEST_CODE)
            }
        }else{
            //Для версий андроида ниже 6.0
            val photoPickerIntent = Intent(Intent.ACTION_PICK)
            photoPickerIntent.type = "image/*"
            startActivityForResult(photoPickerIntent, DOCUMENT_REQUEST_CODE)
        }
    }

    /**
     * Builds a bottom sheet with gallery, camera and cancel options. Each option's label and its
     * surrounding layout run the same action. The views are looked up after setContentView and
     * show, and !! requires choose_image_dialog to contain all six ids.
     */
    private fun selectImage() {
        val dialog = BottomSheetDialog(activity!!, R.style.SheetDialog)
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimation_2
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.dismissWithAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.choose_image_dialog)
        dialog.show()

        val clGallery = dialog.findViewById<ConstraintLayout>(R.id.clGallery)!!
        val clCamera = dialog.findViewById<ConstraintLayout>(R.id.clCamera)!!
        val clCancel = dialog.findViewById<ConstraintLayout>(R.id.clCancel)!!
        val tvLoadFromGallery = dialog.findViewById<TextView>(R.id.tvLoadFromGallery)!!
        val tvTakePicture = dialog.findViewById<TextView>(R.id.tvTakePicture)!!
        val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)!!
        tvLoadFromGallery.setOnClickListener {
            selectFromGallery()
            dialog.dismiss()
        }
        tvTakePicture.setOnClickListener {
            // On Android 6.0 and up, if the camera or storage permission reads -1
            // (PERMISSION_DENIED), both are requested under PERMISSION_CODE and the photo is taken
            // from onRequestPermissionsResult. Otherwise takePicture runs now.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialog.dismiss()
                if (PermissionChecker.checkSelfPermission(activity!!, Manifest.permission.CAMERA) == -1 ||
                        PermissionChecker.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1) {
                    val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    //show popup to request runtime permission
                    requestPermissions(permissions, PERMISSION_CODE)
                } else {
                    //permission granted
                    try {
                        takePicture()
                    } catch (e: Exception) {
                        // A failure shows a toast and sends the exception text with
                        // sendToTelegram. The dialog is dismissed in both the error and the
                        // success paths.
                        activity?.toast("Нет доступа к камере")
                        sendToTelegram("нет доступа к камере", e.toString())
                        dialog.dismiss()
                    }

                    dialog.dismiss()
                }
            } else {
                //system os is less then marshmallow
                try {
                    // Below Android 6.0 captureImage2 is used, which passes a file URI in public
                    // storage instead of a FileProvider URI.
                    captureImage2()
                } catch (e: Exception) {
                    activity?.toast("Нет доступа к камере")
                    sendToTelegram("нет доступа к камере", e.toString())
                    dialog.dismiss()
                }
                dialog.dismiss()
            }

        }
        tvCancel.setOnClickListener {
            dialog.dismiss()
        }
        clGallery.setOnClickListener {
            selectFromGallery()
            dialog.dismiss()
        }
        // Same flow as tvTakePicture, so the whole camera row reacts like its label.
        clCamera.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialog.dismiss()
                if (PermissionChecker.checkSelfPermission(activity!!, Manifest.permission.CAMERA) == -1 ||
                        PermissionChecker.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1) {
                    val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    //show popup to request runtime permission
                    requestPermissions(permissions, PERMISSION_CODE)
                } else {
                    //permission granted
                    try {
                        takePicture()
                    } catch (e: Exception) {
                        activity?.toast("Нет доступа к камере")
                        sendToTelegram("нет доступа к камере", e.toString())
                        dialog.dismiss()
                    }

                    dialog.dismiss()
                }
            } else {
                //system os is less then marshmallow
                try {
                    captureImage2()
                } catch (e: Exception) {
                    activity?.toast("Нет доступа к камере")
                    sendToTelegram("нет доступа к камере", e.toString())
                    dialog.dismiss()
                }
                dialog.dismiss()
            }
        }
        clCancel.setOnClickListener {
            dialog.dismiss()
        }
    }

    //Новые камеры
    private fun takePicture() {

        // Checks only CAMERA. If it is missing, camera and storage are requested under code 0, and
        // that result handler calls this method again once both are granted.
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
        } else {


                val i = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // Ensure that there's a camera activity to handle the intent
                if (i.resolveActivity(activity!!.packageManager) != null) {
                    try {
                        // photoFile is set before the intent starts, because the camera app writes
                        // the full-size image there and onActivityResult reads it back.
                        photoFile = createImageFile()// Create the File where the photo should ggo
                        // Continue only if the File was successfully created

                        if (photoFile != null) {
                            // The file is handed over as a FileProvider content URI, which lets
                            // the camera app write into this app's storage. The authority string
                            // must match the FileProvider declared for the app, or getUriForFile
                            // throws and the catch below shows the message.
                            i.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(
                                    activity!!,
                                    "com.dev.taxi_inqar.fileprovider", photoFile!!
                                )

                            )

                            startActivityForResult(
                                i,
                                CAPTURE_IMAGE_REQUEST
                            )

                        }
                    } catch (ex: Exception) {
                        displayMessage(activity!!.baseContext, "Capture Image Bug: " + ex.message)
                    }
                } else {
                    displayMessage(activity!!.baseContext, "Nullll")
                }
            }

    }
    /**
     * Used below Android 6.0. It passes a plain file URI for a public Pictures file, which those
     * versions accept. When createImageFile4 returns null, no intent starts and only that method's
     * toast appears.
     */
    private fun captureImage2() {
        try {
            val i =
                Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            // start the image capture Intent
            photoFile = createImageFile4()
            if (photoFile != null) {
                i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
                startActivityForResult(i, CAPTURE_IMAGE_REQUEST)
            }
        } catch (e: Exception) {
            displayMessage(activity!!.baseContext,"Camera is not available." + e)
        }
    }

    /**
     * Builds the path Pictures/inqar/IMG_ plus a yyyyMMdd_HHmmss timestamp plus .jpg in public
     * storage, creating the folder first if needed. It returns null after a toast if the folder
     * cannot be made. Only the path is built here; the file is written by the camera app.
     */
    private fun createImageFile4(): File? {
        val imageStorageDir =
            File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                ), IMAGE_DIRECTORY_NAME
            )

        if (!imageStorageDir.exists()) {
            if (!imageStorageDir.mkdirs()) {
                displayMessage(activity!!.baseContext, "Unable to create directory.")
                return null
            }
        }

        val timeStamp = SimpleDateFormat(
            "yyyyMMdd_HHmmss",
            Locale.getDefault()
        ).format(Date())
        return File(imageStorageDir.path + File.separator + "IMG_" + timeStamp + ".jpg")
    }
    /**
     * Creates an empty file in the app-specific Pictures folder. createTempFile inserts generated
     * characters between the "JPEG_<timestamp>_" prefix and ".jpg", so two captures in the same
     * second still get distinct names. Its IOException is caught by takePicture.
     */
    private fun createImageFile(): File {
        val time = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" +time+ "_"
        val storageDir =
            activity!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
            imageFileName,
            ".jpg",
            storageDir
        )
        mCurrentPhotoPath = image.absolutePath
        return image
    }
    /**
     * Callers pass activity.baseContext and a fixed or exception-derived text; the Toast uses the
     * long duration.
     */
    private fun displayMessage(context: Context?, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }


    /**
     * A Context extension declared inside the fragment, so it is only visible here. Callers use
     * activity?., so nothing is shown while the fragment is detached.
     */
    fun Context.toast(message: String){
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show()
    }

    // Функция отправки заявок в телеграмм
    private fun sendToTelegram(problem:String,data:String){
        // Builds the report as the user label, the problem and the exception text. There is no
        // space after the comma that follows the username. The text is logged under the tag
        // "message" and sent as a GET to the Telegram Bot API sendMessage method.
        val user = "Пользователь: "+localData.getUsername()+","
        val problem = problem+", "
        val data = data

        var messas = StringBuilder()
        messas.append(user)
        messas.append(problem)
        messas.append(data)
        Log.d("message",messas.toString())
        val apiToken = "YOUR_BOT_TOKEN"
        val chat_id = "YOUR_CHAT_ID"

        // Текст сообщения кодируется для передачи в параметре запроса
        val url = "https://api.telegram.org/bot$apiToken/sendMessage?chat_id=$chat_id&text=${Uri.encode(messas.toString())}"

        // The response is parsed only to catch malformed JSON, and the parsed object is dropped.
        // The error listener is empty, so a failed report changes nothing on screen.
        val stringRequest= object: StringRequest(
            Request.Method.GET, url,
            Response.Listener<String> { response ->

                try{
                    val obj = JSONObject(response)
                }
                catch (e:JSONException){
                    e.printStackTrace()
                }


            }, Response.ErrorListener { error ->
            })
        {
        }
        // A new request queue is made on every call and stopped once its request finishes.
        val requestQueue = Volley.newRequestQueue(activity)
        // The finished listener is registered before the request is added, so it is already in
        // place when this one request completes.
        requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
        requestQueue.add(stringRequest)
    }
}
