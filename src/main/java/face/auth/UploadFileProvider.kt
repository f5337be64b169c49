package face.auth

import androidx.appcompat.app.AppCompatActivity

/**
 * The files the user picks for upload.
 */
class UploadFileProvider(private val activity: AppCompatActivity)
