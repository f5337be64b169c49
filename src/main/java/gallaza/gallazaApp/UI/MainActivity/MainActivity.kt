/*
 * Runs the entry screen that turns a digit code into an auth token and hands that token to the
 * identification SDK. The code can be typed, pasted from the clipboard, scanned as a QR code or
 * read from a dynamic link, and every route ends in mainViewModel.submitSixDigitsCode. The view
 * model's LiveData streams then drive the screen: sixDigitsLive shows loaders or starts the SDK,
 * urlLive opens the redirect, ratingPopupLive shows or hides the splash fragment, and
 * updateStatusLive shows the update dialog. An authToken query parameter on the launching intent
 * skips the code step. The token is kept in authToken and saved across recreation, because
 * startSdkLauncher reads it when the SDK returns, to request the redirect URL.
 */
package gallaza.gallazaApp.UI.MainActivity

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider

import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase

import app.lifecycle.ConsumableEvent
import app.lifecycle.EventObserver

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaLocaleEnum
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingHandlerUseCase
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.api.versioning.SdkVersionManager
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest
import com.gallaza.gallazaSdk.uicomponents.GallaZaTextView

import gallaza.gallazaApp.Networking.Resource
import gallaza.gallazaApp.Networking.SixDigitsResponse
import gallaza.gallazaApp.Networking.Status
import gallaza.gallazaApp.UI.LanguageSelection.LanguageSelectionActivity
import gallaza.gallazaApp.UI.QRScanning.QrCodeScannerActivity
import gallaza.gallazaApp.UI.customviews.GallazaDigitInputField
import gallaza.resultflow.ResultViewModel
import gallaza.resultflow.SplashScreenFragment

import java.util.Locale

import localization.LocaleSelection
import forceupdate.UpdateStatus

import com.gallaza.gallazaApp.R

class MainActivity : AppCompatActivity(), LifecycleOwner {

    @Keep
    companion object {
        /**
         * Every camera permission request in this class uses this code, so
         * onRequestPermissionsResult acts only on these answers.
         */
        private const val CAMERA_PERMISSION_REQUEST = 44444
        /**
         * SINGLE_CHAR_LENGTH and DESCRIPTION_SPAN_START give the title's colored span the range
         * [0, 1), so only the first character of the title's middle string is colored.
         */
        private const val SINGLE_CHAR_LENGTH = 1
        private const val SPAN_FLAGS = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        /**
         * The error loader is made cancelable with this value and the progress loader with its
         * negation, so the user can close only the error loader.
         */
        private const val LOADER_CANCELABLE = true
        private const val DESCRIPTION_SPAN_START = 0
        /**
         * Both launchers compare the returned result code against this value. A result with this
         * code and non-null data is treated as a scanned code.
         */
        private const val BARCODE_DETECTION_VIEW_REQUEST_CODE = 4001
        private const val BUNDLE_KEY_AUTH_TOKEN = "BUNDLE_KEY_AUTH_TOKEN"
    }

    /**
     * Assigned in setupPinEntry rather than bindViews.
     */
    private var barcodeButton: ImageView? = null
    /**
     * Assigned in bindViews. setupPinEntry, fillPinEntry and clearPin all dereference it, so
     * bindViews must run before any of them.
     */
    private lateinit var pinEntry: GallazaDigitInputField
    private var pinViewTitle: GallaZaTextView? = null
    private var pinViewDescription: GallaZaTextView? = null
    private var scanQrTextView: GallaZaTextView? = null
    private var languageButton: AppCompatImageView? = null
    private var backButton: AppCompatImageView? = null
    private var tvOrDivider: GallaZaTextView? = null
    private lateinit var tvPrivacyPolicy: TextView

