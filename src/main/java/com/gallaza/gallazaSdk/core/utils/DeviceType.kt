/*
 * Declares an empty class whose only member is a kept companion object.
 */
package com.gallaza.gallazaSdk.core.utils

import androidx.annotation.Keep

class DeviceType {
    @Keep
    companion object
}
