/*
 * Supplies the RxJava schedulers for main-thread and I/O work.
 */
package upload

import io.reactivex.rxjava3.core.Scheduler

interface DispatcherProvider {
    fun getMainDispatcher(): Scheduler
    fun getIoDispatcher(): Scheduler
}
