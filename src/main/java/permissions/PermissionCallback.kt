package permissions

/**
 * Told when the camera permission has been granted.
 */
fun interface PermissionCallback {
    fun onGranted()
}
