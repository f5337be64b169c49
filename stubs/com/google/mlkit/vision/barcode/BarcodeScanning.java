// Stand-in for ML Kit BarcodeScanning (com.google.mlkit:barcode-scanning): the served scanner needs
// Android's native barcode library, which this host lacks. Its scanner decodes the pixels with the
// served ZXing core (ZxingBarcodeScanner).
package com.google.mlkit.vision.barcode;

public final class BarcodeScanning {
    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new ZxingBarcodeScanner(options);
    }
}
