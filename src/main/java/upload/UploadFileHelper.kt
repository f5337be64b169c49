/*
 * Prepares Uri content for upload: it copies the content into filesDir, measures it, checks its
 * header, encodes it as Base64 and looks up its MIME type, and it also clears cached step archives
 * and the private upload directory. The size and header checks work on the copy made by
 * copyUriToFile, which turns any failure into null and a log event.
 */
package upload

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import android.webkit.MimeTypeMap
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

open class UploadFileHelper(
    private val context: Context,
    private val logger: GallazaInternalLoggingHandlerUseCase?
) {

    /**
     * The copy is named after the provider's display name, so a second copy with the same name
     * overwrites the first; any exception gives null.
     */
    private fun Context.copyUriToFile(uri: Uri): File? = try {
        val file = File(filesDir.path + File.separatorChar + getDisplayName(this, uri = uri))
        // Rejects any name that resolves outside filesDir, such as one containing "..", before
        // anything is written.
        if (!file.canonicalPath.startsWith(filesDir.canonicalPath + File.separator)) {
            throw IOException("Invalid file name")
        }
        val inputStream = contentResolver.openInputStream(uri)
        inputStream.use { input ->
            if (input != null) {
                input.copyStream(file)
            }
        }
        file
    } catch (e: Exception) {
        logger?.logEvent(
            GallazaLoggingTypeEnum.UPLOADSESSION.tag,
            e.message ?: ""
        )
        null
    }

    /**
     * Copies in 4 KB chunks until read returns no bytes, then closes the output; errors go to the
     * caller.
     */
    private fun InputStream.copyStream(file: File) = try {
        val output = FileOutputStream(file)
        output.use {
            val buffer = ByteArray(4 * 1024) // buffer size
            while (true) {
                val byteCount = read(buffer)
                if (byteCount <= 0) break
                output.write(buffer, 0, byteCount)
            }
            output.flush()
        }
    } catch (e: Exception) {
        // copy failures are passed to the caller
        throw e
    }

    /**
     * Reads DISPLAY_NAME from the first row; finally closes the cursor even when an exception is
     * thrown.
     */
    private fun getDisplayName(context: Context, uri: Uri): String?{
        val returnCursor = context.contentResolver.query(
            uri,
            null,
            null,
            null,
            null
        )

        try {
            val nameIndex = returnCursor!!.getColumnIndex(OpenableColumns.DISPLAY_NAME)

            returnCursor.moveToFirst()

            val name: String = returnCursor.getString(nameIndex)

            return name
        } finally {
            returnCursor?.close()
        }
    }

    /**
     * Deletes cacheDir/<step>.zip for every Step value and skips any file that does not exist.
     */
    fun clearStepCache() {
        val steps = Step.values()
        steps.forEach {
            val file = File(context.cacheDir, "${it}.zip")
            if (file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * Runs rm -r through exec without waiting for it to finish, and ignores any IOException.
     */
    fun deleteUploadDir() {
        val uploadDir = context.getDir("gallaza", Context.MODE_PRIVATE).absolutePath
        if (File(uploadDir).exists()) {
            val uploadCommand = "rm -r $uploadDir"
            val runtime = Runtime.getRuntime()
            try {
                runtime.exec(uploadCommand)
            } catch (_: IOException) {
            }
        }
    }

    /**
     * Reads the whole stream into memory and encodes it with DEFAULT flags, so the output contains
     * line breaks; any exception is logged and gives null.
     */
    fun encodeToBase64(uri: Uri): String? {
        return try {
            val encodedFile = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            return Base64.encodeToString(encodedFile, Base64.DEFAULT)
        } catch (e: Exception){
            logger?.logEvent(
                GallazaLoggingTypeEnum.UPLOADSESSION.tag,
                e.toString()
            )
            null
        }
    }

    /**
     * Copies the content into filesDir to measure it; a failed copy is logged and returns 0.
     */
    fun getFileSize(fileUri: Uri): Long {
        val uploadFile = context.copyUriToFile(fileUri)
        val fileSize = uploadFile?.length()

        return if (fileSize != null) {
            fileSize
        } else {
            logger?.logEvent(
                GallazaLoggingTypeEnum.UPLOADSESSION.tag,
                "Failed to get size"
            )
            0L
        }
    }

    /**
     * Compares the first four bytes of the copy, written as lowercase hex, with fixed values; no
     * file or fewer than four bytes gives false.
     */
    open fun isPdf(fileUri: Uri): Boolean {
        val file = context.copyUriToFile(fileUri)

        val pdfBytes = file?.readBytes() ?: return false

        if (pdfBytes.size < 4) return false
        if (String.format("0x%02x", pdfBytes[0]) != "0x25") return false
        if (String.format("0x%02x", pdfBytes[1]) != "0x50") return false
        if (String.format("0x%02x", pdfBytes[2]) != "0x44") return false
        if (String.format("0x%02x", pdfBytes[3]) != "0x46") return false

        return true
    }

    /**
     * content: Uris ask their provider; other Uris look up the lowercased extension, and an
     * unknown one gives null.
     */
    open fun getMimeType(context: Context, uri: Uri): String? {
        return if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            context.contentResolver.getType(uri)
        } else {
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.lowercase())
        }
    }
}
