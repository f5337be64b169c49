/*
 * Packs two JPEG frames and facts about the device into a CameraCheck protobuf and returns it
 * encrypted. buildEncryptedBundle first runs SandboxDetector with the second frame's timestamp. It
 * then fills a builder held in a field with both images' bytes, a combined root, emulator and
 * sandbox flag, and OS and hardware metadata. Finally it serializes the message and passes the
 * bytes to the encryptor.
 */
package net.talriria.android.idlive.face.iad.camera.controller.helpers

import android.content.Context
import android.os.Build
import com.google.protobuf.ByteString
import net.talriria.android.idlive.face.camera.images.Jpeg
import net.talriria.android.idlive.face.iad.encryption.Encryptor
import net.talriria.android.idlive.face.iad.encryption.IadEncryptor
import net.talriria.android.rootChecker.EmulatorChecker
import net.talriria.android.rootChecker.RootChecker
import net.talriria.idface.dto.pb.VirtualCameraDetection.CameraCheck
import net.talriria.idface.dto.pb.VirtualCameraDetection.FrontCheck
import net.talriria.idface.dto.pb.VirtualCameraDetection.MetaInfo
import net.talriria.idface.dto.pb.VirtualCameraDetection.Os
import net.talriria.idface.dto.pb.VirtualCameraDetection.PlatformInfo

internal class BundleHelper(private val context: Context) {
    /**
     * The builder is reused across calls, and each call reassigns the same fields before building.
     */
    private val cameraCheckBuilder: CameraCheck.Builder = CameraCheck.newBuilder()
    private val encryptor: Encryptor = IadEncryptor(context)
    private val rootChecker: RootChecker = RootChecker(context)

    fun buildEncryptedBundle(firstImage: Jpeg, secondImage: Jpeg): ByteArray {
        // Detection virtual environment and sandbox environment
        val sandboxDetection = runCatching { SandboxDetector.isSandbox(context, secondImage.imageInfo.timestamp) }

        // Building CameraCheck request
        cameraCheckBuilder.apply {
            // Whole seconds since the epoch, truncated by integer division; for example, 12345 ms
            // becomes 12.
            timestamp = System.currentTimeMillis() / 1000
            controlPhoto = ByteString.copyFrom(firstImage.content)
            photo = ByteString.copyFrom(secondImage.content)
            frontCheck = FrontCheck.newBuilder().apply {
                // True if any of the three checks trips. Short-circuit evaluation skips the later
                // checks once an earlier one returns true.
                rootedDevice = rootChecker.isRooted() ||
                        EmulatorChecker.isEmulator() ||
                        sandboxDetection.isFailure
            }.build()
            platform = CameraCheck.Platform.ANDROID
            metaInfo = MetaInfo.newBuilder().apply {
                // Dimensions come from the first image only; the second image's size is not
                // recorded.
                height = firstImage.size.height
                width = firstImage.size.width
                os = Os.newBuilder().apply {
                    name = "Android"
                    version = "API ${Build.VERSION.SDK_INT}"
                }.build()
                platform = PlatformInfo.newBuilder().apply {
                    vendor = Build.MANUFACTURER
                    type = "Mobile"
                    deviceModel = Build.MODEL
                }.build()
            }.build()
        }

        // Encrypting request
        val cameraCheck = cameraCheckBuilder.build()
        // The serialized protobuf bytes go whole to the encryptor, and its output is returned
        // unchanged.
        return encryptor.encode(cameraCheck.toByteArray())
    }
}
