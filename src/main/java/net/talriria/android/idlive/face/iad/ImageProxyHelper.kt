/*
 * Provides Activity and CameraX helpers: one shares a file URI through a chooser of send apps, and
 * the others turn an ImageProxy into nested JSON holding its crop rect, each plane's Base64 bytes
 * and strides, and its image info with rotation, timestamp and transform matrix.
 */
package net.talriria.android.idlive.face.iad

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri

import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy

import java.util.Base64

import org.json.JSONArray
import org.json.JSONObject

@SuppressLint("QueryPermissionsNeeded")
fun Activity.sendFileByEmailApp(file: Uri, subject: String) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.apply {
        type = "application/octet-stream"
        putExtra(Intent.EXTRA_STREAM, file)
        putExtra(Intent.EXTRA_SUBJECT, subject)
    }
    val chooser = Intent.createChooser(intent, "123123")
    // Read and write access to the file is granted to each package resolved for the send intent, so
    // the receiving app can open the URI.
    val resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
    for (resolveInfo in resInfoList) {
        val packageName = resolveInfo.activityInfo.packageName
        grantUriPermission(
            packageName,
            file,
            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
    }
    // The chooser starts only when some activity handles the send intent; otherwise an
    // IllegalStateException reaches the caller.
    if (intent.resolveActivity(packageManager) != null) {
        startActivity(chooser)
    } else {
        throw IllegalStateException("Can't find application for sending")
    }
}

fun ImageProxy.toJson(): JSONObject {
    val root = JSONObject()
    root.put("height", height)
    root.put("width", width)
    root.put("cropRect", cropRect.toJson())
    root.put("format", format)

    val cs = JSONArray()
    // Planes are added in the proxy's order, so the JSON array index matches the plane index.
    planes.forEach {
        cs.put(it.toJson())
    }
    root.put("planes", cs)
    root.put("imageInfo", imageInfo.toJson())
    return root
}

fun ImageProxy.PlaneProxy.toJson(): JSONObject {
    val root = JSONObject()

    val encoded = buffer.run {
        // Rewinding to 0 copies the whole buffer up to its limit regardless of earlier reads, and
        // the position is left at the limit, so later readers of this plane must rewind too.
        position(0)
        val array = ByteArray(remaining())
        get(array)
        Base64.getEncoder().encode(array)
    }

    // The Base64 encoder emits only ASCII bytes, so reading them as UTF-8 yields the encoded text
    // unchanged.
    root.put("buffer", encoded.toString(Charsets.UTF_8))
    root.put("pixelStride", pixelStride)
    root.put("rowStride", rowStride)
    return root
}

fun Rect.toJson(): JSONObject {
    val root = JSONObject()
    root.put("bottom", bottom)
    root.put("left", left)
    root.put("top", top)
    root.put("right", right)
    return root
}

fun ImageInfo.toJson(): JSONObject {
    val root = JSONObject()
    root.put("rotationDegrees", rotationDegrees)
    root.put("timestamp", timestamp)
    root.put("sensorToBufferTransformMatrix", sensorToBufferTransformMatrix.toJson())
    return root
}

fun Matrix.toJson(): JSONObject {
    val root = JSONObject()
    root.put("isAffine", isAffine)
    root.put("isIdentity", isIdentity)
    // The 3x3 matrix is written row by row as one string, for example [1.0, 0.0, 0.0][0.0, 1.0,
    // 0.0][0.0, 0.0, 1.0] for the identity, rather than as a JSON array.
    val values = FloatArray(9)
    getValues(values)
    root.put("values", buildString {
        append('[').append(values[0]).append(", ").append(values[1]).append(", ").append(values[2]).append(']')
        append('[').append(values[3]).append(", ").append(values[4]).append(", ").append(values[5]).append(']')
        append('[').append(values[6]).append(", ").append(values[7]).append(", ").append(values[8]).append(']')
    })
    return root
}
