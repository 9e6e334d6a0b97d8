/*
 * Shows the signed-in driver's profile and lets the driver replace the avatar with a gallery image
 * or a camera photo. onViewCreated asks OrdersViewModel for the driver record, then fills the
 * views from the observed result and caches the car id and avatar URL in LocalData. An avatar
 * change runs from selectImage to a permission request or a picker or camera intent, then to
 * onActivityResult. That method re-encodes the image as a JPEG file and passes it as a multipart
 * part to AuthViewModel.updateUserAvatar, and the uploadAvatarPost observer refreshes both avatar
 * views. photoFile links the camera launch to its result, so it is kept across instance-state
 * saves.
 */
package com.dev.taxi_inqar.ui.driverprofile

import android.Manifest
import android.app.Activity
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
import android.os.Environment.DIRECTORY_PICTURES
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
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
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.auth.AuthViewModel
import com.dev.taxi_inqar.ui.driverprofile.driverreviews.DriverReviewsFragment
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.ui.profile.UserViewModel
import com.dev.taxi_inqar.ui.registration.driver.DriverAttachCarDocsActivity
import com.dev.taxi_inqar.util.ExifUtil
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage
import com.dev.taxi_inqar.util.profileLoadImage
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationView

import de.hdodenhof.circleimageview.CircleImageView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_profile_driver.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.apache.commons.io.FileUtils
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class DriverProfileFragment : Fragment() {

    /**
     * Absolute path of the last file made by createImageFile.
     */
    private var mCurrentPhotoPath: String? = null
    /**
     * The file the camera app is told to write into. It is set before the capture intent starts
     * and read back in onActivityResult for CAPTURE_IMAGE_REQUEST, so it must survive the fragment
     * being recreated while the camera app is open.
     */
    private var photoFile: File? = null

    /**
     * Request code for the gallery pick intent. It differs from CAPTURE_IMAGE_REQUEST (1), so
     * onActivityResult can tell the two results apart.
     */
    private val DOCUMENT_REQUEST_CODE = 1111
    /**
     * Request code for the camera and storage permissions asked from the bottom sheet.
     * onRequestPermissionsResult calls takePicture for it only when the first entry, CAMERA, is
     * granted.
     */
    private val PERMISSION_CODE = 1000

    private val localData: LocalData by inject()

    val model: UserViewModel by viewModel()
    private val modelOrder: OrdersViewModel by viewModel()
    private val modelAuth: AuthViewModel by viewModel()
    /**
     * Passed to getDriverById so the returned driver carries the nested user and the two counters
     * that the observer reads.
     */
    val expand = "user,quantityReview,quantityComments"

    companion object {
        fun newInstance() = DriverProfileFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the pending camera target from its saved path. Without this, a recreated
        // fragment would meet a null photoFile in onActivityResult and imgFile!! would throw.
        savedInstanceState?.getString("photoFile")?.let { photoFile = File(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the absolute path is stored, and onCreate rebuilds the File from it.
        photoFile?.let { outState.putString("photoFile", it.absolutePath) }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_profile_driver, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // One progress drawable serves as the placeholder for every avatar load in this view.
        val progressDrawable = getProgressDrawable(activity!!)

        // The drawer belongs to the host activity, so the host must be an AppCompatActivity whose
        // layout has nav_view. Its header 0 holds the small avatar that is refreshed after an
        // upload.
        val rootView = (activity as AppCompatActivity).run {
            this.findViewById<NavigationView>(R.id.nav_view)
        }
        val headerView: View = rootView.getHeaderView(0)
        val profileImage: CircleImageView = headerView.findViewById(R.id.ivUserProfile)

        // The underline marks the reviews count as tappable, and the click listener below opens
        // the reviews screen.
        tvReviews.paintFlags = tvReviews.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // The request is sent once each time the view is created. Results arrive through
        // postGetDriverById, which is observed with viewLifecycleOwner so updates stop after the
        // view is destroyed.
        modelOrder.getDriverById(localData.userId, expand)
        modelOrder.postGetDriverById.observe(viewLifecycleOwner, Observer {

            cIVDriverImage.loadImage(it.user.avatarUrl, progressDrawable)

            // age is a string and must parse as an integer for yearTextArg. For example, "23"
            // becomes "23 " followed by the form chosen for 23.
            if (!it.age.isNullOrEmpty()) {
                tvAge.text =
                    it.age.plus(" ").plus(yearTextArg(it.age.toInt()))
            }

            // The city comes from local storage, not from the server response.
            tvRegister.text = localData.city
            tvFioBlank.text = it.user.fio
            tvEmailBlank.text = it.user.email
            tvPhoneBlank.text = it.user.phone

            // The car line is built from the locally cached model and number. When no number is
            // cached, the edit icon is hidden, so editing only appears once a car is registered.
            if (!localData.carNumber.isNullOrEmpty()) {
                tvCarNumber.text =
                    localData.carModel.plus("\n").plus(localData.carNumber)
            } else {
                ivEditCar.visibility = View.GONE
            }

            // driverRating may equal the localized newbie label instead of a number. In that case
            // the label is shown and the stars are hidden. Otherwise it is parsed as a Float, so
            // "4.5" sets 4.5 stars and shows "4.5".
            if (it.driverRating != null) {
                if (it.driverRating.toString() == getString(R.string.newbie)) {
                    tvNewDriver.text = it.driverRating.toString()
                    ratingBarDriver.visibility = View.GONE
                } else {
                    val driverReview = it.driverRating.toString().toFloat()
                    ratingBarDriver.rating = driverReview
                    tvRating.text = driverReview.toString()
                }
            }

            if (it.quantityComments != null) { // количество комментариев
                tvReviews.text = "${it.quantityComments} ${getString(R.string.reviews)}"
            }

            // Shows reviews over comments, e.g. 3 and 7 give "3/7". A null counter prints as
            // "null" through the string template.
            quantityReviews.text = "${it.quantityReview}/${it.quantityComments}"

            // Caches the car id and avatar URL for other screens. A null value leaves the earlier
            // cached value in place.
            if (it.car.id != null) {
                localData.carId = it.car.id
            }

            if (it.user.avatarUrl != null) {
                localData.userAvatar = it.user.avatarUrl
            }

        })

        // uploadAvatarPost carries the new avatar URL after updateUserAvatar succeeds. It is reset
        // to null after handling, so the value LiveData hands again to a new observer does not
        // repeat the toast and reload.
        modelAuth.uploadAvatarPost.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                Toast.makeText(
                    activity,
                    getString(R.string.successfully_uploaded),
                    Toast.LENGTH_SHORT
                ).show()

                // Updates the large image, the drawer header and the cache together, so all three
                // agree without fetching the driver again.
                cIVDriverImage.profileLoadImage(it.toString(), progressDrawable)
                profileImage.loadImage(it.toString(), progressDrawable)

                localData.userAvatar = it.toString()
                modelAuth.uploadAvatarPost.value = null
            }
        })

        cIVDriverImage.setOnClickListener {
            selectImage()
        }

        // Clears the cached car fields before the car documents screen opens. Until new values are
        // stored, the next profile load sees an empty number and hides the edit icon.
        ivEditCar.setOnClickListener {
            val intent = Intent(activity, DriverAttachCarDocsActivity::class.java)
            localData.carModelId = 0
            localData.carColor = ""
            localData.carModel = ""
            localData.carNumber = ""
            startActivity(intent)
        }

        // Replaces the whole container with the reviews list and adds this transaction to the back
        // stack, so Back returns to this profile.
        tvReviews.setOnClickListener {
            activity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.container_fragment, DriverReviewsFragment.newInstance())
                ?.addToBackStack("DriverProfileFragment")?.commit()
        }

        // This observer and the one below drive the same progress bar, so whichever event arrives
        // last decides whether it shows. A toast appears only when the event is not successful and
        // has an error.
        modelAuth.responseEvent.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it.isLoading) showProgress() else hideProgress()
                if (it.isSuccess) {
                    hideProgress()
                } else if (it.error != null) {
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show()
                }
            }
        })

        model.responseEvent.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it.isLoading) showProgress() else hideProgress()
                if (!it.isSuccess && it.error != null) {
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Handles both image sources, and each one writes a fresh JPEG and uploads it. The gallery
     * branch needs RESULT_OK and a non-null data intent whose URI is present.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (DOCUMENT_REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode && data != null) {

            val uri = data.data

            // getBitmap decodes the content URI with ImageDecoder on API 28 and up, and with a
            // stream decode below that.
            val selectedImagePathFromGallery = getBitmap(activity!!, uri!!)

            val imagePath = data.data?.path
            // ExifUtil.rotateBitmap gets the URI's path string and the decoded bitmap, and returns
            // the bitmap that is uploaded.
            val orientedBitmap = ExifUtil.rotateBitmap(imagePath, selectedImagePathFromGallery)
            val mediaStorageDir = activity!!.getExternalFilesDir(DIRECTORY_PICTURES)

            val c: Calendar = Calendar.getInstance()

            // The current time in milliseconds names the file, so each upload gets a new name in
            // the app's external pictures folder.
            val currentimage: String = c.getTimeInMillis().toString()
            // convertBitmaptoFile writes the JPEG at quality 50 and returns its absolute path,
            // which FileUtils.getFile turns back into a File.
            val imgFileOrig: File = FileUtils.getFile(
                convertBitmaptoFile(
                    File(mediaStorageDir, "$currentimage.jpg"), orientedBitmap!!
                )
            )

            // The body is read from the file with type image/jpeg. The form field is named "file",
            // and the full path string is used as the filename.
            val body = RequestBody.create(
                "image/jpeg".toMediaTypeOrNull(),
                imgFileOrig
            )
            val part = MultipartBody.Part.createFormData("file", imgFileOrig.toString(), body)
            modelAuth.updateUserAvatar(part)

        }

        // The camera app has already written the full-size photo into photoFile, so data is not
        // read here. The bitmap is shown at once, before the upload, then re-encoded into a new
        // timestamped file and uploaded like the gallery image.
        if (requestCode == CAPTURE_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {

            val imgFile = photoFile
            // decodeFile returns null if the file is missing or holds no decodable image, and
            // myBitmap!! below then throws.
            val myBitmap = BitmapFactory.decodeFile(imgFile!!.absolutePath)

            val myImage = cIVDriverImage
            myImage.setImageBitmap(myBitmap)

            val mediaStorageDir = activity!!.getExternalFilesDir(DIRECTORY_PICTURES)

            val c: Calendar = Calendar.getInstance()

            val currentimage: String = c.getTimeInMillis().toString()

            val imageFileOrig: File = FileUtils.getFile(
                (convertBitmaptoFile(
                    File(mediaStorageDir, "$currentimage.jpg"), myBitmap!!
                ))
            )

            val body =
                RequestBody.create(
                    "image/jpeg".toMediaTypeOrNull(),
                    imageFileOrig
                )
            val part =
                MultipartBody.Part.createFormData("file", imageFileOrig.toString(), body)

            modelAuth.updateUserAvatar(part)
        }
    }

    /**
     * On API 23 and up, opening the gallery needs READ_EXTERNAL_STORAGE. If it is missing, read
     * and write storage are requested with code 2, and onRequestPermissionsResult calls this
     * method again once both are granted. Below API 23 the picker opens directly.
     */
    private fun selectFromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                val REQUEST_EXTERNAL_STORAGE = 2
                val PERMISSIONS_STORAGE = arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                requestPermissions(
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
                )
            } else {
                val intent = Intent(Intent.ACTION_PICK)
                intent.type = "image/*"
                startActivityForResult(intent, DOCUMENT_REQUEST_CODE)
            }
        } else {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            startActivityForResult(intent, DOCUMENT_REQUEST_CODE)
        }
    }

    /**
     * Builds the source chooser sheet. Each row's text view and its enclosing layout get the same
     * handler, so a tap anywhere on a row has the same effect.
     */
    private fun selectImage() {
        val dialog = BottomSheetDialog(activity!!, R.style.SheetDialog)

        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimation_2
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.dismissWithAnimation

        dialog.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        dialog.setCancelable(true)

        dialog.setContentView(R.layout.choose_image_dialog)
        dialog.show()

        // Each lookup uses !!, so choose_image_dialog must contain all six ids or the sheet throws
        // after it is shown.
        val tvLoadFromGallery: TextView = dialog.findViewById<TextView>(R.id.tvLoadFromGallery)!!
        val tvTakePicture: TextView = dialog.findViewById<TextView>(R.id.tvTakePicture)!!
        val tvCancel: TextView = dialog.findViewById<TextView>(R.id.tvCancel)!!

        val clGallery: ConstraintLayout = dialog.findViewById<ConstraintLayout>(R.id.clGallery)!!
        val clCamera: ConstraintLayout = dialog.findViewById<ConstraintLayout>(R.id.clCamera)!!
        val clCancel: ConstraintLayout = dialog.findViewById<ConstraintLayout>(R.id.clCancel)!!

        tvLoadFromGallery.setOnClickListener {
            selectFromGallery()
            dialog.dismiss()
        }

        tvTakePicture.setOnClickListener {
            // On API 23 and up the sheet closes first. If CAMERA or WRITE_EXTERNAL_STORAGE reports
            // -1 (PERMISSION_DENIED), both are requested with PERMISSION_CODE; otherwise
            // takePicture runs. Below API 23, captureImage2 is used. Any exception shows a short
            // toast and is reported through sendToTelegram with the exception text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialog.dismiss()
                if (PermissionChecker.checkSelfPermission(
                        activity!!,
                        Manifest.permission.CAMERA
                    ) == -1 || PermissionChecker.checkSelfPermission(
                        activity!!,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == -1
                ) {
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), PERMISSION_CODE
                    )
                } else {
                    try {
                        takePicture()
                    } catch (e: Exception) {
                        activity?.let { it1 -> it1.toast("Нет доступа к камере") }
                        sendToTelegram("нет доступа к камере", e.toString())
                        dialog.dismiss()
                    }
                    dialog.dismiss()
                }
            } else {
                try {
                    captureImage2()
                } catch (e: Exception) {
                    activity?.let { it1 -> it1.toast("Нет доступа к камере") }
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

        // Same flow as the tvTakePicture handler, for taps on the camera row's layout.
        clCamera.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialog.dismiss()
                if (PermissionChecker.checkSelfPermission(
                        activity!!,
                        Manifest.permission.CAMERA
                    ) == -1 || PermissionChecker.checkSelfPermission(
                        activity!!,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == -1
                ) {
                    val permission = arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    requestPermissions(
                        permission,
                        PERMISSION_CODE
                    )
                } else {
                    try {
                        takePicture()
                    } catch (e: Exception) {
                        activity?.let { it1 -> it1.toast("Нет доступа к камере") }
                        sendToTelegram("нет доступа к камере", e.toString())
                        dialog.dismiss()
                    }
                    dialog.dismiss()
                }
            } else {
                try {
                    captureImage2()
                } catch (e: Exception) {
                    activity?.let { it1 -> it1.toast("Нет доступа к камере") }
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

    /**
     * Encodes the bitmap as a JPEG at quality 50 into memory, then writes the whole array to
     * destinationFile, replacing any earlier content. createNewFile only makes the file if it is
     * absent, and its result is ignored. The method returns the absolute path.
     */
    fun convertBitmaptoFile(
        destinationFile: File,
        bitmap: Bitmap
    ): String {


        destinationFile.createNewFile()

// Convert bitmap to byte array
        val bos = ByteArrayOutputStream()
        bitmap.compress(
            Bitmap.CompressFormat.JPEG, 50, bos
        )
        val bitMapData = bos.toByteArray()
        FileOutputStream(destinationFile).use { fos ->
            fos.write(bitMapData)
            // The scan request is asynchronous and has no callback. It asks the media scanner to
            // index the new file as image/jpeg.
            MediaScannerConnection.scanFile(activity, arrayOf(destinationFile.path),
                arrayOf("image/jpeg"), null)
            fos.flush()
        }
        return destinationFile.getAbsolutePath()

    }

    // For getting uri to bitmap.
    fun getBitmap(context: Context, imageUri: Uri): Bitmap? {
        if (Build.VERSION.SDK_INT >= 28) {
            val source = ImageDecoder.createSource(context.contentResolver, imageUri)
            return ImageDecoder.decodeBitmap(source)
        } else {
            context.contentResolver.openInputStream(imageUri).use {
                return BitmapFactory.decodeStream(it)
            }
        }
    }

    /**
     * Answers three request codes: PERMISSION_CODE (1000) from the sheet, 0 from takePicture and 2
     * from selectFromGallery. Only the first one shows a toast on denial, and the other two do
     * nothing unless both of their entries are granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        if (requestCode == PERMISSION_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture()
            } else {
                activity?.toast("Нет разрешения")
            }
        } else if (requestCode == 0) { // This is the camera PermissionRequest
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                takePicture()
            }
        } else if (requestCode == 2) { // This is the Storage PermissionRequest
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                selectFromGallery()
            }
        }
    }

    /**
     * Both helpers toggle the single progress bar that the two response observers share.
     */
    private fun showProgress() {
        progressBarSupport.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progressBarSupport.visibility = View.GONE
    }

    /**
     * Picks the word form for an age from its last digits. A last digit of 1 gives year, 0 or 5 to
     * 9 gives years_old, and 2 to 4 gives years. Any value whose last two digits are 11 to 14 is
     * then forced to years_old. Examples: 21 gives year, 23 gives years, 25 gives years_old, and
     * 11 first matches year and is then overridden to years_old.
     */
    private fun yearTextArg(year: Int): String {
        var yearArg: String

        val yearMod10 = year % 10
        val yearMod100 = year % 100
        val teenForm = (11..14).contains(yearMod100)

        yearArg =
            if (yearMod10 == 1) getString(R.string.year)
            else if (yearMod10 == 0 || (5..9).contains(yearMod10)) getString(
                R.string.years_old
            )
            else if ((2..4).contains(yearMod10)) getString(R.string.years)
            else ""

        if (teenForm) yearArg = getString(R.string.years_old)

        return yearArg
    }

    /**
     * If CAMERA is not granted, asks for camera and storage with code 0, which
     * onRequestPermissionsResult answers. Otherwise it checks that some app handles the capture
     * intent. It then creates a temp file in the app's external pictures folder, exposes it
     * through FileProvider and passes it as EXTRA_OUTPUT, so the photo comes back as a file rather
     * than in the result intent. The authority string must match a provider that the app declares.
     */
    fun takePicture() {
        if (ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                0
            )
        } else {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (takePictureIntent.resolveActivity(activity!!.packageManager) != null) {
                try {
                    photoFile = createImageFile()

                    if (photoFile != null) {
                        val photoURI = FileProvider.getUriForFile(
                            activity!!,
                            "com.dev.taxi_inqar.fileprovider",
                            photoFile!!
                        )
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                        startActivityForResult(
                            takePictureIntent,
                            CAPTURE_IMAGE_REQUEST
                        )
                    }
                } catch (ex: Exception) {
                    displayMessage(
                        activity!!.baseContext,
                        "Ошибка получения фото " + ex.message
                    )
                }
            } else {
                displayMessage(activity!!.baseContext, "")
            }
        }
    }

    /**
     * The pre-API-23 camera path. It targets a file in the shared Pictures/inqar folder, passes it
     * as a file URI, and shows and logs the chosen path before launching.
     */
    private fun captureImage2() {
        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            photoFile = createImageFile4()
            // Continue only if the File was successfully created
            if (photoFile != null) {
                displayMessage(activity!!.baseContext, photoFile!!.absolutePath)
                Log.i("Jordan", photoFile!!.absolutePath)
                val photoURI = Uri.fromFile(photoFile)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(
                    intent,
                    CAPTURE_IMAGE_REQUEST
                )
            }
        } catch (e: Exception) {
            displayMessage(
                activity!!.baseContext,
                "Camera is not available." + e
            )
        }
    }

    /**
     * Builds Pictures/inqar in shared storage, creating it if needed, and returns null when mkdirs
     * fails so that captureImage2 skips the launch. Names follow IMG_yyyyMMdd_HHmmss.jpg, so two
     * captures in the same second share a name.
     */
    private fun createImageFile4(): File? {

        val mediaStorageDir = File(
            Environment.getExternalStoragePublicDirectory(
                DIRECTORY_PICTURES
            ), IMAGE_DIRECTORY_NAME
        )
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                displayMessage(activity!!.baseContext, "Unable to create directory.")
                return null
            }
        }
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        return File(mediaStorageDir.path + File.separator + "IMG_" + timeStamp + ".jpg")

    }

    /**
     * createTempFile inserts generated characters between the prefix and ".jpg" and creates the
     * file, so names stay unique even within one second. Its IOException is caught by takePicture.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = activity!!
            .getExternalFilesDir(DIRECTORY_PICTURES)
        val image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )

        mCurrentPhotoPath = image.absolutePath
        return image
    }

    /**
     * Long toast, used for camera errors and diagnostics. The toast extension below shows short
     * ones.
     */
    private fun displayMessage(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    fun Context.toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    /**
     * CAPTURE_IMAGE_REQUEST marks camera results in onActivityResult. IMAGE_DIRECTORY_NAME is the
     * shared Pictures subfolder that createImageFile4 uses.
     */
    private val CAPTURE_IMAGE_REQUEST = 1
    private val IMAGE_DIRECTORY_NAME = "inqar"

    /**
     * Reports an event through the Telegram Bot API sendMessage call as a GET request. The text
     * holds the stored username, the event type and the message, and is URL-encoded as UTF-8. The
     * response is only parsed as JSON, and a parse failure is printed while network errors are
     * ignored.
     */
    private fun sendToTelegram(type: String, message: String) {
        val token = "<TELEGRAM_BOT_TOKEN>"
        val chatId = "<TELEGRAM_CHAT_ID>"

        val text = "Пользователь: ${localData.username}," +
                "$type, $message"

        Log.d("message", text)

        val url = "https://api.telegram.org/bot$token/sendMessage?chat_id=$chatId&text=" +
                URLEncoder.encode(text, "UTF-8")

        val stringRequest = object : StringRequest(
            Request.Method.GET, url,
            Response.Listener<String> { response ->
                try {
                    JSONObject(response)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener {

            }) {

        }

        // Each call creates its own Volley queue, which starts its worker threads.
        val requestQueue = Volley.newRequestQueue(activity)
        // Stops this queue once its only request finishes, so every call's threads are released.
        requestQueue.addRequestFinishedListener(RequestQueue.RequestFinishedListener<String> { requestQueue.stop() })
        requestQueue.add(stringRequest)

        // The request URL carries the bot token, so it is masked before logging
        Log.d("url", stringRequest.toString().replace(token, "***"))

    }

}
