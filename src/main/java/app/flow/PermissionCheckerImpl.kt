package app.flow

import androidx.appcompat.app.AppCompatActivity

class PermissionCheckerImpl(
    private val activity: AppCompatActivity,
) : PermissionChecker
