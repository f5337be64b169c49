package net.talriria.android.idlive.face.iad.camera.controller.helpers

import android.app.ActivityManager
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Process
import android.os.SystemClock
import android.system.ErrnoException
import android.system.Os
import java.io.File
import kotlin.math.abs

/**
 * Looks for the signs of an app running inside a sandbox (a host app that runs other apps in its
 * own process) or fed by a virtual camera. A sign found is thrown as a [SandboxCheckException].
 */
internal object SandboxDetector {
    private const val CMD_LINE_FILE_PATH = "/proc/self/cmdline"

    /**
     * The largest gap between a frame's timestamp and the clock of the camera's timestamp source.
     */
    private const val MAX_TIMESTAMPS_DIFFERENCE_MS = 5000L

    @Throws(SandboxCheckException::class)
    fun isSandbox(context: Context, imageTimestamp: Long) {
        checkCmdLineFile()
        checkProcesses(context)
        checkEnvironment()
        checkTimestamp(context, imageTimestamp)
    }

    /**
     * Our own process's command line must be a file owned by our own user.
     */
    private fun checkCmdLineFile() {
        val cmdLineFile = File(CMD_LINE_FILE_PATH)
        if (!cmdLineFile.exists()) throw CmdLineFileDoesntExistException(CMD_LINE_FILE_PATH)
        if (!cmdLineFile.canRead()) throw CmdLineFileNoAccessPermissionsException(CMD_LINE_FILE_PATH)
        val ownerId = try {
            Os.stat(CMD_LINE_FILE_PATH).st_uid
        } catch (e: ErrnoException) {
            throw CmdLineFileNoAccessPermissionsException(CMD_LINE_FILE_PATH)
        }
        if (ownerId != Process.myUid()) throw CmdLineFileOwnerIdIsNotUserIdException(CMD_LINE_FILE_PATH)
    }

    /**
     * The activity manager must list our process under our own pid.
     */
    private fun checkProcesses(context: Context) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            ?: throw ActivityManagerUnavailableException()
        val processes = activityManager.runningAppProcesses
        if (processes.isNullOrEmpty()) throw NoProcessesRunningException()
        if (processes.none { it.pid == Process.myPid() }) throw OurProcessNotFoundException()
    }

    /**
     * A sandbox hooks the apps it hosts through preloaded libraries and its own variables, which
     * point into its own data directory.
     */
    private fun checkEnvironment() {
        val environment = try {
            System.getenv()
        } catch (e: SecurityException) {
            throw EnvironmentVariablesNoAccessPermissionsException()
        }
        if (!environment["LD_PRELOAD"].isNullOrBlank()) throw HackPreloadsException()
        if (environment.values.any { it.contains("/data/data/") || it.contains("/data/user/") }) {
            throw HackEnvironmentVariablesException()
        }
    }

    /**
     * A real camera stamps its frames with the clock its characteristics name; injected frames
     * rarely match it.
     */
    private fun checkTimestamp(context: Context, imageTimestamp: Long) {
        val characteristics = try {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            cameraManager.cameraIdList
                .map { cameraManager.getCameraCharacteristics(it) }
                .first { it[CameraCharacteristics.LENS_FACING] == CameraCharacteristics.LENS_FACING_FRONT }
        } catch (e: Exception) {
            throw CameraCharacteristicsUnavailableException()
        }
        val nowNanos = when (characteristics[CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE]) {
            CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME -> SystemClock.elapsedRealtimeNanos()
            CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_UNKNOWN -> System.nanoTime()
            else -> throw TimestampSourceUnknownException()
        }
        if (abs(nowNanos - imageTimestamp) / 1_000_000 > MAX_TIMESTAMPS_DIFFERENCE_MS) {
            throw TimestampsDifferentException()
        }
    }
}
