// Stand-in for Huawei HMS ML Kit document skew correction (com.huawei.hms.mlsdk), not served here.
package com.huawei.hms.mlsdk.common;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public class MLFrame {
    @Nullable
    private final Bitmap bitmap;

    private MLFrame(@Nullable Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static class Creator {
        @Nullable
        private Bitmap bitmap;

        public Creator setBitmap(@Nullable Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public MLFrame create() {
            return new MLFrame(bitmap);
        }
    }
}
