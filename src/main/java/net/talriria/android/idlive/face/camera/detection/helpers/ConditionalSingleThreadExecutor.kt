/*
 * A single-thread executor that checks a predicate on each execute call and silently drops the
 * command when the predicate returns false.
 */
package net.talriria.android.idlive.face.camera.detection.helpers

import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal open class ConditionalSingleThreadExecutor(private val isExecutable: (thread: ThreadPoolExecutor) -> Boolean) :
    ThreadPoolExecutor(1, 1,
                          0L, TimeUnit.MILLISECONDS,
                          LinkedBlockingDeque()) {

    /**
     * Dropped commands are neither queued nor rejected with an exception.
     */
    override fun execute(command: Runnable?) {
        if (isExecutable(this)) {
            super.execute(command)
        }
    }
}
