package com.gallaza.gallazaSdk.forms

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import java.util.concurrent.TimeUnit

/**
 * Runs the SDK's Rx timers (polling every 5 s, retries) at once, so a test of a flow that polls
 * many times takes no minutes. Undo with RxJavaPlugins.reset().
 */
object NoDelays {
    fun install() {
        RxJavaPlugins.setComputationSchedulerHandler { Immediate(it) }
    }

    private class Immediate(private val delegate: Scheduler) : Scheduler() {
        override fun createWorker(): Worker {
            val worker = delegate.createWorker()
            return object : Worker() {
                override fun schedule(run: Runnable, delay: Long, unit: TimeUnit): Disposable =
                    worker.schedule(run, 0, unit)

                override fun dispose() = worker.dispose()

                override fun isDisposed() = worker.isDisposed
            }
        }
    }
}