    /**
     * Assigned in onCreate. checkClipboard reads it only on a window focus gain, which comes after
     * onCreate has returned.
     */
    private lateinit var clipboardManager: ClipboardManager
    /**
     * Obtained through ViewModelProvider scoped to this activity, so the same instance and its
     * LiveData outlive configuration changes.
     */
    private lateinit var mainViewModel: ResultViewModel
    private var updateDialog: AlertDialog? = null
    /**
     * Holds either the progress loader or the error loader. showErrorLoader dismisses whatever it
     * holds before replacing it, and showProgressLoader refuses to replace a dialog that is still
     * showing.
     */
    private var loaderDialog: AlertDialog? = null
    private var pasteDialog: AlertDialog? = null
    /**
     * Starts empty. onAuthTokenReceived sets it, onSaveInstanceState saves it and restoreAuthToken
     * reads it back. startSdkLauncher builds the redirect request from it.
     */
    private var authToken: String = ""

    /**
     * Receives the result of QrCodeScannerActivity. The decoded text arrives in the "qrCode"
     * extra. If that extra is missing, an empty string is still submitted.
     */
    private val scanBarcodeLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val resultCode: Int = result.resultCode
            val resultData: Intent? = result.data

            if (resultCode == BARCODE_DETECTION_VIEW_REQUEST_CODE && resultData != null) {
                val barcode = resultData.getStringExtra("qrCode").orEmpty()
                mainViewModel.submitSixDigitsCode(barcode)
            }
        }

    /**
     * Runs when the SDK screen returns. The SDK's final locale is copied back into LocaleSelection
     * so that updateTexts in onResume shows the language chosen inside the SDK. Only
     * GALLAZA_IDENTIFICATION_RESULT_CODE goes on to request the redirect.
     */
    private val startSdkLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val resultCode: Int = result.resultCode
            val resultData: Intent? = result.data

            // Same scanned-code handling as scanBarcodeLauncher, applied to whatever result the
            // SDK screen returns.
            if (resultCode == BARCODE_DETECTION_VIEW_REQUEST_CODE && resultData != null) {
                val barcode = resultData.getStringExtra("qrCode").orEmpty()
                mainViewModel.submitSixDigitsCode(barcode)
            }

            // Built from the stored authToken rather than a parameter. After the activity is
            // recreated while the SDK is open, restoreAuthToken has already refilled it.
            val authTokenResponse: AuthTokenRequest = AuthTokenRequest(this.authToken)
            // When the SDK reports no selected locale, LocaleSelection keeps its previous value.
            if (GallazaController.getInstance()
                    .settings.selectedLocale != null
            ) {
                // Linear search in which the first GallazaLocaleEnum whose locale string equals
                // the SDK's selectedLocale wins.
                var matchedLocale: GallazaLocaleEnum? = null
                for (gallazaLocaleEnum: GallazaLocaleEnum in GallazaLocaleEnum.values()) {
                    if (gallazaLocaleEnum.locale == GallazaController.getInstance()
                            .settings.selectedLocale
                    ) {
                        matchedLocale = gallazaLocaleEnum
                        break
                    }
                }
                // If no GallazaLocaleEnum has the SDK's locale, this becomes null and updateTexts
                // then leaves the current configuration alone.
                LocaleSelection.selectedLocale = matchedLocale
            }

            if (resultCode == GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE) {
                submitAuthToken(token = authTokenResponse)
            }
        }

    /**
     * Without camera permission this only requests it. The scanner is then opened from
     * onRequestPermissionsResult once the user grants it.
     */
    private fun openQrScanner() {
        if (ensureCameraPermission()) {
            val options = ActivityOptionsCompat.makeCustomAnimation(
                this,
                R.anim.custom_fade_in,
                R.anim.custom_fade_out
            )
            scanBarcodeLauncher.launch(Intent(this, QrCodeScannerActivity::class.java), options)
        }
    }

    /**
     * The message is the localized prompt, a space, the pasted text and " ?". For example, pasting
     * 12345678 gives "<prompt> 12345678 ?".
     */
    private fun showPasteDialog(data: CharSequence) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(
            this,
            R.style.GallazaStyleAlertDialog
        )
        val message = getString(R.string.paste_six_digits_message) + " " + data + " ?"
        builder.setMessage(message)
        builder.setPositiveButton(R.string.yes_alert_button) { dialog: DialogInterface?, which: Int ->
            pasteDialog!!.dismiss()
            clearClipboard()
            fillPinEntry(data)
        }
        builder.setNegativeButton(R.string.no_alert_button) { dialog: DialogInterface?, which: Int ->
            pasteDialog!!.dismiss()
            clearClipboard()
        }
        pasteDialog = builder.create()
        // The dialog is shown only while the activity is not finishing, because a window cannot be
        // attached to a finishing activity.
        if (!isFinishing) {
            pasteDialog!!.show()
        }
    }

    private fun showUpdateDialog(url: String) {
        updateDialog = AlertDialog.Builder(
            this,
            R.style.GallazaStyleAlertDialog
        )
            .setTitle(getResources().getString(R.string.update_required_title))
            .setMessage(getResources().getString(R.string.update_message))
            .setPositiveButton(
                getResources().getString(R.string.update_button_text),
                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                    this.openUrl(
                        url
                    )
                })
            .setOnDismissListener {
                // AlertDialog buttons dismiss the dialog by default, so this listener also runs
                // after the update button opens the URL.
                updateDialog!!.dismiss()

                // Show the dialog again while an update is still required.
                val status: UpdateStatus = mainViewModel.updateStatusLive.getValue()!!.peekContent()
                if (status is UpdateStatus.UpdateRequired) {
                    this.showUpdateDialogSafely(url)
                } else if (status == UpdateStatus.NoUpdateInfo) {
                } else if (status == UpdateStatus.UpToDate) {
                }
            }
            .create()

        if (!isFinishing()) {
            // runOnUiThread runs the block at once when already on the main thread and posts it
            // otherwise.
            this.runOnUiThread(Runnable { updateDialog!!.show() })
        }
    }

    private fun openUrl(url: String) {
        // FLAG_ACTIVITY_NEW_TASK opens the target, usually a store or browser page, in its own
        // task.
        val viewIntent: Intent = Intent("android.intent.action.VIEW", Uri.parse(url))
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(viewIntent)
    }

    /**
     * Does nothing when no fragment with the "SplashScreenFragment" tag is attached.
     */
    private fun dismissSplashFragment() {
        val fragment: Fragment? =
            supportFragmentManager.findFragmentByTag("SplashScreenFragment")
        if (fragment != null) {
            supportFragmentManager.beginTransaction().apply {
                remove(fragment)
                commit()
            }
        }
    }

    /**
     * Either branch sends the same request with CAMERA_PERMISSION_REQUEST, and the answer arrives
     * in onRequestPermissionsResult.
     */
    private fun requestCameraPermission() {
        val provideRationale: Boolean = ActivityCompat.shouldShowRequestPermissionRationale(
            this,
            Manifest.permission.CAMERA
        )
        if (provideRationale) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf<String>(Manifest.permission.CAMERA),
                CAMERA_PERMISSION_REQUEST
            )
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf<String>(Manifest.permission.CAMERA),
                CAMERA_PERMISSION_REQUEST
            )
        }
    }

    /**
     * Updates both the activity's and the application's Resources. Strings fetched afterwards from
     * either context then use the new language. Views that already show text keep it until
     * updateTexts sets it again.
     */
    private fun setAppLocale(languageCode: String) {
        val activityRes: Resources = resources
        val configuration: Configuration = activityRes.getConfiguration()
        val locale = Locale(languageCode)
        configuration.setLocale(locale)
        activityRes.updateConfiguration(configuration, activityRes.getDisplayMetrics())

        //to update application
        val appResources: Resources = applicationContext.resources
        val appConfiguration: Configuration = appResources.getConfiguration()
        appConfiguration.setLocale(locale)
        appResources.updateConfiguration(appConfiguration, appResources.getDisplayMetrics())
    }

    /**
     * Re-fetches every visible string after setAppLocale, so this must run whenever the language
     * may have changed: from bindViews on creation and from onResume after returning from
     * LanguageSelectionActivity or the SDK. When no locale is selected, the current configuration
     * is left as is.
     */
    private fun updateTexts() {
        val locale: GallazaLocaleEnum? = LocaleSelection.selectedLocale
        if (locale != null) {
            setAppLocale(locale.locale)
        }

        //Setup QR scan title.
        scanQrTextView?.setText(R.string.scan_qr_text_title_bellow_icon)

        //Setup 8 digits code title.
        val sixDigitsTitle: CharSequence = SpannableStringBuilder().apply {
            append(getResources().getString(R.string.six_digits_code_title_beginning_v2))
            append(" ")
            append(
            SpannableString(getResources().getString(R.string.six_digits_code_title_middle_v2)).apply {
                setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            this@MainActivity,
                            R.color.gallazaMainColorV2
                        )
                    ),
                    DESCRIPTION_SPAN_START,
                    SINGLE_CHAR_LENGTH,
                    SPAN_FLAGS
                )
            })
            append(getResources().getString(R.string.six_digits_code_title_ending_v2))
        }

        pinViewTitle?.setText(sixDigitsTitle)

        //Setup 8 digits code description.
        val sixDigitsDescription: CharSequence = SpannableStringBuilder().apply {
            append(getResources().getString(R.string.six_digits_code_description_beginning_v2))
            append(" ")
            append(SpannableString(getResources().getString(R.string.six_digits_code_description_middle_v2)).apply {
                // Unlike the title, the description's span runs to this.length, coloring the whole
                // middle string.
                setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            this@MainActivity,
                            R.color.gallazaMainColorV2
                        )
                    ),
                    DESCRIPTION_SPAN_START,
                    this.length,
                    SPAN_FLAGS
                )
            })
            append(getResources().getString(R.string.six_digits_code_description_ending_v2))
        }
        pinViewDescription?.setText(sixDigitsDescription)
        // tvPrivacyPolicy is lateinit, so bindViews assigns it before it calls updateTexts.
        tvPrivacyPolicy.text = getResources().getString(R.string.privacy_policy_title)
        tvOrDivider?.setText(R.string.or_divider)
    }

    /**
     * Replaces any loader with the error layout. The user can dismiss this one, and dismissal
     * clears the pin so a new code can be entered.
     */
    private fun showErrorLoader() {
        loaderDialog?.dismiss()
        val builder: AlertDialog.Builder = AlertDialog.Builder(
            this,
            R.style.GallazaStyleAlertDialog
        )
        builder.setView(layoutInflater.inflate(R.layout.layout_error_loader_v2, null))
        loaderDialog = builder.create()
        loaderDialog?.setCancelable(LOADER_CANCELABLE)
        if (!isFinishing) {
            loaderDialog?.show()

            // The listener is attached only when the dialog was actually shown, that is, when the
            // activity was not finishing.
            loaderDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    clearPin()
                }
            })
        }
    }

    /**
     * Returns early while any loader dialog is showing, including the error loader. LOADING events
     * therefore never stack a second dialog or hide an error the user has not closed.
     */
    private fun showProgressLoader() {
        if (loaderDialog != null && loaderDialog?.isShowing() == true) {
            return
        }
        val builder: AlertDialog.Builder = AlertDialog.Builder(
            this,
            R.style.GallazaStyleAlertDialog
        )
        builder.setView(layoutInflater.inflate(R.layout.layout_progress_loader_v2, null))
        loaderDialog = builder.create()
        // The progress loader cannot be cancelled by the user. Only dismissLoader or
        // showErrorLoader removes it.
        loaderDialog?.setCancelable(!LOADER_CANCELABLE)
        if (!isFinishing) {
            loaderDialog?.show()
        }
    }

    private fun openPrivacyPolicy() {
        // startActivity throws when no app can handle the VIEW intent. That case, and any other
        // exception here, shows a toast instead.
        try {
            startActivity(Intent("android.intent.action.VIEW",
                Uri.parse("https://www.verification-app.example/privacy-policy/")))
        } catch (error: Exception) {
            Toast.makeText(this, R.string.privary_policy_error_message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * ProcessLifecycleOwner reports the whole app moving to foreground or background, not just
     * this activity.
     */
    private fun registerLifecycleObserver() {
        ProcessLifecycleOwner.get().lifecycle
            .addObserver(mainViewModel.foregroundListener)
    }

    /**
     * The tag check keeps a second splash fragment from being added when ratingPopupLive emits
     * true again.
     */
    private fun showSplashFragment() {
        val screenFragment: Fragment? =
            supportFragmentManager.findFragmentByTag("SplashScreenFragment")
        if (screenFragment != null) {
            return
        }
        supportFragmentManager.beginTransaction().apply {
            add(
                R.id.app_splash_screen_container_view,
                SplashScreenFragment(),
                "SplashScreenFragment"
            )
            commit()
        }
    }

    /**
     * The clipboard is read here, on focus gain, because Android 10 and later return clipboard
     * data only to the app that has input focus.
     */
    private fun checkClipboard() {
        val clipboardData: ClipData? = clipboardManager.getPrimaryClip()
        if (clipboardData == null) {
            return
        }
        // Only the first item is checked. Its text is null for non-text content, and
        // isEightDigitCode rejects null.
        val pasteData = clipboardData.getItemAt(0).text
        if (isEightDigitCode(pasteData)) {
            showPasteDialog(pasteData)
        }
    }

    /**
     * Passing the activity to both listeners scopes them to it, so they are removed when the
     * activity stops. A null PendingDynamicLinkData means the intent carried no dynamic link, and
     * failures are ignored.
     */
    private fun handleDynamicLink() {
        Firebase.dynamicLinks.getDynamicLink(getIntent())
            .addOnSuccessListener(this) { pendingDynamicLinkData: PendingDynamicLinkData? ->
                if (pendingDynamicLinkData != null) {
                    val deepLink: Uri? = pendingDynamicLinkData.link
                    val digits: String? = deepLink?.getQueryParameter("DIGITS")
                    // A link without DIGITS (an authToken link, say) has no code to submit.
                    digits?.let { mainViewModel.submitSixDigitsCode(it) }
                }
            }
            .addOnFailureListener(this) { e: Exception ->
            }
    }

    /**
     * Skips the dialog when the activity is finishing or an update dialog is already visible. Any
     * exception thrown while building or showing it is sent to the SDK's logging handler, if one
     * is set, instead of propagating.
     */
    private fun showUpdateDialogSafely(url: String) {
        if (isFinishing() || (updateDialog != null && updateDialog!!.isShowing())) {
            return
        }

        try {
            showUpdateDialog(url)
        } catch (error: Exception) {
            val loggingHandler: GallazaLoggingHandlerUseCase? =
                GallazaController.getInstance().getGallazaLoggingHandler()
            loggingHandler?.logEvent(GallazaLoggingTypeEnum.ERROREVENT.getTag(),
                error.toString(),
                "")
        }
    }

    /**
     * Both checks must pass. Regex.matches needs the whole string to be digits, and the length
     * must equal GallazaDigitInputField.CODE_LENGTH. A string of CODE_LENGTH digits passes, the
     * same length with one letter fails, and an empty string fails because the pattern needs at
     * least one digit.
     */
    private fun isEightDigitCode(pasteData: CharSequence?): Boolean {
        if (pasteData == null) {
            return false
        }
        val pasteString: String = pasteData.toString()
        val patten: Regex = Regex("[0-9]+")
        return pasteData.length == GallazaDigitInputField.CODE_LENGTH && patten.matches(pasteString)
    }

    /**
     * Overwrites the clip with empty plain text, which isEightDigitCode rejects, so later focus
     * gains show no paste dialog.
     */
    private fun clearClipboard() {
        val clipboardData: ClipData = ClipData.newPlainText("", "")
        clipboardManager.setPrimaryClip(clipboardData)
    }

    /**
     * Uses the window token of the focused view. Without a focused view nothing is hidden.
     */
    private fun hideKeyboard() {
        val view: View? = currentFocus
        if (view != null) {
            val imm: InputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Returns true only when CAMERA is already granted. Otherwise it starts a request and returns
     * false, and the caller continues from onRequestPermissionsResult.
     */
    private fun ensureCameraPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
        ) {
            requestCameraPermission()
            return false
        }
        return true
    }

    /**
     * Called only from the SDK result path. The redirect arrives later through urlLive, which
     * observeRedirect turns into a browser intent.
     */
    private fun submitAuthRequest(token: AuthTokenRequest) {
        mainViewModel.notifySuccess()
        mainViewModel.fetchRedirectUrl(token, this)
        clearPin()
    }

    /**
     * Completing the field hides the keyboard and submits the typed code. sixDigitsLive then
     * reports loading, error or a token.
     */
    private fun setupPinEntry() {
        barcodeButton = findViewById(R.id.barcode_button)
        barcodeButton?.setOnClickListener { v: View? -> openQrScanner() }
        pinEntry.setOnTextCompleteListener { enteredText: String ->
            hideKeyboard()
            mainViewModel.submitSixDigitsCode(enteredText)
            return@setOnTextCompleteListener true
        }
    }

    private fun fillPinEntry(data: CharSequence) {
        // Replaces the typed-entry listener: from now on, completing the field submits the text
        // currently in the field.
        pinEntry.setText(data)
        pinEntry.setOnTextCompleteListener { enteredText: String ->
            hideKeyboard()
            mainViewModel.submitSixDigitsCode(enteredText)
            return@setOnTextCompleteListener true
        }
    }

    /**
     * Emitting true on ratingPopupLive makes observeSplashVisibility add the splash fragment. It
     * stays until dispatchAuthResponse emits false after an update status arrives. mainViewModel
     * is registered as the ForceUpdateChecker's update listener.
     */
    private fun checkForceUpdate() {
        mainViewModel.ratingPopupLive.value = ConsumableEvent<Boolean>(true)
        ForceUpdateChecker.with(this).setOnUpdateNeededListener(mainViewModel).build()
    }

    /**
     * Passes startSdkLauncher to the SDK, so the SDK's result comes back to that launcher. A null
     * LocaleSelection leaves the SDK's selectedLocale null.
     */
    private fun startSdk(authToken: String) {
        val settings = GallazaSettingsV2.GallazaBuilderV2()
            .withAuthToken(authToken)
            .build()
        val selectedLocale: GallazaLocaleEnum? = LocaleSelection.selectedLocale
        settings.selectedLocale = selectedLocale?.locale
        GallazaController.getInstance().initializeGallazaSDKV2WithManual(
            this,
            startSdkLauncher,
            settings
        )

        SdkVersionManager.flavor = "MOBILE_APP"
        SdkVersionManager.version = "3.25"
    }

    /**
     * Stores the token before the isFinishing check, so it is still saved in onSaveInstanceState
     * when the activity is closing. Only a live activity clears the pin and starts the SDK.
     */
    private fun onAuthTokenReceived(authToken: String) {
        this.authToken = authToken
        if (isFinishing) {
            return
        }
        clearPin()
        startSdk(this.authToken)
    }

    /**
     * setContentView must come first, because every findViewById below searches that layout.
     */
    private fun bindViews() {
        setContentView(R.layout.activity_main_v2)
        pinEntry = findViewById(R.id.firstPinView)
        pinEntry.setTextColor(ContextCompat.getColor(this, R.color.gallazaSecondColorV2))
        pinViewTitle = findViewById(R.id.pinViewTitle)
        pinViewDescription = findViewById(R.id.pinViewDescription)
        scanQrTextView = findViewById(R.id.scan_qr_textView)
        tvOrDivider = findViewById(R.id.tv_or_divider)
        languageButton = findViewById(R.id.gallaza_imageview_language_selection_button)
        languageButton?.visibility = View.VISIBLE
        languageButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val options: Bundle? = ActivityOptionsCompat.makeCustomAnimation(
                    this@MainActivity,
                    R.anim.custom_fade_in,
                    R.anim.custom_fade_out
                ).toBundle()
                startActivity(Intent(this@MainActivity,
                    LanguageSelectionActivity::class.java), options)
            }
        })
        tvPrivacyPolicy = findViewById(R.id.tv_privacy_policy)
        tvPrivacyPolicy.setOnClickListener({ view: View? -> openPrivacyPolicy() })
        backButton = findViewById(R.id.gallaza_imageview_common_back_button)
        // INVISIBLE, unlike GONE, keeps the back button's space in the layout while hiding it.
        backButton?.visibility = View.INVISIBLE
        updateTexts()
        val actionBar: ActionBar? = getSupportActionBar()
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false)
            actionBar.setTitle("")
        }
        // Raising the splash container's translationZ draws the splash fragment above sibling
        // views that have their own elevation.
        ViewCompat.setTranslationZ(
            findViewById<FrameLayout>(R.id.app_splash_screen_container_view),
            15f
        )
    }

    /**
     * The view model is created first because every observe call needs it. restoreAuthToken runs
     * before any observer can start the SDK. bindViews must precede setupPinEntry, which uses
     * pinEntry. All observers are registered before handleDynamicLink, whose code submission they
     * react to.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Instantiate Result ViewModel to handle application flow.
        mainViewModel = ViewModelProvider(this).get(
            ResultViewModel::class.java
        )
        mainViewModel.screen = this

        restoreAuthToken(savedInstanceState)
        observeAuthResponse()
        bindViews()

        clipboardManager =
            getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        setupPinEntry()
        observeSixDigits()
        observeRedirect()
        observeLoaderState()
        observeSplashVisibility()
        registerLifecycleObserver()
        observeForceUpdateTrigger()
        handleDynamicLink()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.getItemId()

        //Back button action.
        if (id == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Android delivers empty arrays when the permission interaction is cancelled, so that case
        // is skipped.
        if (requestCode == CAMERA_PERMISSION_REQUEST && permissions.isNotEmpty()) {
            if (permissions[0] == Manifest.permission.CAMERA &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                openQrScanner()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.CAMERA
                )
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf<String>(Manifest.permission.CAMERA),
                    CAMERA_PERMISSION_REQUEST
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Emits a fresh permission event on every resume.
        mainViewModel.permissionLive.value = ConsumableEvent(true)
        updateTexts()
        //Take access token if accessed from deep link.
        val deepLink: Uri? = intent.data
        // getQueryParameter throws on opaque URIs such as mailto:, so only hierarchical URIs are
        // read.
        if (deepLink != null && deepLink.isHierarchical()) {
            val param: String? = deepLink.getQueryParameter("authToken")
            if (param != null) {
                // Consumed once, so returning from the SDK does not start it again.
                intent.data = null
                onAuthTokenReceived(param)
            }
        }
    }

    /**
     * Saves the token that startSdkLauncher needs if the activity is recreated while the SDK
     * screen is open.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(BUNDLE_KEY_AUTH_TOKEN, authToken)
        super.onSaveInstanceState(outState)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            // Runs on every focus gain, including when a dialog of this activity closes.
            checkClipboard()
        }
    }

    /**
     * Each update status is handled one second (1000 ms) after it arrives, on the main thread. The
     * splash fragment therefore stays visible for at least that long.
     */
    private fun observeAuthResponse() {
        mainViewModel.updateStatusLive.observe(this, EventObserver { response: UpdateStatus ->
            val handler: Handler = Handler(Looper.getMainLooper())
            handler.postDelayed(object : Runnable {
                override fun run() {
                    dispatchAuthResponse(response)
                }
            }, 1000)
        })
    }

    private fun dispatchAuthResponse(response: UpdateStatus) {
        // Hides the splash fragment through observeSplashVisibility, whatever the status is.
        mainViewModel.ratingPopupLive.value = ConsumableEvent(false)
        if (response is UpdateStatus.UpdateRequired) {
            // For NoUpdateInfo and UpToDate, any update dialog is dismissed. Its dismiss listener
            // then sees the latest status and does not show it again.
            showUpdateDialogSafely(response.updateUrl)
        } else if (response == UpdateStatus.NoUpdateInfo) {
            if (updateDialog != null) {
                updateDialog?.dismiss()
            }
        } else if (response == UpdateStatus.UpToDate) {
            if (updateDialog != null) {
                updateDialog?.dismiss()
            }
        }
    }

    /**
     * Only a SUCCESS resource is acted on: the pin is cleared, the loader is dismissed and the
     * redirect URL is opened in a browsable app. Other statuses leave the screen as it is.
     */
    private fun observeRedirect() {
        mainViewModel.urlLive
            .observe(this, EventObserver { resource: Resource<URLResponse>? ->
                if (resource != null && resource.status == Status.SUCCESS) {
                    clearPin()
                    dismissLoader()
                    val viewIntent: Intent = Intent("android.intent.action.VIEW")
                        .apply {
                            addCategory(Intent.CATEGORY_BROWSABLE)
                            data = Uri.parse(resource.data!!.redirectUrl)
                        }
                    startActivity(viewIntent)
                }
            })
    }

    /**
     * A SUCCESS response counts only when exists is true and tokenString is non-null. Otherwise it
     * is shown as an error, the same as Status.ERROR. Any other status is ignored.
     */
    private fun observeSixDigits() {
        mainViewModel.sixDigitsLive.observe(
            this, EventObserver { resource: Resource<SixDigitsResponse>? ->
                if (resource != null) {
                    when (resource.status) {
                        Status.SUCCESS -> {
                            if (resource.data!!.exists
                                && resource.data.tokenString != null
                            ) {
                                val authToken: String = resource.data.tokenString
                                onAuthTokenReceived(authToken)
                            } else {
                                showErrorLoader()
                            }
                        }

                        Status.LOADING -> showProgressLoader()
                        Status.ERROR -> showErrorLoader()
                        else -> {}
                    }
                }
            }
        )
    }

    /**
     * true adds the splash fragment and false removes it. Both are no-ops when it is already in
     * that state.
     */
    private fun observeSplashVisibility() {
        mainViewModel.ratingPopupLive.observe(
            this, EventObserver { show: Boolean ->
                if (show) {
                    showSplashFragment()
                } else {
                    dismissSplashFragment()
                }
            }
        )
    }

    private fun dismissLoader() {
        loaderDialog?.dismiss()
    }

    /**
     * Called only from startSdkLauncher, after an identification result.
     */
    private fun submitAuthToken(token: AuthTokenRequest) {
        submitAuthRequest(token)
    }

    /**
     * A plain observer, not an EventObserver. LiveData hands its latest value to a new observer,
     * so after recreation a false value triggers the force-update check again. Null and true do
     * nothing.
     */
    private fun observeForceUpdateTrigger() {
        mainViewModel.visibilityLive
            .observe(this) { visible: Boolean? ->
                if (visible != null) {
                    if (!visible) {
                        checkForceUpdate()
                    }
                }
            }
    }

    /**
     * true shows the progress loader and false dismisses whichever loader is held, including an
     * error loader.
     */
    private fun observeLoaderState() {
        mainViewModel.successLive.observe(
            this,
            EventObserver { show: Boolean? ->
                if (show != null) {
                    if (show) {
                        showProgressLoader()
                    } else {
                        dismissLoader()
                    }
                }
            }
        )
    }

    /**
     * Empties the digit field. The error loader's dismissal, a received token, the auth request
     * and a successful redirect all call this.
     */
    private fun clearPin() {
        pinEntry.setText(null)
    }

    private fun restoreAuthToken(bundle: Bundle?) {
        // The bundle is null on a first launch, so authToken stays empty. A saved state without
        // the key also gives an empty string.
        if (bundle == null) return
        authToken = bundle.getString(BUNDLE_KEY_AUTH_TOKEN, "")
    }
}
