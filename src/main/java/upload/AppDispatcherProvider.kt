package upload

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Each call delegates to the AndroidSchedulers and Schedulers accessors.
 */
class AppDispatcherProvider : DispatcherProvider {
    override fun getMainDispatcher(): Scheduler = AndroidSchedulers.mainThread()
    override fun getIoDispatcher(): Scheduler = Schedulers.io()
}
