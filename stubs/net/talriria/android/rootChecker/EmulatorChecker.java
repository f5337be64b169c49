// Stand-in for the talriria emulator checker (net.talriria.android.rootChecker), a vendor library
// not served here: the usual signs of an emulator in the build's fingerprint, model, maker,
// hardware and product.
package net.talriria.android.rootChecker;

import android.os.Build;

public final class EmulatorChecker {
    private EmulatorChecker() {
    }

    public static boolean isEmulator() {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        String product = String.valueOf(Build.PRODUCT);
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown") || fingerprint.contains("emulator")
                || model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"))
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox86")
                || product.equals("sdk") || product.contains("google_sdk") || product.startsWith("sdk_")
                || product.contains("emulator") || product.contains("simulator") || product.contains("vbox86p");
    }
}
