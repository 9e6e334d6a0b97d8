/*
 * Lets a driver attach photos of both sides of an ID card and of a driver's licence, and enter an
 * age, before moving on to the car-documents screen. onCreate loads the driver's existing
 * documents through the orders view model, keeps each side's file URL and record id, and shows
 * them; tapping an image records which slot is being filled and opens a gallery/camera bottom
 * sheet. The picked or captured bitmap comes back in onActivityResult, is re-encoded to a JPEG
 * file, wrapped as a multipart part and sent to the register view model, either as an update of
 * the slot's existing record or as a new upload. A confirmed upload shows the bitmap and refetches
 * the list, and the Next button sends the age and, once a result with a non-zero car id arrives,
 * opens DriverAttachCarDocsActivity as a fresh task. Camera failures are reported as a GET request
 * to the Telegram bot API on a lazily created Volley queue that onDestroy stops.
 */
package com.dev.taxi_inqar.ui.registration.driver

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.drawable.ColorDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.PermissionChecker
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.ui.registration.RegisterViewModel
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage
import com.google.android.material.bottomsheet.BottomSheetDialog
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.apache.commons.io.FileUtils
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Holds the view-model observers and the picker flow; SELECTED_IMAGEVIEW and DOCUMENT_PATH are the
 * shared state that links a tap on a slot, the activity result and the later upload confirmation.
 */
class DriverDocsAttachActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Handles the driver info update and the document upload or update; its LiveData results
     * control the Next button, the progress bar and the slot images below.
     */
    val model: RegisterViewModel by viewModel()
    /**
     * Supplies the driver's age and document list; getDriverById is called in onCreate, on
     * pull-to-refresh and after each confirmed upload.
     */
    private val modelDriverData: OrdersViewModel by viewModel()
    private val localData: LocalData by inject()

    /**
     * Document type ids sent to uploadDriverDocument and matched against document_id in the loaded
     * list, one per slot.
     */
    private val DOCUMENT_TYPE_ID_CARD_SIDE_1 = 1
    private val DOCUMENT_TYPE_ID_CARD_SIDE_2 = 2
    private val DOCUMENT_TYPE_DRIVER_LICENSE_SIDE_1 = 3
    private val DOCUMENT_TYPE_DRIVER_LICENSE_SIDE_2 = 4
    /**
     * File URL of each slot as reported by the server; an empty string means no document exists
     * yet, which makes onActivityResult create a new document instead of updating one, and an
     * empty licence front blocks the Next button.
     */
    private var id_card_side_one = ""
    private var id_card_side_two = ""
    private var license_side_one = ""
    private var license_side_two = ""
    /**
     * Server record id of each slot's document, passed to updateDriverDocument; it stays 0 until
     * the fetched list reports that slot.
     */
    private var id_card_side_one_id = 0
    private var id_card_side_two_id = 0
    private var license_side_one_id = 0
    private var license_side_two_id = 0

    /**
     * Request code of the gallery pick, told apart in onActivityResult from CAPTURE_IMAGE_REQUEST.
     */
    private val DOCUMENT_REQUEST_CODE = 1111
    /**
     * Name of the slot the current pick is for, compared as a plain string in onActivityResult and
     * in the upload observer; it is saved in the instance state so it survives the activity being
     * recreated while the camera or gallery is in front.
     */
    private var SELECTED_IMAGEVIEW = ""
    /**
     * Request code for the camera-plus-storage permission request made from the sheet; a grant
     * leads straight to takePicture.
     */
    private val PERMISSION_CODE = 1000
    /**
     * Last decoded bitmap, kept so the upload observer can put it into the selected slot once the
     * server confirms the upload.
     */
    private var DOCUMENT_PATH : Bitmap? = null
    /**
     * Request code used by both camera paths, takePicture and captureImage2.
     */
    private val CAPTURE_IMAGE_REQUEST = 1
    private var mCurrentPhotoPath: String? = null

    /**
     * Sub-folder of the public Pictures directory used only by createImageFile4.
     */
    private val IMAGE_DIRECTORY_NAME = "inqar"
    /**
     * File the camera app writes the photo into; its path is saved and restored across recreation
     * because onActivityResult decodes the photo from it.
     */
    private var photoFile: File? = null
    /**
     * Created by the first sendToTelegram call and reused after that; onDestroy stops it and
     * clears it.
     */
    private var telegramQueue: RequestQueue? = null

    /**
     * Handles taps on the Next button and on the four image slots, all of which are registered at
     * the end of onCreate.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnGoNext -> {
                val edAge = findViewById<EditText>(R.id.edAge)
                // Next goes ahead only when an age is typed and the licence front has a URL; the
                // ID card sides and the licence back are not required. Example: age "30" with
                // license_side_one empty shows the licence toast and sends nothing.
                if (edAge.text.length > 0 && license_side_one.length > 0) {
                    // The button is dimmed and disabled so repeated taps don't send the update
                    // twice; it is enabled again only by updateDriverPostError or by a failed
                    // responseEvent.
                    findViewById<Button>(R.id.btnGoNext).setBackgroundResource(R.drawable.rounded_pressed)
                    findViewById<Button>(R.id.btnGoNext).isEnabled = false
                    // Sends the user id, a fixed 0 as the second argument, and the age text
                    // exactly as typed.
                    model.updateDriverInfo(localData.userId, 0, findViewById<EditText>(R.id.edAge).text.toString())
                } else {
                    // The licence check comes first, so when both the licence and the age are
                    // missing only the licence message appears.
                    if (license_side_one.length == 0) {
                        Toast.makeText(
                            this,
                            "Загрузите фото водительского удостоверения (лицевая сторона)",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (edAge.text.length == 0) {
                        Toast.makeText(this, "Укажите ваш возраст", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            R.id.ivIdCardSideOne -> {
                // The sheet is shown without blocking, so SELECTED_IMAGEVIEW is set on the next
                // line before the user can choose gallery or camera.
                selectImage()
                SELECTED_IMAGEVIEW = "ivIdCardSideOne"
            }
            R.id.ivIdCardSideTwo -> {
                selectImage()
                SELECTED_IMAGEVIEW = "ivIdCardSideTwo"
            }
            R.id.ivDriverLicenseSideOne -> {
                selectImage()
                SELECTED_IMAGEVIEW = "ivDriverLicenseSideOne"
            }
            R.id.ivDriverLicenseSideTwo -> {
                selectImage()
                SELECTED_IMAGEVIEW = "ivDriverLicenseSideTwo"
            }
        }
    }

    /**
     * Restores the picker state, wires every observer and listener, and starts the first fetch of
     * the driver's documents.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver_docs_attach)
        // Restored because the activity can be recreated while the camera app is open; without it
        // the capture branch of onActivityResult would find photoFile null and return without
        // sending anything.
        savedInstanceState?.getString("photoFile")?.let { photoFile = File(it) }
        savedInstanceState?.getString("selectedImageView")?.let { SELECTED_IMAGEVIEW = it }
        val progressDrawable = getProgressDrawable(this)


        // activeLockState is stored as text, so only the exact string "true" keeps the screen on;
        // any other value clears the flag.
        if (localData.activeLockState == "true") {
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        //updateDriver
        model.updateDriverPost.observe(this, Observer { result ->
            if (result.car.id != 0) {
                // A non-zero car id counts as success; the id is stored and the cached car model
                // id, colour, model and number are reset so the car screen starts empty.
                localData.carId = result.car.id
                val intent = Intent(this, DriverAttachCarDocsActivity::class.java)
                localData.carModelId = 0
                localData.carColor = ""
                localData.carModel = ""
                localData.carNumber = ""
                // CLEAR_TASK together with NEW_TASK removes this activity and everything below it,
                // so going back does not return to the documents screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        })

        // Only the literal "error" re-enables the Next button; any other value leaves it disabled.
        model.updateDriverPostError.observe(this, Observer { result ->
            if (result == "error") {
                findViewById<Button>(R.id.btnGoNext).setBackgroundResource(R.drawable.rounded_btn)
                findViewById<Button>(R.id.btnGoNext).isEnabled = true
            }
        })

        // The swipe spinner is hidden at once; loading is shown by the progress bar through
        // responseEventDriver instead.
        findViewById<SwipeRefreshLayout>(R.id.refreshView).setOnRefreshListener {
            findViewById<SwipeRefreshLayout>(R.id.refreshView).isRefreshing = false
            modelDriverData.getDriverById(localData.userId, "driverDocuments")
        }

        findViewById<Button>(R.id.btnSendToWhatsapp).setOnClickListener {
            try {
                // Builds a WhatsApp click-to-chat URL with the support number from resources and
                // an empty text; if starting the view intent throws, for example because no app
                // can open it, the not-installed toast is shown.
                val phone = "send?phone=+" + this.getString(R.string.phone_support)
                val url = "http://api.whatsapp.com/$phone&text="
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                this.startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(this, "Не установлен WhatsApp", Toast.LENGTH_SHORT).show()
            }
        }

        // The fetch is started before the observer is attached; LiveData hands its latest value to
        // a newly attached active observer, so this order does not lose the result.
        modelDriverData.getDriverById(localData.userId, "driverDocuments")
        modelDriverData.postGetDriverById.observe(this, Observer { result ->
            findViewById<EditText>(R.id.edAge).setText(result.age)

            // Each entry is matched against the four type ids; when the list holds several entries
            // of one type, the last one's URL and id are kept.
            if (result.driverDocList.isNotEmpty()) {
                result.driverDocList.forEach {
                    if (it.document_id == DOCUMENT_TYPE_ID_CARD_SIDE_1) {
                        id_card_side_one = it.fileUrl
                        id_card_side_one_id = it.id
                    }
                    if (it.document_id == DOCUMENT_TYPE_ID_CARD_SIDE_2) {
                        id_card_side_two = it.fileUrl
                        id_card_side_two_id = it.id
                    }

                    if (it.document_id == DOCUMENT_TYPE_DRIVER_LICENSE_SIDE_1) {
                        license_side_one = it.fileUrl
                        license_side_one_id = it.id
                    }

                    if (it.document_id == DOCUMENT_TYPE_DRIVER_LICENSE_SIDE_2) {
                        license_side_two = it.fileUrl
                        license_side_two_id = it.id
                    }
                }
            }

            // Only slots with a URL are loaded from the network, so slots without a document keep
            // whatever image they already show.
            if (id_card_side_one != "") {
                findViewById<ImageView>(R.id.ivIdCardSideOne).loadImage(id_card_side_one, progressDrawable)
            }
            if (id_card_side_two != "") {
                findViewById<ImageView>(R.id.ivIdCardSideTwo).loadImage(id_card_side_two, progressDrawable)
            }
            if (license_side_one != "") {
                findViewById<ImageView>(R.id.ivDriverLicenseSideOne).loadImage(
                    license_side_one,
                    progressDrawable
                )
            }
            if (license_side_two != "") {
                findViewById<ImageView>(R.id.ivDriverLicenseSideTwo).loadImage(
                    license_side_two,
                    progressDrawable
                )
            }


        })

        // Every message is shown as a toast; only the exact success text puts the new bitmap into
        // the slot named by SELECTED_IMAGEVIEW and refetches the list, which fills that slot's URL
        // and id so the next pick for it becomes an update.
        model.uploadDocumentPost.observe(this, Observer { message ->
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            if (message == "Успешно загружено") {
                when (SELECTED_IMAGEVIEW) {
                    "ivIdCardSideOne" -> {
                        findViewById<ImageView>(R.id.ivIdCardSideOne).setImageBitmap(DOCUMENT_PATH)
                    }

                    "ivIdCardSideTwo" -> {
                        findViewById<ImageView>(R.id.ivIdCardSideTwo).setImageBitmap(DOCUMENT_PATH)
                    }

                    "ivDriverLicenseSideOne" -> {
                        findViewById<ImageView>(R.id.ivDriverLicenseSideOne).setImageBitmap(DOCUMENT_PATH)
                    }

                    "ivDriverLicenseSideTwo" -> {
                        findViewById<ImageView>(R.id.ivDriverLicenseSideTwo).setImageBitmap(DOCUMENT_PATH)
                    }
                }
                modelDriverData.getDriverById(localData.userId, "driverDocuments")
            }
        })

        // Loading events show the progress bar; a finished event hides it, and a failed one with
        // an error also re-enables Next and shows the network error toast.
        model.responseEvent.observe(this, Observer { event ->
            if (event != null) {
                if (event.isLoading) {
                    showProgress()
                }
                else {
                    hideProgress()
                    if(!event.isSuccess && event.error != null) {
                        findViewById<Button>(R.id.btnGoNext).setBackgroundResource(R.drawable.rounded_btn)
                        findViewById<Button>(R.id.btnGoNext).isEnabled = true
                        Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })

        // Same handling for the driver fetch, except the Next button is left as it is.
        modelDriverData.responseEventDriver.observe(this, Observer { event ->
            if (event != null) {
                if (event.isLoading) {
                    showProgress()
                }
                else {
                    hideProgress()
                    if(!event.isSuccess && event.error != null) {
                        Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })

        // The activity itself is the click listener, so every tap is routed through onClick by
        // view id.
        findViewById<ImageView>(R.id.ivIdCardSideOne).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivIdCardSideTwo).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivDriverLicenseSideOne).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivDriverLicenseSideTwo).setOnClickListener(this)
        findViewById<Button>(R.id.btnGoNext).setOnClickListener(this)
    }

    /**
     * Only the camera file path and the selected slot are saved; the document URLs and ids come
     * back through the fetch in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        photoFile?.let { outState.putString("photoFile", it.absolutePath) }
        outState.putString("selectedImageView", SELECTED_IMAGEVIEW)
    }

    override fun onDestroy() {
        // Stopping the queue drops its pending Telegram requests along with the activity, and
        // clearing the field makes any later report build a new queue.
        telegramQueue?.stop()
        telegramQueue = null
        super.onDestroy()
    }

    /**
     * Handles the gallery pick and the camera capture in the same way: decode, re-encode into a
     * new JPEG in the app's Pictures folder, wrap it as the multipart part "file", then update the
     * slot's record if it already has a URL or create one with the slot's type id.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (DOCUMENT_REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
            if (null != data) {

                // A result with no URI, or an image that cannot be decoded, ends here and nothing
                // is sent.
                val selectedImage: Uri = data.data ?: return
                val image: Bitmap =
                    getBitmap(this, selectedImage) ?: return
                DOCUMENT_PATH = image

                // Named by the current time in milliseconds plus ".jpg", so each pick writes its
                // own file instead of overwriting an earlier one.
                val destinationFile: File = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), Calendar.getInstance().timeInMillis.toString()+".jpg")
                // convertBitmaptoFile returns the absolute path as a string, which FileUtils turns
                // back into a File for the request body.
                val file: File = FileUtils.getFile(convertBitmaptoFile(destinationFile, image))
                val requestFile = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
                // The form field is named "file" and the part's filename is the full path string
                // of the JPEG.
                val body: MultipartBody.Part = MultipartBody.Part.createFormData("file", file.toString(), requestFile)

                // An empty URL for the slot means no server record yet, so a new document is
                // created with the slot's type id; otherwise the existing record id is updated
                // with the new file. A slot name matching none of the four sends nothing.
                when (SELECTED_IMAGEVIEW) {
                    "ivIdCardSideOne" -> {
                        if (id_card_side_one.isNotEmpty()) {
                            model.updateDriverDocument(
                                id_card_side_one_id,
                                body
                            )
                        } else {
                            model.uploadDriverDocument(localData.driverId, DOCUMENT_TYPE_ID_CARD_SIDE_1, body)
                        }
                    }

                    "ivIdCardSideTwo" -> {
                        if (id_card_side_two.isNotEmpty()) {
                            model.updateDriverDocument(
                                id_card_side_two_id,
                                body
                            )
                        } else {
                            model.uploadDriverDocument(localData.driverId, DOCUMENT_TYPE_ID_CARD_SIDE_2, body)
                        }
                    }

                    "ivDriverLicenseSideOne" -> {
                        if (license_side_one.isNotEmpty()) {
                            model.updateDriverDocument(
                                license_side_one_id,
                                body
                            )
                        } else {
                            model.uploadDriverDocument(localData.driverId, DOCUMENT_TYPE_DRIVER_LICENSE_SIDE_1, body)
                        }
                    }

                    "ivDriverLicenseSideTwo" -> {
                        if (license_side_two.isNotEmpty()) {
                            model.updateDriverDocument(
                                license_side_two_id,
                                body
                            )
                        } else {
                            model.uploadDriverDocument(localData.driverId, DOCUMENT_TYPE_DRIVER_LICENSE_SIDE_2, body)
                        }
                    }
                }
            }
        }

        if (requestCode == CAPTURE_IMAGE_REQUEST && resultCode == RESULT_OK) {
            // Decodes the full-size photo the camera wrote into photoFile; if photoFile is null or
            // decoding returns null, nothing is sent.
            val image: Bitmap = photoFile?.absolutePath?.let { BitmapFactory.decodeFile(it) } ?: return
            DOCUMENT_PATH = image

            // Re-encoded into a separate file rather than uploading the camera file, so both paths
            // send the same quality-50 JPEG.
            val destinationFile: File = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), Calendar.getInstance().timeInMillis.toString()+".jpg")
            val file: File = FileUtils.getFile(convertBitmaptoFile(destinationFile, image))
            val requestFile = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
            val body: MultipartBody.Part = MultipartBody.Part.createFormData("file", file.toString(), requestFile)

            // Same choice between update and new upload as in the gallery branch, keyed by the
            // same slot names.
            when (SELECTED_IMAGEVIEW) {
                "ivIdCardSideOne" -> {
                    if (id_card_side_one.isNotEmpty()) {
                        model.updateDriverDocument(
                            id_card_side_one_id,
                            body
                        )
                    } else {
                        model.uploadDriverDocument(localData.driverId, DOCUMENT_TYPE_ID_CARD_SIDE_1, body)
                    }
                }

                "ivIdCardSideTwo" -> {
                    if (id_card_side_two.isNotEmpty()) {
                        model.updateDriverDocument(
                            id_card_side_two_id,
                            body
                        )
                    } else {
                        model.uploadDriverDocument(localData.driverId, DOCUMENT_TYPE_ID_CARD_SIDE_2, body)
                    }
                }

                "ivDriverLicenseSideOne" -> {
                    if (license_side_one.isNotEmpty()) {
                        model.updateDriverDocument(
                            license_side_one_id,
                            body
                        )
                    } else {
                        model.uploadDriverDocument(localData.driverId, DOCUMENT_TYPE_DRIVER_LICENSE_SIDE_1, body)
                    }
                }

                "ivDriverLicenseSideTwo" -> {
                    if (license_side_two.isNotEmpty()) {
                        model.updateDriverDocument(
                            license_side_two_id,
                            body
                        )
                    } else {
                        model.uploadDriverDocument(localData.driverId, DOCUMENT_TYPE_DRIVER_LICENSE_SIDE_2, body)
                    }
                }
            }
        }
    }


    /**
     * Compresses the bitmap to JPEG at quality 50 into memory, writes the bytes to destinationFile
     * in one call, asks the media scanner to index the file and returns its absolute path; use
     * closes the stream even if writing throws.
     */
    fun convertBitmaptoFile(destinationFile: File, bitmap: Bitmap): String {
        destinationFile.createNewFile()

        val byteArrayOutputStream = ByteArrayOutputStream()

        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream)
        val byteArray: ByteArray = byteArrayOutputStream.toByteArray()
        FileOutputStream(destinationFile).use { fileOutputStream ->
            fileOutputStream.write(byteArray)

            MediaScannerConnection.scanFile(this, arrayOf(destinationFile.path), arrayOf("image/jpeg"), null)
            fileOutputStream.flush()
        }

        return destinationFile.absolutePath
    }

    /**
     * Decodes the picked image with ImageDecoder on API 28 and up, where an IOException gives
     * null, and with BitmapFactory through the content resolver below that, where a stream that
     * cannot be opened also gives null.
     */
    fun getBitmap(context: Context, imageUri: Uri): Bitmap? {
        var bitmap: Bitmap? = null
        if (Build.VERSION.SDK_INT >= 28) {
            val source = ImageDecoder.createSource(context.contentResolver, imageUri)
            // Use new api Method
            bitmap = try { ImageDecoder.decodeBitmap(source) } catch (e: IOException) { null }
        } else {
            // Use older api
            val mInputStream = context.contentResolver.openInputStream(imageUri)
            // use closes the input stream once decoding finishes; a null stream leaves bitmap
            // null.
            mInputStream?.use { bitmap = BitmapFactory.decodeStream(mInputStream) }
        }
        return bitmap
    }

    /**
     * Opens an image picker for DOCUMENT_REQUEST_CODE. From API 23 it first checks read-storage
     * permission and, if it is missing, requests read and write storage with request code 2, whose
     * grant calls this method again.
     */
    private fun selectFromGallery() {
        //GALLERY INTENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 2)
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
     * Both view models drive this one progress bar, so whichever request finishes first hides it.
     */
    private fun showProgress() {
        findViewById<ProgressBar>(R.id.progressBarAttachDoc).visibility = View.VISIBLE
    }
    private fun hideProgress() {
        findViewById<ProgressBar>(R.id.progressBarAttachDoc).visibility = View.GONE
    }

    // Handling the user permission response
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        // Code 1000 comes from the sheet and code 0 from takePicture, both leading to takePicture
        // when granted; code 2 comes from selectFromGallery. Only code 1000 shows a refusal toast,
        // while codes 0 and 2 go ahead only when the first two results are both granted.
        when (requestCode) {
            PERMISSION_CODE -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture()
                } else {
                    toast("Нет разрешения")
                }
            }
            0 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {
                takePicture()
            }
            2 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {
               selectFromGallery()
            }
        }
    }


    // Select Image Method
    private fun selectImage() {
        // Builds the gallery / camera / cancel bottom sheet. Each choice has two click targets,
        // the row layout and its text, and both run the same action.
        val bottomSheetDialog = BottomSheetDialog(this, R.style.SheetDialog)
        bottomSheetDialog.window?.attributes?.windowAnimations = R.style.DialogAnimation_2
        bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        bottomSheetDialog.dismissWithAnimation
        bottomSheetDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        bottomSheetDialog.setCancelable(true)

        bottomSheetDialog.setContentView(R.layout.choose_image_dialog)
        bottomSheetDialog.show()

        // The non-null lookups expect choose_image_dialog to hold all six ids, and they must run
        // after setContentView has inflated it.
        val clGallery: ConstraintLayout = bottomSheetDialog.findViewById(R.id.clGallery)!!
        val clCamera: ConstraintLayout = bottomSheetDialog.findViewById(R.id.clCamera)!!
        val clCancel: ConstraintLayout = bottomSheetDialog.findViewById(R.id.clCancel)!!
        val tvLoadFromGallery: TextView = bottomSheetDialog.findViewById(R.id.tvLoadFromGallery)!!
        val tvTakePicture: TextView = bottomSheetDialog.findViewById(R.id.tvTakePicture)!!
        val tvCancelText: TextView = bottomSheetDialog.findViewById(R.id.tvCancel)!!


        tvLoadFromGallery.setOnClickListener {

            selectFromGallery()
            bottomSheetDialog.dismiss()
        }

        tvTakePicture.setOnClickListener {

//                CAMERA INTENT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bottomSheetDialog.dismiss()
                // From API 23, if camera or write-storage is denied both are requested with
                // PERMISSION_CODE and onRequestPermissionsResult carries on; otherwise takePicture
                // runs at once, and any exception is shown as a toast and reported through
                // sendToTelegram.
                if (PermissionChecker.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                    == PermissionChecker.PERMISSION_DENIED ||
                    PermissionChecker.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PermissionChecker.PERMISSION_DENIED
                ) {
                    val permission = arrayOf(
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    requestPermissions(permission, PERMISSION_CODE)
                } else {
                    try {
                        takePicture()
                    } catch (e: java.lang.Exception) {
                        toast("Нет доступа к камере")
                        sendToTelegram("нет доступа к камере", e.toString())
                        bottomSheetDialog.dismiss()
                    }
                    bottomSheetDialog.dismiss()
                }
            } else {
                // Below API 23 the camera is started through captureImage2, which hands the camera
                // a plain file URI in the public Pictures folder instead of a FileProvider URI.
                try {
                    captureImage2()
                } catch (e: java.lang.Exception) {
                    toast("Нет доступа к камере")
                    sendToTelegram("нет доступа к камере", e.toString())
                    bottomSheetDialog.dismiss()
                }
                bottomSheetDialog.dismiss()
            }
        }
        tvCancelText.setOnClickListener {
            bottomSheetDialog.dismiss()
        }


        clGallery.setOnClickListener {


//                GALLERY INTENT
            selectFromGallery()

            bottomSheetDialog.dismiss()
        }
        // Same camera flow as the text option above, so the row and its label behave alike.
        clCamera.setOnClickListener {

//                CAMERA INTENT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bottomSheetDialog.dismiss()
                if (PermissionChecker.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                    == PermissionChecker.PERMISSION_DENIED ||
                    PermissionChecker.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PermissionChecker.PERMISSION_DENIED
                ) {
                    val permission = arrayOf(
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    requestPermissions(permission, PERMISSION_CODE)
                } else {
                    try {
                        takePicture()
                    } catch (e: java.lang.Exception) {
                        toast("Нет доступа к камере")
                        sendToTelegram("нет доступа к камере", e.toString())
                        bottomSheetDialog.dismiss()
                    }
                    bottomSheetDialog.dismiss()
                }
            } else {

                try {
                    captureImage2()
                } catch (e: java.lang.Exception) {
                    toast("Нет доступа к камере")
                    sendToTelegram("нет доступа к камере", e.toString())
                    bottomSheetDialog.dismiss()
                }
                bottomSheetDialog.dismiss()
            }
        }
        clCancel.setOnClickListener {
            bottomSheetDialog.dismiss()
        }
    }

    /**
     * Starts the camera app writing into a new temp JPEG under the app's external Pictures folder,
     * shared through the FileProvider authority. Without camera permission it requests it with
     * code 0 instead, and if no app handles the capture intent it only shows a toast.
     */
    fun takePicture() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
        } else {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (takePictureIntent.resolveActivity(packageManager) != null) {
                // Create the File where the photo should go
                try {
                    // photoFile is set before launching so onActivityResult can decode the
                    // full-size image from it and onSaveInstanceState can keep its path.
                    photoFile = createImageFile()

                    if (photoFile != null) {
                        // The authority string must match the FileProvider declared for the app,
                        // or getUriForFile throws and the catch below shows the message.
                        val photoURI: Uri = FileProvider.getUriForFile(this,
                            "com.dev.taxi_inqar.fileprovider",
                            photoFile!!)
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                        startActivityForResult(takePictureIntent, CAPTURE_IMAGE_REQUEST)
                    }
                } catch (ex: java.lang.Exception) {
                    displayMessage(baseContext,"Capture Image Bug: " + ex.message)
                }
            } else {
                displayMessage(baseContext, "Nullll")
            }
        }
    }

    /**
     * Camera launch used below API 23; the file comes from createImageFile4 and is passed as a
     * file URI, and when createImageFile4 returns null the camera is not started.
     */
    private fun captureImage2() {
        try {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            photoFile = createImageFile4()
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
                startActivityForResult(takePictureIntent, CAPTURE_IMAGE_REQUEST)
            }
        } catch (e: java.lang.Exception) {
            displayMessage(baseContext,"Camera is not available." + e)
        }
    }

    /**
     * Builds a path in Pictures/inqar named IMG_ plus a yyyyMMdd_HHmmss timestamp and ".jpg"; it
     * creates the folder when needed but not the file, and returns null with a toast if the folder
     * cannot be made.
     */
    private fun createImageFile4(): File? {
        val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME)

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                displayMessage(baseContext, "Unable to create directory.")
                return null
            }
        }
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(
            Date()
        )
        return File(mediaStorageDir.path + File.separator + "IMG_" + timeStamp + ".jpg")
    }

    // Create Image File
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // createTempFile inserts a unique part between the JPEG_<timestamp>_ prefix and ".jpg" and
        // creates the empty file; an IOException reaches the catch in takePicture.
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(imageFileName, ".jpg", storageDir)

        mCurrentPhotoPath = image.absolutePath
        return image
    }

    /**
     * Long toast on the given context; callers in this activity pass baseContext.
     */
    private fun displayMessage(context: Context?, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Short toast, called as toast(...) on this activity.
     */
    fun Context.toast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Builds "Пользователь: <username>,<type>, <message>", logs it, and sends it URL-encoded as
     * the text parameter of a GET to the Telegram bot sendMessage method. The response is only
     * parsed to check it is JSON and network errors are ignored, so nothing reaches the user.
     */
    private fun sendToTelegram(type: String, message: String) {
        var fullMessage = ""
        fullMessage += "Пользователь: " + localData.username + ","

        fullMessage += "$type, "
        fullMessage += message
        Log.d("message", fullMessage)
        val stringRequest: StringRequest =
            StringRequest(
                Request.Method.GET,
                "https://api.telegram.org/bot<TELEGRAM_BOT_TOKEN>/sendMessage?chat_id=<TELEGRAM_CHAT_ID>&text=" + Uri.encode(fullMessage),
                Response.Listener { response ->
                    try {
                        JSONObject(response)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { volleyError -> })

        //Add this request to the request queue.
        val requestQueue = telegramQueue ?: Volley.newRequestQueue(this).also { telegramQueue = it }
        // The queue is made on first use and kept in telegramQueue, so repeated reports share one
        // queue until onDestroy stops it.
        requestQueue.add(stringRequest)
    }

}
