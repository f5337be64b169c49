package com.gallaza.gallazaSdk.nfc

import android.nfc.tech.IsoDep
import org.robolectric.annotation.Implements

/** Let the framework's IsoDep talk to the tag (Robolectric's default shadow answers on its own). */
@Implements(IsoDep::class)
class RealIsoDep

@Implements(className = "android.nfc.tech.BasicTagTechnology")
class RealBasicTagTechnology
