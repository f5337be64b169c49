// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), not served
// here. The link comes from the intent's data: a long dynamic link carries the deep link in its
// "link" parameter, any other http(s) link is taken as it is (short links can't be resolved with
// the Firebase service here); no such data gives null, as for an intent without a dynamic link.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(@Nullable Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || !data.isHierarchical()
                || !("https".equalsIgnoreCase(data.getScheme()) || "http".equalsIgnoreCase(data.getScheme()))) {
            return Tasks.forResult(null);
        }
        String deepLink = data.getQueryParameter("link");
        return Tasks.forResult(new PendingDynamicLinkData(deepLink != null ? Uri.parse(deepLink) : data));
    }
}
