/*
 * Drives the verification result screen. It asks for a redirect address for an auth token and
 * turns the reply into one of three outcomes: a redirect, a rating popup or a built result
 * address. It also handles six-digit code lookups. Results reach the activity only through
 * LiveData fields wrapped in ConsumableEvent, while the rating popup works directly on views of
 * the MainActivity held in screen. fetchRedirectUrl must run before any result address is built,
 * since it sets screen and the locale those paths read.
 */
package gallaza.resultflow

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.lifecycle.ConsumableEvent
import app.lifecycle.EventObserver
import app.lifecycle.observeOnce
import app.network.retry.retryFlowableWithDelay
import app.ui.setOnSingleClickListener
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaLocaleEnum
import com.gallaza.gallazaSdk.idenfycore.extensions.livedataextensions.ForegroundBackgroundListener
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest
import com.gallaza.gallazaApp.R
import localization.LocaleSelection
import gallaza.gallazaApp.Networking.Resource
import gallaza.gallazaApp.Networking.ResultPageType
import gallaza.gallazaApp.Networking.RetrofitFactoryKotlin
import gallaza.gallazaApp.Networking.SixDigitsResponse
import gallaza.gallazaApp.UI.MainActivity.ForceUpdateChecker
import gallaza.gallazaApp.UI.MainActivity.MainActivity
import gallaza.gallazaApp.UI.MainActivity.URLResponse
import uiutil.toggleWithSlideBottom
import forceupdate.UpdateStatus
import java.util.Locale
import java.util.concurrent.TimeUnit

