package angledetection

/**
 * The document angle check of NFC-optional steps is done by DocumentAngleDetector.
 */
typealias DocumentAngleDetectionUseCase = angle.detection.DocumentAngleDetector
