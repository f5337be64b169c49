/*
 * Feeds each CameraX analysis frame to an ML Kit barcode scanner restricted to QR codes and
 * reports the first code found through a callback. Every call to analyze builds its own scanner
 * client. Because the scan runs asynchronously, the frame and the scanner are released only inside
 * the success or failure listener.
 */
package qrscan

import android.annotation.SuppressLint
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

/**
 * Scans camera frames for QR codes and passes the first one found to [onQrCodesDetected].
 */
internal class QrCodeAnalyzer(
    private val onQrCodesDetected: (barcode: Barcode) -> Unit,
) : ImageAnalysis.Analyzer {
    /**
     * Limiting the scanner to QR codes means other barcode formats in view are never reported.
     */
    private val scannerOptions = BarcodeScannerOptions.Builder()
        .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
        .build()

    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(image: ImageProxy) {
        // The frame's media Image and its rotation are passed together so that ML Kit reads the
        // frame in the correct orientation.
        val inputImage = InputImage.fromMediaImage(
            image.image!!,
            image.imageInfo.rotationDegrees,
        )

        val scanner: BarcodeScanner = BarcodeScanning.getClient(scannerOptions)

        scanner.process(inputImage)
            .addOnSuccessListener { barcodes ->
                image.close()

                // If one frame holds several QR codes, only the first in the list is reported. An
                // empty result does not call the callback.
                if (barcodes.isNotEmpty()) {
                    onQrCodesDetected(barcodes[0])
                }
                scanner.close()
            }
            .addOnFailureListener { ex -> closeOnFailure(image, scanner, ex) }
    }

    /**
     * The exception is ignored. A failed scan only releases the frame and the scanner, without
     * reporting anything.
     */
    private fun closeOnFailure(
        image: ImageProxy,
        scanner: BarcodeScanner,
        exception: Exception,
    ) {
        image.close()
        scanner.close()
    }
}
