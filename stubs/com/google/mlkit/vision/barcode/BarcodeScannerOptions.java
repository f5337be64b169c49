// Stand-in for ML Kit BarcodeScannerOptions (com.google.mlkit:barcode-scanning), see BarcodeScanning.
package com.google.mlkit.vision.barcode;

public class BarcodeScannerOptions {
    /** Barcode.FORMAT_* flags; FORMAT_ALL_FORMATS (0) reads every format. */
    final int formats;

    private BarcodeScannerOptions(int formats) {
        this.formats = formats;
    }

    public static class Builder {
        private int formats;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats = format;
            for (int more : moreFormats) {
                formats |= more;
            }
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(formats);
        }
    }
}