class ResultViewModel(application: Application) :
    AndroidViewModel(application), ForceUpdateChecker.OnUpdateStatusListener {

    /**
     * Locale code kept by fetchRedirectUrl for the response and error callbacks. It is null when
     * the language is unsupported, which drops the lang parameter from built addresses.
     */
    private var locale: String? = null

    val sixDigitsLive = MutableLiveData<ConsumableEvent<Resource<SixDigitsResponse>>>()
    val urlLive = MutableLiveData<ConsumableEvent<Resource<URLResponse>>>()
    val successLive = MutableLiveData<ConsumableEvent<Boolean>>()

    private val disposables = CompositeDisposable()

    val foregroundListener = ForegroundBackgroundListener()
    val visibilityLive = MediatorLiveData<Boolean>()
    val updateStatusLive = MutableLiveData<ConsumableEvent<UpdateStatus>>()
    val ratingPopupLive = MutableLiveData<ConsumableEvent<Boolean>>()
    val permissionLive = MutableLiveData<ConsumableEvent<Boolean>>()

    /** The screen now shown: a MainActivity made again, as on rotation, takes the old one's place. */
    var screen: MainActivity? = null

    /**
     * Wires visibilityLive to the foreground listener as soon as the view model exists.
     */
    init {
        observeForeground()
    }

    /**
     * Records the activity, resolves the locale, then calls the redirect service off the main
     * thread. Replies are handled on the main thread with whatever activity is in screen at that
     * moment, and a final error falls back to an unverified result address.
     */
    fun fetchRedirectUrl(authTokenRequest: AuthTokenRequest, activity: MainActivity) {
        screen = activity
        val language = getSelectedLanguageOrDeviceLanguage()

        // Stays null when the language is not a supported locale, so no lang parameter is sent
        val locale =
            GallazaLocaleEnum.values().find { it.locale == language }?.locale

        this.locale = locale

        // Up to 5 retries, 5 seconds apart
        val observable = RetrofitFactoryKotlin.makeRetrofitService()
            .redirectToURLObservable(authTokenRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .retryFlowableWithDelay(5, 5L, false)

        disposables.add(observable
            .subscribe({ response ->
                handleUrlResponse(response, authTokenRequest, screen!!)
            }, { error ->
                showUnverifiedPage(authTokenRequest, this.locale, ResultPageType.UNVERIFIED)
            }))
    }

    /**
     * A locale chosen in the app wins; otherwise the device language code, such as de, is used.
     */
    private fun getSelectedLanguageOrDeviceLanguage(): String =
        LocaleSelection.getSelectedLocale()?.locale ?: Locale.getDefault().language

    private fun handleUrlResponse(
        response: URLResponse,
        request: AuthTokenRequest,
        activity: MainActivity
    ) {
        // Branch order matters: a non-empty redirectUrl is used as is even when success is also
        // set. success is a nullable flag, so a null value with no address falls through to the
        // unverified page.
        when {
            response.redirectUrl?.isNotEmpty() == true ->
                urlLive.value = ConsumableEvent(Resource.success(response))
            response.success == true -> {
                // Signals that success is not yet confirmed; notifySuccess later sends true.
                successLive.value = ConsumableEvent(false)
                showRatePopup(request, locale, ResultPageType.SUCCESS, activity)
            }
            response.success == false ->
                showFailPage(request, locale, ResultPageType.FAIL)

            else -> showUnverifiedPage(request, locale, ResultPageType.UNVERIFIED)
        }
    }

    /**
     * Emits loading at once, then queries the token with the code as digitString. The subscription
     * starts about 900 ms later, so the loading state is shown before the request begins.
     */
    fun submitSixDigitsCode(sixDigitsCode: String) {
        val queries = HashMap<String, String>()
        queries["digitString"] = sixDigitsCode

        sixDigitsLive.value = ConsumableEvent(Resource.loading(SixDigitsResponse()))

        val observable = RetrofitFactoryKotlin.makeRetrofitService()
            .getTokenFromSixDigits(queries)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .retryFlowableWithDelay(5, 5L, false)
            .delaySubscription(900L, TimeUnit.MILLISECONDS)

        disposables.add(observable
            .subscribe({ response ->
                sixDigitsLive.value = ConsumableEvent(Resource.success(response))
            }, {
                // postValue hands the error event to the main thread, so this works on whichever
                // thread the failure arrives.
                sixDigitsLive.postValue(ConsumableEvent(Resource.error("")))
            }))
    }

    override fun onCleared() {
        // Cancels pending requests so no callback writes LiveData or touches screen after the view
        // model is gone.
        disposables.dispose()
        super.onCleared()
    }

    /**
     * Wraps the update checker's result in an event for observers of updateStatusLive.
     */
    override fun onUpdateStatus(updateStatus: UpdateStatus) {
        updateStatusLive.value = ConsumableEvent(updateStatus)
    }

    private fun observeForeground() {
        // MediatorLiveData forwards backgroundState only while visibilityLive has an active
        // observer.
        visibilityLive.addSource(foregroundListener.backgroundState) {
            visibilityLive.value = it
        }
    }

    /**
     * Shows the rating popup over the activity's layout. Each button slides it out, hides the
     * overlay and ends in a result address with the given status. The yes path first opens the
     * store page and then waits for permission.
     */
    private fun showRatePopup(
        request: AuthTokenRequest,
        locale: String?,
        status: ResultPageType,
        activity: MainActivity
    ) {
        val rateAppView = activity.findViewById<ConstraintLayout>(R.id.rate_app_view)
        val rateAppPopup = activity.findViewById<CardView>(R.id.rate_app_popup)
        val tvRateApp = activity.findViewById<TextView>(R.id.gallaza_tv_rate_app)
        val tvRateAppDescription =
            activity.findViewById<TextView>(R.id.gallaza_tv_rate_app_description)
        val yesButton = activity.findViewById<TextView>(R.id.yes_button)
        val noButton = activity.findViewById<TextView>(R.id.no_button)

        tvRateApp.setText(R.string.app_rate_title)
        tvRateAppDescription.setText(R.string.app_rate_description)
        yesButton.setText(R.string.app_rate_yes_button)
        noButton.setText(R.string.app_rate_no_button)

        rateAppView.visibility = View.VISIBLE

        rateAppPopup.toggleWithSlideBottom(true) {}

        yesButton.setOnSingleClickListener {
            rateAppPopup.toggleWithSlideBottom(false) {
                rateAppView.visibility = View.INVISIBLE
                openPlayStorePage(activity)
                checkOverlayPermission(activity, request, locale, status)
            }
        }

        noButton.setOnSingleClickListener {
            rateAppPopup.toggleWithSlideBottom(false) {
                rateAppView.visibility = View.INVISIBLE
                showSuccessPage(request, locale, status)
            }
        }
    }

    private fun checkOverlayPermission(
        activity: MainActivity,
        request: AuthTokenRequest,
        locale: String?,
        status: ResultPageType
    ) {
        // The success address is published only when permissionLive delivers true while the
        // activity is observing; a false value publishes nothing.
        permissionLive.observeOnce(activity, EventObserver {
            if (it) {
                showSuccessPage(request, locale, status)
            }
        })
    }

    /**
     * Tries the store app scheme first and, if no app handles it, opens the web store page
     * instead.
     */
    private fun openPlayStorePage(activity: MainActivity) {
        try {
            activity.startActivity(buildStoreIntent("market://details", activity))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(
                buildStoreIntent(
                    "https://play.google.com/store/apps/details",
                    activity
                )
            )
        }
    }

    private fun buildStoreIntent(url: String, activity: MainActivity) =
        Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("$url?id=${activity.packageName}")
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        }

    /**
     * The fail, success and unverified helpers share one body; only the status passed in tells the
     * pages apart.
     */
    private fun showFailPage(
        request: AuthTokenRequest,
        locale: String?,
        status: ResultPageType
    ) {
        publishResultUrl(request, locale, status)
    }

    private fun showSuccessPage(
        request: AuthTokenRequest,
        locale: String?,
        status: ResultPageType
    ) {
        publishResultUrl(request, locale, status)
    }

    private fun showUnverifiedPage(
        request: AuthTokenRequest,
        locale: String?,
        status: ResultPageType
    ) {
        publishResultUrl(request, locale, status)
    }

    /**
     * Completes the success signal that handleUrlResponse opened with false.
     */
    fun notifySuccess() {
        successLive.value = ConsumableEvent(true)
    }

    /**
     * Builds the result address from the token, the status and, when it is not null, the locale,
     * then publishes it on urlLive as a success. For example, locale en gives
     * URL?authToken=<token>&status=<status>&lang=en.
     */
    private fun publishResultUrl(
        request: AuthTokenRequest,
        locale: String?,
        status: ResultPageType
    ) {
        val response = URLResponse()
        val redirectUrl = locale?.let {
            "$URL?authToken=${request.authToken}&status=$status&lang=$locale"
        } ?: "$URL?authToken=${request.authToken}&status=$status"

        response.redirectUrl = redirectUrl

        urlLive.value = ConsumableEvent(Resource.success(response))
    }

    companion object {
        private const val URL = "https://ui.verification.example/result"
    }
}
