/*
 * Lets the user replace a profile photo and a horoscope image with new camera pictures, upload
 * each picture to an image host, and then save the resulting URLs together with review statuses
 * through the profile API. onCreate reads the current URLs and statuses from the launching intent
 * and shows the images whose status is accepted or pending. Tapping either image checks the camera
 * and storage permissions, then openCamera creates a MediaStore entry for the camera to write
 * into. onActivityResult reads that file back through filePath, uploads it, and stores the
 * returned URL in image_url or astro_url. The save button runs editProfile, which compares those
 * fields with the original URLs to choose the statuses it sends; both capture flows share
 * filePath, so only the latest capture is kept.
 */
package com.welneno.connect.profileEdit

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.welneno.connect.R
import com.welneno.connect.services.AmbryServiceBuilder
import com.welneno.connect.services.Model
import com.squareup.picasso.Picasso
import java.io.BufferedInputStream
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditImageActivity : AppCompatActivity() {
     /**
      * Request codes 1 and 2 tell onActivityResult which picture a capture is for: 1 is the
      * profile photo and 2 is the horoscope. The permission codes 1000 and 1001 route
      * onRequestPermissionsResult back to the matching openCamera call.
      */
     private  val PICK_IMAGE_REQUEST = 1
    private  val PICK_IMAGE_REQUEST1 = 2
    private  val PERMISSION_CODE = 1000; //Permission code
    private  val PERMISSION_CODE1 = 1001; //Permission code

    /**
     * These hold the values received from the intent and are never reassigned, so editProfile can
     * tell whether an upload replaced an image.
     */
    private lateinit var id: String
    private lateinit var imageurl: String
    private lateinit var imageurlstatus:String
    private lateinit var imageurlstatus1:String
    private lateinit var horoscope: String
    private lateinit var horoscopestatus: String
    private lateinit var horoscopestatus1: String
    private lateinit var gender:String
    /**
     * The current URLs: onCreate overwrites them with the intent values, and a successful upload
     * replaces them with the new hosted URL.
     */
    private var image_url:String="nodata"
    private var astro_url:String="nodata"
     /**
      * The content URI the camera writes its picture to. openCamera sets it, onActivityResult
      * reads it, and onSaveInstanceState keeps it across recreation.
      */
     private var filePath: Uri? = null
     private var filePath1: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_image)
        // The camera may outlive this instance; the URI it writes to comes back with the state.
        filePath=savedInstanceState?.getParcelable("filePath")
        val toolbar: Toolbar=findViewById(R.id.edit_image_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // id is required, and the `!!` throws if the extra is missing; every other extra falls
        // back to an empty string.
        id= intent.getStringExtra("id")!!
        gender=intent.getStringExtra("gender")?:""
        imageurl=intent.getStringExtra("imageurl")?:""
        imageurlstatus=intent.getStringExtra("imageurlstatus")?:""
        imageurlstatus1=intent.getStringExtra("imageurlstatus1")?:""
        horoscope=intent.getStringExtra("horoscope")?:""
        horoscopestatus=intent.getStringExtra("horoscopestatus")?:""
        horoscopestatus1=intent.getStringExtra("horoscopestatus1")?:""
        image_url=imageurl
        astro_url=horoscope

        // Only accepted or pending images are loaded; any other status, including empty, leaves
        // the image the layout defines.
        if(imageurlstatus=="accepted" || imageurlstatus=="pending"){
            val profile_pic:ImageView=findViewById(R.id.edit_image_select)
            Picasso.get().load(imageurl).into(profile_pic)
        }
        if(horoscopestatus=="accepted" || horoscopestatus=="pending"){
            val horoscope_pic:ImageView=findViewById(R.id.edit_horoscope_select)
            Picasso.get().load(horoscope).into(horoscope_pic)
        }
        findViewById<ImageView>(R.id.edit_image_select).setOnClickListener {
            // Below API 23, permissions are granted at install time, so the camera opens without a
            // runtime check.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M)
            {
                // Both checks compare against PERMISSION_DENIED, so the camera opens only when
                // both are granted. Otherwise both permissions are requested under
                // PERMISSION_CODE, and onRequestPermissionsResult opens the camera for the profile
                // photo.
                if(checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_DENIED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_DENIED)
                {
                    openCamera(PICK_IMAGE_REQUEST)
                }
                else
                {
                    val permission= arrayOf(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    requestPermissions(permission,PERMISSION_CODE)
                }
            }
            else
            {
                openCamera(PICK_IMAGE_REQUEST)
            }
        }
        findViewById<ImageView>(R.id.edit_horoscope_select).setOnClickListener {
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M)
            {
                // Same check as for the profile photo, but the request goes under PERMISSION_CODE1
                // so a grant reopens the camera for the horoscope.
                if(checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_DENIED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_DENIED)
                {
                    openCamera(PICK_IMAGE_REQUEST1)
                }
                else
                {
                    val permission= arrayOf(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    requestPermissions(permission,PERMISSION_CODE1)
                }
            }
            else
            {
                openCamera(PICK_IMAGE_REQUEST1)
            }
        }

        findViewById<Button>(R.id.image_edit_save).setOnClickListener {
                    editProfile()
        }
    }

    /**
     * Sends the current URLs and derived statuses to the profile API, keeping a progress dialog up
     * until the call answers.
     */
    private fun editProfile() {

        val editProgressLoading = ProgressDialog(this, R.style.AppTheme_Dark_Dialog)
        editProgressLoading.isIndeterminate = true
        editProgressLoading.setMessage("Updating Profile...")
        editProgressLoading.show()
        var sent_image_status=""
        var sent_image_status1=""

        var sent_horoscope_status=""
        var sent_horoscope_status1=""

        // An unchanged URL keeps the status it arrived with. A changed URL gets "pending", or an
        // empty status if the URL is empty. Example: imageurl "x" with status "accepted", after an
        // upload sets image_url to host+"/y", sends "pending".
        if(imageurl==image_url){
            sent_image_status=imageurlstatus
            sent_image_status1=imageurlstatus

        }
        else{
            sent_image_status = if (image_url == ""){
                ""
            } else{
                "pending"
            }
            sent_image_status1=sent_image_status
        }

        // The same status rule applied to the horoscope URL.
        if(horoscope==astro_url){
            sent_horoscope_status=horoscopestatus
            sent_horoscope_status1=horoscopestatus

        }
        else{
            sent_horoscope_status = if (astro_url == ""){
                ""
            } else{
                "pending"
            }
            sent_horoscope_status1=sent_horoscope_status
        }
        // The horoscope statuses are passed in the order status1, then status. Both hold the same
        // value here, so the order does not change what is sent.
        val image_info = Model.image_edit(
            id,image_url,astro_url,sent_image_status,sent_image_status1,sent_horoscope_status1,sent_horoscope_status,"2020-02-02"
        )

        Model.welnenoApiServices.editImage(image_info)
                .enqueue(object : Callback<Model.newProfileRes> {
                    override fun onResponse(call: Call<Model.newProfileRes>, response: Response<Model.newProfileRes>) {
                        if (response.isSuccessful) {
                            val profile_detail=response.body()
                            // The `!!` throws if a successful response has no body.
                            if(profile_detail!!.status=="success")
                            {
                                // onBackPressed finishes with RESULT_OK before the toast and
                                // dialog dismissal run.
                                onBackPressed()
                                Toast.makeText(this@EditImageActivity,"Profile Updated Successfully...",Toast.LENGTH_LONG).show()
                                editProgressLoading.dismiss()
                            }
                            else{
                                editProgressLoading.dismiss()
                                val alertDialog = AlertDialog.Builder(this@EditImageActivity)
                                alertDialog.setTitle("Error")
                                alertDialog.setMessage("Failed edit profile..")
                                alertDialog.setCancelable(true)
                                val alert = alertDialog.create()
                                alert.show()
                            }
                        } else {
                            editProgressLoading.dismiss()
                            val alertDialog = AlertDialog.Builder(this@EditImageActivity)
                            alertDialog.setTitle("Error")
                            alertDialog.setMessage("Failed edit profile..")
                            alertDialog.setCancelable(true)
                            val alert = alertDialog.create()
                            alert.show()
                        }
                    }

                    // A network or conversion failure shows the throwable's text, and the activity
                    // stays open so the user can retry.
                    override fun onFailure(call: Call<Model.newProfileRes>, t: Throwable) {
                        editProgressLoading.dismiss()
                        Toast.makeText(this@EditImageActivity,"Error Occured "+t.toString(),Toast.LENGTH_LONG).show()
                    }

                })
    }

    /**
     * Inserting an empty MediaStore row yields a content URI, and EXTRA_OUTPUT makes the camera
     * write the full-size picture there. Each call replaces filePath, so the previously inserted
     * row is no longer referenced.
     */
    private fun openCamera(request_code:Int) {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, "New Picture")
        values.put(MediaStore.Images.Media.DESCRIPTION, "From the Camera")
        filePath = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, filePath)
        startActivityForResult(intent, request_code)
    }

    /**
     * Stores the pending capture URI so onCreate can restore it if the activity is recreated while
     * the camera is open.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("filePath", filePath)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode)
        {
            PERMISSION_CODE->
            {
                // As in onCreate, both CAMERA and WRITE_EXTERNAL_STORAGE must be granted.
                if(grantResults.size>0 && grantResults.all { it== PackageManager.PERMISSION_GRANTED })
                {
                    openCamera(PICK_IMAGE_REQUEST)
                }
                else
                {
                    Toast.makeText(this,"Permission denied", Toast.LENGTH_SHORT).show()
                }
            }
            PERMISSION_CODE1->
            {
                // Same rule as PERMISSION_CODE: every requested permission must be granted before
                // the horoscope capture opens.
                if(grantResults.size>0 && grantResults.all { it== PackageManager.PERMISSION_GRANTED })
                {
                    openCamera(PICK_IMAGE_REQUEST1)
                }
                else
                {
                    Toast.makeText(this,"Permission denied", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * A cancelled or failed capture, or any other request code, does nothing. On success the
     * captured file is uploaded, and only the URL field for that request code changes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {

            // The `!!` throws if filePath is null here, for example if it was not restored after
            // recreation.
            val reqFile = readBytes(this, filePath!!)

            // The body is the whole picture in memory. uploadImage also receives a fixed
            // "image/jpeg" type, the name "img1", and the byte count as a string.
            val bodyImg = RequestBody.create(
                    MediaType.parse("image/*"),
                    reqFile
            )
            val api = Model.welnenoImageServices
            api.uploadImage(bodyImg, "image/jpeg", "img1", reqFile.size.toString()).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // The server answers with a relative path in the Location header, which is
                    // appended to the image host. A failed upload keeps the stored URL.
                    if (response.isSuccessful && response.headers().get("Location") != null) {
                        image_url=AmbryServiceBuilder.URL+response.headers().get("Location")
                        val profile_pic: ImageView = findViewById(R.id.edit_image_select)
                        Picasso.get().load(image_url).into(profile_pic)
                    } else {
                        Toast.makeText(this@EditImageActivity, "Error Occured -- ${response.code()}", Toast.LENGTH_LONG).show()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Toast.makeText(this@EditImageActivity, "Error Occured -- $t", Toast.LENGTH_LONG).show()
                }

            })
        } else if (requestCode == PICK_IMAGE_REQUEST1 && resultCode == RESULT_OK) {

            // The horoscope capture reads the same shared filePath, so it gets whichever URI
            // openCamera set last.
            val reqFile = readBytes(this, filePath!!)

            val bodyImg = RequestBody.create(
                    MediaType.parse("image/*"),
                    reqFile
            )
            val api = Model.welnenoImageServices
            api.uploadImage(bodyImg, "image/jpeg", "img1", reqFile.size.toString()).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful && response.headers().get("Location") != null) {
                        // As for the profile photo, the Location path is appended to the image
                        // host, and a failure leaves astro_url unchanged.
                        astro_url=AmbryServiceBuilder.URL+response.headers().get("Location")
                        val horoscope_pic: ImageView = findViewById(R.id.edit_horoscope_select)
                        Picasso.get().load(astro_url).into(horoscope_pic)
                    } else {
                        Toast.makeText(this@EditImageActivity, "Error Occured -- ${response.code()}", Toast.LENGTH_LONG).show()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Toast.makeText(this@EditImageActivity, "Error Occured -- $t", Toast.LENGTH_LONG).show()
                }

            })
        }
    }


    /**
     * Opens the URI through the ContentResolver and reads it fully into memory, adding a buffer
     * only if the stream is not already a BufferedInputStream. use closes the stream on return or
     * exception, and the `!!` throws if the resolver returns null.
     */
    private fun readBytes(context: Context, uri: Uri): ByteArray {

        context.contentResolver.openInputStream(uri)!!.use { inputStream ->
            val bufferedStream = (if (inputStream is BufferedInputStream) inputStream else BufferedInputStream(inputStream))
            return bufferedStream.readBytes()
        }
    }

    /**
     * Up navigation follows the same path as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Back always reports RESULT_OK with an empty intent, whether or not anything was saved.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }
}
