/*
 * Collects a driver's car details (brand, colour, plate number, baby chair) and photos of both
 * sides of the vehicle registration and the car body, then submits them through RegisterViewModel.
 * On creation it fills the fields from LocalData and intent extras and asks OrdersViewModel for
 * the driver record. The postGetDriverById observer fills still-empty fields and records, for each
 * document type, the stored file URL and record id. Tapping a photo slot records the slot in
 * SELECTED_IMAGEVIEW and opens a gallery-or-camera sheet. onActivityResult re-encodes the chosen
 * image to a JPEG file and either updates the slot's existing document by id or uploads a new one
 * by type, after which driver data is fetched again.
 */
package com.dev.taxi_inqar.ui.registration.driver

import android.Manifest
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
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.PermissionChecker
import androidx.lifecycle.Observer
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.MainActivity
import com.dev.taxi_inqar.ui.carmodel.CarModelActivity
import com.dev.taxi_inqar.ui.carmodel.carcolor.CarColorActivity
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.ui.registration.RegisterViewModel
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_driver_attach_car_docs.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.apache.commons.io.FileUtils
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Serves as the click listener for the three photo slots, which are registered at the end of
 * onCreate.
 */
class DriverAttachCarDocsActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Holds the last decoded image, not a path. onActivityResult sets it before uploading, and the
     * uploadDocumentPost observer shows it in the selected slot once the upload succeeds.
     */
    private var DOCUMENT_PATH: Bitmap? = null
    /**
     * 1 for yes and 0 for no. The radio listener sets it, and updateDriverCar sends it.
     */
    private var baby_chair = 0
    private var mCurrentPhotoPath: String? = null
    /**
     * The file the camera app writes into. It is saved in onSaveInstanceState and restored in
     * onCreate because the activity can be recreated while the camera app is in front, and the
     * CAPTURE_IMAGE_REQUEST branch of onActivityResult reads it with !!.
     */
    private var photoFile: File? = null
    /**
     * Server record ids of documents already on file, taken from driverDocList.
     * updateDriverDocument needs them to replace a document. They stay 0 until driver data
     * arrives.
     */
    private var photo_car_body_four_id = 0
    private var photo_car_body_one_id = 0
    private var photo_car_body_three_id = 0
    private var photo_car_body_two_id = 0
    private var vehicle_reg_side_one_id = 0
    private var vehicle_reg_side_two_id = 0
    /**
     * Name of the slot tapped last. It routes both the upload in onActivityResult and the preview
     * in the uploadDocumentPost observer. The empty initial value matches no branch, so nothing is
     * uploaded or shown.
     */
    private var SELECTED_IMAGEVIEW = ""
    /**
     * Request code for the gallery pick. The camera uses CAPTURE_IMAGE_REQUEST, so
     * onActivityResult can tell the two apart.
     */
    private val DOCUMENT_REQUEST_CODE = 1111
    /**
     * document_id values matched against the driver's document list and passed to
     * uploadDriverDocument when a slot has no document yet.
     */
    private val DOCUMENT_TYPE_VEHICLE_REG_SIDE_1 = 5
    private val DOCUMENT_TYPE_VEHICLE_REG_SIDE_2 = 6
    private val DOCUMENT_TYPE_PHOTO_CAR_BODY_SIDE_1 = 7
    private val DOCUMENT_TYPE_PHOTO_CAR_BODY_SIDE_2 = 8
    private val DOCUMENT_TYPE_PHOTO_CAR_BODY_SIDE_3 = 9
    private val DOCUMENT_TYPE_PHOTO_CAR_BODY_SIDE_4 = 10
    /**
     * File URLs of documents on file. An empty string means none, which makes onActivityResult
     * upload a new document instead of updating one. btnDoneAttach requires the first three to be
     * non-empty.
     */
    private var vehicle_reg_side_one = ""
    private var vehicle_reg_side_two = ""
    private var photo_car_body_one = ""
    private var photo_car_body_two = ""
    private var photo_car_body_three = ""
    private var photo_car_body_four = ""

    /**
     * Loads the driver record (car fields and document list) and reports loading state through
     * responseEvent and responseEventDriver.
     */
    private val modelDriverData: OrdersViewModel by viewModel()

    /**
     * Filled from the car_color extra. Submission sends it and falls back to localData.carColor
     * when it is still empty.
     */
    private var carColor: String? = ""
    private var carModel: String? = ""
    private var isFirstOpen = true

    /**
     * Handles the car update and the document uploads and updates, and reports their results
     * through the LiveData observed in onCreate.
     */
    val model: RegisterViewModel by viewModel()

    /**
     * Request code for the camera and storage request made from the picker sheet. takePicture uses
     * 0 and selectFromGallery uses 2; onRequestPermissionsResult treats each code separately.
     */
    private val PERMISSION_CODE = 1000

    private val CAPTURE_IMAGE_REQUEST = 1
    /**
     * Subfolder of the public Pictures directory used by createImageFile4.
     */
    private val IMAGE_DIRECTORY_NAME = "inqar"

    /**
     * Persists car brand, colour, plate number and ids, so values typed here survive trips to the
     * brand and colour screens.
     */
    private val localData: LocalData by inject()

    /**
     * Created lazily by sendToTelegram and stopped in onDestroy.
     */
    private var requestQueue: RequestQueue? = null

    /**
     * selectImage only shows the sheet, and the image comes back later in onActivityResult.
     * Assigning SELECTED_IMAGEVIEW after the call still happens before any result. Clicks on other
     * views are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivVehicleRegistrationSideOne -> {
                selectImage()
                SELECTED_IMAGEVIEW = "ivVehicleRegistrationSideOne"
            }

            R.id.ivVehicleRegistrationSideTwo -> {
                selectImage()
                SELECTED_IMAGEVIEW = "ivVehicleRegistrationSideTwo"
            }
            R.id.ivBodyCarPhotoFrontSideOne -> {
                selectImage()
                SELECTED_IMAGEVIEW = "ivBodyCarPhotoFrontSideOne"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver_attach_car_docs)
        // Restores the camera target file so the CAPTURE_IMAGE_REQUEST branch can read the photo
        // after the activity is recreated.
        savedInstanceState?.getString("photo_file_path")?.let { photoFile = File(it) }
        // The preference is stored as a string, so only the exact value "true" keeps the screen
        // on.
        if (localData.activeLockState == "true") {
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // Saved values are shown first. Intent extras below override brand and colour, and the
        // driver observer fills only fields that are still empty or show the placeholder.
        if (localData.carModel != null && localData.carModel != "") {
            tvCarBrand.text = localData.carModel
        }

        if (localData.carColor != null && localData.carColor != "") {
            tvCarColor.text = localData.carColor
        }

        if (localData.carNumberRegister != null && localData.carNumberRegister != "") {
            edNumber.setText(localData.carNumberRegister)
        }

        // Placeholder shown by loadImage while a document thumbnail downloads.
        val progressDrawable = getProgressDrawable(this)


        // The result arrives through the postGetDriverById observer registered further down.
        // LiveData delivers the latest value to an observer added later, so that order still
        // works.
        modelDriverData.getDriverById(localData.userId, "driverDocuments")

        // Maps the two radio buttons to 1 and 0. Checking a button from code in the driver
        // observer also fires this listener, so baby_chair follows the server value.
        findViewById<RadioGroup>(R.id.babyChair).setOnCheckedChangeListener { _, checkedId ->
            val radioButtonAccepted: RadioButton = findViewById(R.id.yesRb)
            if (checkedId == radioButtonAccepted.id) {
                baby_chair = 1
            }

            val radioButtonRefused: RadioButton = findViewById(R.id.noRb)
            if (checkedId == radioButtonRefused.id) {
                baby_chair = 0
            }
        }

        // Extras replace the shown brand and colour and are kept in carModel and carColor for
        // submission.
        if (intent.hasExtra("car_model")) {
            carModel = intent.getStringExtra("car_model")
            tvCarBrand.text = carModel
        }

        if (intent.hasExtra("car_color")) {
            carColor = intent.getStringExtra("car_color")
            tvCarColor.text = carColor
        }

        // startActivity returns immediately, so the current field values are still saved to
        // localData. When this screen is started again, onCreate restores them.
        tvCarBrand.setOnClickListener {
            val intent = Intent(this, CarModelActivity::class.java)
            startActivity(intent)
            if (tvCarBrand.text.isNotEmpty()) {
                localData.carModel = tvCarBrand.text.toString()
            }

            if (tvCarColor.text.isNotEmpty()) {
                localData.carColor = tvCarColor.text.toString()
            }

            if (edNumber.text.isNotEmpty()) {
                localData.carNumberRegister = edNumber.text.toString()
            }
        }

        tvCarColor.setOnClickListener {
            val intent = Intent(this, CarColorActivity::class.java)
            startActivity(intent)
            if (tvCarBrand.text.isNotEmpty()) {
                localData.carModel = tvCarBrand.text.toString()
            }

            if (tvCarColor.text.isNotEmpty()) {
                localData.carColor = tvCarColor.text.toString()
            }

            if (edNumber.text.isNotEmpty()) {
                localData.carNumberRegister = edNumber.text.toString()
            }
        }

        // Opens a WhatsApp chat link with the support number and empty text. If no app can handle
        // the VIEW intent, startActivity throws, and the catch shows a short toast.
        btnSendToWhatsapp.setOnClickListener {
            try {
                val toNumber = "send?phone=+" + getString(R.string.phone_support)
                val text = ""
                val uri = "http://api.whatsapp.com/$toNumber&text=$text"
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(uri)
                startActivity(i)
            } catch (e: Exception) {
                Toast.makeText(this, "Не установлен WhatsApp", Toast.LENGTH_SHORT).show()
            }
        }

        // Submits only when brand, colour and number are filled, both registration sides and the
        // first body photo are on file, a model id is saved, and the saved colour and model differ
        // from the placeholder strings. Example: all fields filled, both sides on file, no body
        // photo, model id 5. This reaches the inner else, passes the id and field checks, and
        // shows the car-body-photo toast.
        btnDoneAttach.setOnClickListener {
            if (tvCarBrand.text.isNotEmpty() && tvCarColor.text.isNotEmpty() && edNumber.text.isNotEmpty()) {

                if (vehicle_reg_side_one.isNotEmpty() && vehicle_reg_side_two.isNotEmpty() && photo_car_body_one.isNotEmpty()) {

                    if (localData.carModelId != 0) {

                        if (localData.carColor != getString(R.string.car_color) && localData.carModel != getString(R.string.car_brand) && localData.carColor != "") {
                            // Disabling the button blocks a second submission. The
                            // updateDriverCarPostError observer or an error in model.responseEvent
                            // enables it again.
                            btnDoneAttach.setBackgroundResource(R.drawable.rounded_pressed)
                            btnDoneAttach.isEnabled = false

                            // With no car_color extra, carColor is still empty, so the saved
                            // colour is sent instead.
                            if (carColor == "") {
                                carColor = localData.carColor
                            }

                            model.updateDriverCar(
                                localData.carId,
                                carColor!!,
                                localData.carModelId, edNumber.text.toString(), baby_chair
                            )

                        } else {
                            Toast.makeText(this, "Укажите цвет авто и марку авто", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(this, "Укажите марку авто", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // Only the first failing check produces a toast, in the order model id, brand,
                    // colour, number, then each required document.
                    if (localData.carModelId == 0) {
                        Toast.makeText(this, "Укажите марку авто", Toast.LENGTH_SHORT).show()
                    } else if (tvCarBrand.text.isEmpty()) {
                        Toast.makeText(this, "Укажите марку авто", Toast.LENGTH_SHORT).show()
                    } else if (tvCarColor.text.isEmpty()) {
                        Toast.makeText(this, "Укажите цвет авто", Toast.LENGTH_SHORT).show()
                    } else if (edNumber.text.isEmpty()) {
                        Toast.makeText(this, "Укажите гос.номер вашего авто", Toast.LENGTH_SHORT).show()
                    } else if (vehicle_reg_side_one.isEmpty()) {
                        Toast.makeText(this, "Загрузите фото свидетельства регистрации ТС(лицевая сторона)", Toast.LENGTH_SHORT).show()
                    } else if (vehicle_reg_side_two.isEmpty()) {
                        Toast.makeText(this, "Загрузите фото свидетельства регистрации ТС(обратная сторона)", Toast.LENGTH_SHORT).show()
                    } else if (photo_car_body_one.isEmpty()) {
                        Toast.makeText(this, "Загрузите фото ТС(кузов)", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                if (localData.carModelId == 0) {
                    Toast.makeText(this, "Укажите марку авто", Toast.LENGTH_SHORT).show()
                } else if (tvCarBrand.text.isEmpty()) {
                    Toast.makeText(this, "Укажите марку авто", Toast.LENGTH_SHORT).show()
                } else if (tvCarColor.text.isEmpty()) {
                    Toast.makeText(this, "Укажите цвет авто", Toast.LENGTH_SHORT).show()
                } else if (edNumber.text.isEmpty()) {
                    Toast.makeText(this, "Укажите гос.номер вашего авто", Toast.LENGTH_SHORT).show()
                } else if (vehicle_reg_side_one.isEmpty()) {
                    Toast.makeText(this, "Загрузите фото свидетельства регистрации ТС(лицевая сторона)", Toast.LENGTH_SHORT).show()
                } else if (vehicle_reg_side_two.isEmpty()) {
                    Toast.makeText(this, "Загрузите фото свидетельства регистрации ТС(обратная сторона)", Toast.LENGTH_SHORT).show()
                } else if (photo_car_body_one.isEmpty()) {
                    Toast.makeText(this, "Загрузите фото ТС(кузов)", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // On success the plate number is stored and MainActivity starts in a cleared task, so Back
        // cannot return here.
        model.updateDriverCarPost.observe(this, Observer {
            localData.carNumber = edNumber.text.toString()
            Toast.makeText(this, getString(R.string.successful_data_submission), Toast.LENGTH_LONG).show()
            var intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        })

        // Restores the button so the driver can retry after a failed update.
        model.updateDriverCarPostError.observe(this, Observer {
            btnDoneAttach.setBackgroundResource(R.drawable.rounded_btn)
            btnDoneAttach.isEnabled = true
        })

        // A second observer on the same LiveData. Both run, and this one also makes the button
        // visible when the value is the string "error".
        model.updateDriverCarPostError.observe(this, Observer { error ->
            if (error == "error") {
                btnDoneAttach.visibility = View.VISIBLE
            }
        })

        // Hides the pull-to-refresh spinner at once. Loading is then shown by progressBarAttachDoc
        // through modelDriverData's response events.
        refreshView.setOnRefreshListener {
            refreshView.isRefreshing = false
            modelDriverData.getDriverById(localData.userId, "driverDocuments")
        }

        if (isFirstOpen) {
            modelDriverData.getDriverById(localData.userId, "driverDocuments")
        }

        isFirstOpen = false

        // Merges the server record with local input. A field takes the server value only when it
        // is empty or shows its placeholder; otherwise the saved local value wins. Example: the
        // brand view shows the car_brand placeholder and the server autoModel is non-empty. The
        // view then shows autoModel, and both the name and driver.car.model are saved to
        // localData.
        modelDriverData.postGetDriverById.observe(this, Observer { driver ->

            var autoModel = driver.car.autoModel

            if (tvCarBrand.text.toString().isEmpty() || tvCarBrand.text == getString(R.string.car_brand)) {

                if (autoModel != "") {
                    tvCarBrand.text = autoModel
                    localData.carModel = autoModel
                    var carModelId = driver.car.model
                    localData.carModelId = carModelId
                }
            } else {
                if (localData.carModel != null && localData.carModel != "") {
                    tvCarBrand.text = localData.carModel
                }
            }

            var car_color = driver.car.car_color
            if (tvCarColor.text.toString().isEmpty() || tvCarColor.text == getString(R.string.car_color)) {

                if (car_color != null && car_color.isNotEmpty()) {
                    tvCarColor.text = car_color
                    localData.carColor = car_color
                }
            } else {
                if (localData.carColor != null && localData.carColor != "") {
                    tvCarColor.text = localData.carColor
                }
            }

            var carNumber = driver.car.car_number


            // The server plate number is used only when both the field and the saved value are
            // empty. Otherwise the saved value is written back into the field.
            if (edNumber.text.isEmpty() && (localData.carNumberRegister == null || localData.carNumberRegister!!.isEmpty())) {
                if (carNumber != null) {
                    edNumber.setText(carNumber!!)
                    localData.carNumberRegister = carNumber
                }
            } else if (localData.carNumberRegister != null && localData.carNumberRegister!!.isNotEmpty()) {
                edNumber.setText(localData.carNumberRegister)
            }

            // check() fires the radio listener, so baby_chair is set as well.
            if (driver.car.baby_chair) {
                findViewById<RadioGroup>(R.id.babyChair).check(R.id.yesRb)
            } else {
                findViewById<RadioGroup>(R.id.babyChair).check(R.id.noRb)
            }

            // Each entry is matched by document_id. A later entry of the same type overwrites an
            // earlier one, so the last one wins. An empty list leaves earlier URLs and ids
            // untouched.
            if (driver.driverDocList.isNotEmpty()) {

                for (driverDocs in driver.driverDocList) {
                    if (driverDocs.document_id == DOCUMENT_TYPE_VEHICLE_REG_SIDE_1) {
                        vehicle_reg_side_one = driverDocs.fileUrl
                        vehicle_reg_side_one_id = driverDocs.id
                    }

                    if (driverDocs.document_id == DOCUMENT_TYPE_VEHICLE_REG_SIDE_2) {
                        vehicle_reg_side_two = driverDocs.fileUrl
                        vehicle_reg_side_two_id = driverDocs.id
                    }

                    if (driverDocs.document_id == DOCUMENT_TYPE_PHOTO_CAR_BODY_SIDE_1) {
                        photo_car_body_one = driverDocs.fileUrl
                        photo_car_body_one_id = driverDocs.id
                    }

                    if (driverDocs.document_id == DOCUMENT_TYPE_PHOTO_CAR_BODY_SIDE_2) {
                        photo_car_body_two = driverDocs.fileUrl
                        photo_car_body_two_id = driverDocs.id
                    }

                    if (driverDocs.document_id == DOCUMENT_TYPE_PHOTO_CAR_BODY_SIDE_3) {
                        photo_car_body_three = driverDocs.fileUrl
                        photo_car_body_three_id = driverDocs.id
                    }

                    if (driverDocs.document_id == DOCUMENT_TYPE_PHOTO_CAR_BODY_SIDE_4) {
                        photo_car_body_four = driverDocs.fileUrl
                        photo_car_body_four_id = driverDocs.id
                    }

                }

                // Only the three slots shown on screen get thumbnails, and only when a URL is
                // known.
                if (vehicle_reg_side_one != "") {
                    ivVehicleRegistrationSideOne.loadImage(vehicle_reg_side_one, progressDrawable)
                }

                if (vehicle_reg_side_two != "") {
                    ivVehicleRegistrationSideTwo.loadImage(vehicle_reg_side_two, progressDrawable)
                }

                if (photo_car_body_one != "") {
                    ivBodyCarPhotoFrontSideOne.loadImage(photo_car_body_one, progressDrawable)
                }
            }
        })

        // The value must be a String, or the cast throws. The slot shows the local bitmap only
        // when the message equals the successfully_uploaded text. Driver data is always fetched
        // again, so a new document's URL and id are recorded and the next pick for that slot
        // becomes an update.
        model.uploadDocumentPost.observe(this, Observer {

            val message = it as String

            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

            if (message == getString(R.string.successfully_uploaded)) {
                when (SELECTED_IMAGEVIEW) {

                    "ivVehicleRegistrationSideTwo" -> {
                        ivVehicleRegistrationSideTwo.setImageBitmap(DOCUMENT_PATH);
                    }
                    "ivVehicleRegistrationSideOne" -> {
                        ivVehicleRegistrationSideOne.setImageBitmap(DOCUMENT_PATH);
                    }
                    "ivBodyCarPhotoFrontSideOne" -> {
                        ivBodyCarPhotoFrontSideOne.setImageBitmap(DOCUMENT_PATH);
                    }
                }
            }

            modelDriverData.getDriverById(localData.userId, "driverDocuments")

        })

        // Shows progress while loading. On a failure with a non-null error it enables the submit
        // button again and shows a network toast.
        model.responseEvent.observe(this, Observer { event ->
            event?.let {
                if (it.isLoading) {
                    showProgress()
                } else {
                    hideProgress()
                    if (!it.isSuccess) {
                        if (it.error != null)
                        {
                            btnDoneAttach.setBackgroundResource(R.drawable.rounded_btn)
                            btnDoneAttach.isEnabled = true
                            Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        })

        // Same progress and error handling for the driver fetch, without touching the submit
        // button.
        modelDriverData.responseEvent.observe(this, Observer { event ->
            event?.let {
                if (it.isLoading) {
                    showProgress()
                } else {
                    hideProgress()
                    if (!it.isSuccess) {
                        if (it.error != null) {
                            Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        })

        // A second loading stream from the driver view model, handled the same way.
        modelDriverData.responseEventDriver.observe(this, Observer { event ->
            event?.let {
                if (it.isLoading) {
                    showProgress()
                } else {
                    hideProgress()
                    if (!it.isSuccess) {
                        if (it.error != null) {
                            Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        })

        // Routes taps on the three photo slots to onClick.
        ivVehicleRegistrationSideOne.setOnClickListener(this)
        ivVehicleRegistrationSideTwo.setOnClickListener(this)
        ivBodyCarPhotoFrontSideOne.setOnClickListener(this)

    }

    /**
     * Keeps the camera target path across recreation; onCreate reads it back under the same key.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        photoFile?.let { outState.putString("photo_file_path", it.absolutePath) }
    }

    /**
     * Stopping the queue drops any report still pending. Clearing the field makes a later call
     * build a new queue.
     */
    override fun onDestroy() {
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Gallery path. Either return leaves the whole method when the result has no URI or the
        // image cannot be decoded, so nothing is uploaded.
        if (DOCUMENT_REQUEST_CODE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (data != null) {

                    val imageUri = data.data
                    var bitmap = getBitmap(this, imageUri ?: return) ?: return
                    DOCUMENT_PATH = bitmap
                    // The file is named after the current epoch milliseconds, so a value of
                    // 1234567 gives 1234567.jpg in the app's own pictures directory.
                    val directory: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    val c = Calendar.getInstance()
                    val milisec = c.getTimeInMillis()
                    val milisecString = milisec.toString() + ".jpg"
                    val mypath = File(directory, milisecString)
                    // The upload is a copy re-encoded at JPEG quality 50, not the original picked
                    // file.
                    val text1: String =
                            convertBitmaptoFile(mypath, bitmap)
                    var file = text1
                    val myFile = FileUtils.getFile(file)
                    val requestFile: RequestBody = myFile.asRequestBody("image/jpeg".toMediaTypeOrNull())

                    // The form field is named "file", and its file name is the full path string.
                    val body = MultipartBody.Part.createFormData("file", myFile.toString(), requestFile)

                    // A slot with a known URL replaces its document by record id. Otherwise a new
                    // document is created for the driver with the slot's type.
                    when (SELECTED_IMAGEVIEW) {

                        "ivVehicleRegistrationSideTwo" -> {
                            if (vehicle_reg_side_two.length > 0) {
                                model.updateDriverDocument(vehicle_reg_side_two_id, body)
                            } else {
                                model.uploadDriverDocument(localData.driverId, DOCUMENT_TYPE_VEHICLE_REG_SIDE_2, body)
                            }
                        }
                        "ivVehicleRegistrationSideOne" -> {
                            if (vehicle_reg_side_one.length > 0) {
                                model.updateDriverDocument(vehicle_reg_side_one_id, body)
                            } else {
                                model.uploadDriverDocument(localData.driverId, DOCUMENT_TYPE_VEHICLE_REG_SIDE_1, body)
                            }
                        }
                        "ivBodyCarPhotoFrontSideOne" -> {
                            if (photo_car_body_one.length > 0) {
                                model.updateDriverDocument(photo_car_body_one_id, body)
                            } else {
                                model.uploadDriverDocument(localData.driverId, DOCUMENT_TYPE_PHOTO_CAR_BODY_SIDE_1, body)
                            }
                        }

                    }
                }
            }
        }

        // Camera path. photoFile must have been set by takePicture, captureImage2 or the restored
        // state, and bitmap!! requires the camera app to have written a decodable image there.
        if (requestCode == CAPTURE_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            var bitmap = BitmapFactory.decodeFile(photoFile!!.absolutePath)
            DOCUMENT_PATH = bitmap


            val directory: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            val c = Calendar.getInstance()
            val milisec = c.getTimeInMillis()
            val milisecString = milisec.toString() + ".jpg"


            val mypath = File(directory, milisecString)
            val text1: String =
                    convertBitmaptoFile(mypath, bitmap!!)
            var file = text1

            val myFile = FileUtils.getFile(file)
            val requestFile: RequestBody = myFile.asRequestBody("image/jpeg".toMediaTypeOrNull())

            val body = MultipartBody.Part.createFormData("file", myFile.toString(), requestFile)

            when (SELECTED_IMAGEVIEW) {
                "ivVehicleRegistrationSideTwo" -> {
                    if (vehicle_reg_side_two.length > 0) {
                        model.updateDriverDocument(vehicle_reg_side_two_id, body)
                    } else {
                        model.uploadDriverDocument(localData.driverId, DOCUMENT_TYPE_VEHICLE_REG_SIDE_2, body)
                    }
                }
                "ivVehicleRegistrationSideOne" -> {
                    if (vehicle_reg_side_one.length > 0) {
                        model.updateDriverDocument(vehicle_reg_side_one_id, body)
                    } else {
                        model.uploadDriverDocument(localData.driverId, DOCUMENT_TYPE_VEHICLE_REG_SIDE_1, body)
                    }
                }
                "ivBodyCarPhotoFrontSideOne" -> {
                    if (photo_car_body_one.length > 0) {
                        model.updateDriverDocument(photo_car_body_one_id, body)
                    } else {
                        model.uploadDriverDocument(localData.driverId, DOCUMENT_TYPE_PHOTO_CAR_BODY_SIDE_1, body)
                    }
                }
            }
        }

    }

    /**
     * Compresses the bitmap to JPEG at quality 50 in memory and writes the bytes to
     * destinationFile. It then asks the media scanner to index the file, with no callback, and
     * returns the absolute path. createNewFile does nothing if the file already exists, and the
     * write still replaces its contents.
     */
    fun convertBitmaptoFile(destinationFile: File, bitmap: Bitmap): String {
        //create a file to write bitmap data
        destinationFile.createNewFile();
        //Convert bitmap to byte array
        val bos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos)
        val bitmapData = bos.toByteArray()
        //write the bytes in file
        var fos = FileOutputStream(destinationFile);
        try {
            fos.write(bitmapData)
            MediaScannerConnection.scanFile(
                    this,
                    arrayOf(destinationFile.getPath()),
                    arrayOf("image/jpeg"), null)
            fos.flush()
        } finally {
            fos.close()
        }
        return destinationFile.absolutePath
    }

    /**
     * On API 28 and up it uses ImageDecoder and turns an IOException into null. Below that it
     * decodes the content stream and returns null if the stream cannot be opened or decoded. The
     * caller treats null as cancelled.
     */
    fun getBitmap(context: Context, imageUri: Uri): Bitmap? {
        var bitmap: Bitmap? = null
        bitmap = if (Build.VERSION.SDK_INT >= 28) {
            val source = ImageDecoder.createSource(context.contentResolver, imageUri)
            try { ImageDecoder.decodeBitmap(source) } catch (e: IOException) { null }
        } else {
            context.contentResolver.openInputStream(imageUri)?.use { inputStream ->
                BitmapFactory.decodeStream(
                        inputStream
                )
            }
        }
        return bitmap
    }

    /**
     * On API 23 and up without read permission, it asks for read and write with code 2, and
     * onRequestPermissionsResult calls this method again once both are granted. Otherwise it opens
     * an image picker whose result comes back under DOCUMENT_REQUEST_CODE.
     */
    private fun selectFromGallery() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 2)
            } else {
                val pickIntent = Intent(Intent.ACTION_PICK)
                pickIntent.type = "image/*"
                startActivityForResult(pickIntent, DOCUMENT_REQUEST_CODE)
            }
        } else {
            val pickIntent = Intent(Intent.ACTION_PICK)
            pickIntent.type = "image/*"
            startActivityForResult(pickIntent, DOCUMENT_REQUEST_CODE)
        }
    }

    private fun showProgress() {
        progressBarAttachDoc.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progressBarAttachDoc.visibility = View.GONE
    }

    /**
     * Code PERMISSION_CODE checks only the first result (camera) before takePicture, which checks
     * camera permission again itself. Codes 0 and 2 need both results granted. A toast appears
     * only for a denied PERMISSION_CODE request.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //permission was granted
                takePicture()
            } else {
                toast(this, "Нет разрешения")
            }
        } else if (requestCode == 0) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                takePicture()
            }
        } else if (requestCode == 2) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                selectFromGallery()
            }
        }
    }


    /**
     * Builds the gallery-or-camera bottom sheet. Each choice is wired on both its text and its
     * container, with the same handlers. The !! lookups require choose_image_dialog to contain all
     * six ids. Below API 23 the camera opens directly through captureImage2. On newer versions
     * runtime permissions are checked first, and any camera failure is shown and reported through
     * sendToTelegram.
     */
    private fun selectImage() {
        val dialog = BottomSheetDialog(this, R.style.SheetDialog)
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
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                try {
                    captureImage2()
                } catch (e: Exception) {
                    toast(this, "Нет доступа к камере")
                    sendToTelegram("нет доступа к камере", e.toString())
                    dialog.dismiss()
                }
                dialog.dismiss()
            } else {
                dialog.dismiss()
                // If either camera or storage permission is missing, both are requested. The
                // result returns through onRequestPermissionsResult as PERMISSION_CODE.
                if (PermissionChecker.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_DENIED
                        || PermissionChecker.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_DENIED) {

                    val permission = arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    requestPermissions(permission, PERMISSION_CODE)
                } else {
                    try {
                        takePicture()
                    } catch (e: Exception) {
                        toast(this, "Нет доступа к камере")
                        sendToTelegram("нет доступа к камере", e.toString())
                        dialog.dismiss()
                    }
                    dialog.dismiss()
                }
            }
        }
        tvCancel.setOnClickListener { dialog.dismiss() }
        clGallery.setOnClickListener {
            selectFromGallery()
            dialog.dismiss()
        }
        clCamera.setOnClickListener {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                try {
                    captureImage2()
                } catch (e: Exception) {
                    toast(this, "Нет доступа к камере")
                    sendToTelegram("нет доступа к камере", e.toString())
                    dialog.dismiss()
                }
                dialog.dismiss()
            } else {
                dialog.dismiss()
                if (PermissionChecker.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_DENIED
                        || PermissionChecker.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_DENIED) {

                    val permission = arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    requestPermissions(permission, PERMISSION_CODE)
                } else {
                    try {
                        takePicture()
                    } catch (e: Exception) {
                        toast(this, "Нет доступа к камере")
                        sendToTelegram("нет доступа к камере", e.toString())
                        dialog.dismiss()
                    }
                    dialog.dismiss()
                }
            }
        }

        clCancel.setOnClickListener { dialog.dismiss() }
    }


    /**
     * With camera permission it creates a file in the app's pictures directory and turns it into a
     * content URI through FileProvider with this authority. It passes that URI as EXTRA_OUTPUT so
     * the full-size photo lands in photoFile for the CAPTURE_IMAGE_REQUEST branch. Without
     * permission it requests camera and storage with code 0. Errors and a missing camera app only
     * show a toast.
     */
    fun takePicture() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), 0);
        } else {


            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Защита от вылетов
            if (takePictureIntent.resolveActivity(packageManager) != null) {
                try {
                    // создание файла, куда будет сохранено фото
                    photoFile = createImageFile()
                    // продолжение работы только при удачном создании файла
                    if (photoFile != null) {
                        // передача файла фоткомпоненту
                        val photoFile = photoFile
                        val photoURI = FileProvider.getUriForFile(this, "com.dev.taxi_inqar.fileprovider", photoFile!!)
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                        // запуск фоткомпонента
                        startActivityForResult(takePictureIntent, CAPTURE_IMAGE_REQUEST)
                    }
                } catch (e: Exception) {
                    displayMessage(
                            getBaseContext(),
                            "Capture Image Bug: " + e.message
                    )
                }
            } else {
                displayMessage(baseContext, "Nullll")
            }
        }
    }


    /**
     * Reached only below API 23. There, handing a file URI to the camera app does not trigger the
     * file-URI exposure check that Android applies from API 24. If no file could be created, the
     * camera is not launched.
     */
    private fun captureImage2() {
        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            photoFile = createImageFile4()
            if (photoFile != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
                startActivityForResult(intent, CAPTURE_IMAGE_REQUEST)
            }
        } catch (e: Exception) {
            displayMessage(baseContext, "Camera is not available." + e)
        }
    }

    /**
     * Builds a path in the public Pictures directory under IMAGE_DIRECTORY_NAME, named IMG_ plus a
     * timestamp to the second. Two calls within the same second give the same path. It returns
     * null only when the folder is missing and cannot be created.
     */
    private fun createImageFile4(): File? {
        val mediaStorageDir = File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                ),
                IMAGE_DIRECTORY_NAME
        )
        // создание папки
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                displayMessage(baseContext, "Unable to create directory.")
                return null
            }
        }
        // создание нового файла
        val timeStamp = SimpleDateFormat(
                "yyyyMMdd_HHmmss",
                Locale.getDefault()
        ).format(Date())
        return File(
                mediaStorageDir.path + File.separator + "IMG_" + timeStamp + ".jpg"
        )
    }

    /**
     * createTempFile inserts generated characters between prefix and suffix, so names stay unique
     * even within one second. The IOException it may throw is caught in takePicture.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        )
        mCurrentPhotoPath = image.absolutePath
        return image
    }

    /**
     * Long toast, used for camera errors.
     */
    private fun displayMessage(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Short toast, used for permission and camera-access messages.
     */
    fun toast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Builds a one-line report of the username, the type and the message, logs it, and sends it as
     * an asynchronous GET with the text URL-encoded into the query.
     */
    private fun sendToTelegram(type: String, message: String){

        val chatId = "YOUR_CHAT_ID"
        val token = "YOUR_BOT_TOKEN"
        val urlString = "https://api.telegram.org/bot$token/sendMessage?chat_id=$chatId&text="

        var message_to_send = StringBuilder()

        message_to_send.append("Пользователь: " + localData.username + ",")
        message_to_send.append("$type, ")
        message_to_send.append(message)

        Log.d("message", message_to_send.toString())


        val stringRequest: StringRequest = object : StringRequest(
                Request.Method.GET,
                urlString + Uri.encode(message_to_send.toString()),
                Response.Listener<String> { },
                Response.ErrorListener { }) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["chat_id"] = chatId
                params["text"] = message_to_send.toString()
                return params
            }
        }
        // One request queue is reused across calls. Success and failure callbacks are empty, so
        // the outcome is never reported to the user.
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        // add() only queues the request, so this method returns before any network reply.
        queue.add(stringRequest)

    }

}
