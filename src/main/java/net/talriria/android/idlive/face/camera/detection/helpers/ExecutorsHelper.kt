/*
 * Factory functions that build conditional single-thread executors, which drop tasks once a
 * referenced object has been collected or while another task is running.
 */
package net.talriria.android.idlive.face.camera.detection.helpers

import java.lang.ref.WeakReference
import java.util.concurrent.ThreadPoolExecutor

@Suppress("MemberVisibilityCanBePrivate")
fun newAntiMemoryLeakSingleThreadExecutor(vararg weakReference: WeakReference<Any>): ThreadPoolExecutor {
    // With no references passed, all() returns true, so every task runs.
    return ConditionalSingleThreadExecutor { weakReference.all { it.get() != null } }
}

fun <T> newAntiMemoryLeakSingleThreadExecutor(weakReference: WeakReference<T>, isExecutable: (thread: ThreadPoolExecutor) -> Boolean = { true }): ThreadPoolExecutor {
    // The reference must still be live and the extra predicate, which defaults to true, must also
    // pass.
    return ConditionalSingleThreadExecutor { weakReference.get() != null && isExecutable(it) }
}

fun newSingleTaskExecutor(): ThreadPoolExecutor {
    // A command that arrives while another is active is discarded rather than queued behind it.
    return ConditionalSingleThreadExecutor { it.activeCount == 0 }
}
