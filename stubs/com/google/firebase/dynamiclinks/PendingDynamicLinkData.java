// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), not served here.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import androidx.annotation.Nullable;

public class PendingDynamicLinkData {
    @Nullable
    private final Uri link;
    private final long clickTimestamp;

    PendingDynamicLinkData(@Nullable Uri link, long clickTimestamp) {
        this.link = link;
        this.clickTimestamp = clickTimestamp;
    }

    @Nullable
    public Uri getLink() {
        return link;
    }

    public long getClickTimestamp() {
        return clickTimestamp;
    }
}
