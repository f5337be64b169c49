/*
 * Screen that lists the languages from LanguageProvider. Tapping one saves the locale, applies it
 * to both activity and application resources, and highlights the row. The row's background
 * animates from white to the highlight colour over 80 ms, and the screen closes with a fade when
 * that animation ends. The close button and system back skip selection and fade out directly.
 */
package gallaza.gallazaApp.UI.LanguageSelection

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gallaza.gallazaApp.R
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaLocaleEnum
import com.gallaza.gallazaSdk.uicomponents.GallaZaTextView
import languagedata.LanguageProvider
import app.language.LanguageUiModel
import languageselection.LanguageAdapter
import localization.LocaleSelection
import java.util.Locale

class LanguageSelectionActivity() : AppCompatActivity(), LanguageAdapter.OnLanguageClickListener {

    /**
     * Assigned in setupLanguageList during onCreate. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var languages: List<LanguageUiModel>
    private var recyclerView: RecyclerView? = null
    private var adapter: LanguageAdapter? = null
    private lateinit var closeButton: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gallaza_fragment_language_selection_v2)

        recyclerView = findViewById(R.id.gallaza_recyclerview_language_selection)
        closeButton = findViewById(R.id.gallaza_imageview_common_close_view)

        setupLanguageList()

        closeButton.setOnClickListener { closeWithFade() }

        // The callback is created enabled, so system back runs closeWithFade instead of the
        // default finish.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    closeWithFade()
                }
            },
        )
    }

    private fun setupLanguageList() {
        val provider = LanguageProvider()
        languages = provider.getLanguages()

        val layoutManager = LinearLayoutManager(this)
        adapter = LanguageAdapter(languages, applicationContext, this)

        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = layoutManager
    }

    /**
     * Called after finish(), overridePendingTransition replaces the default exit transition with
     * the two fade animations.
     */
    private fun closeWithFade() {
        finish()
        overridePendingTransition(
            R.anim.custom_fade_in,
            R.anim.custom_fade_out
        )
    }

    /**
     * Writes the locale into the configuration of both the activity's and the application
     * context's resources. Strings later resolved through either one then use the chosen language.
     */
    private fun setAppLocale(localeName: String?) {
        val res = this.resources
        val conf: Configuration = res.configuration
        val locale = Locale(localeName)
        conf.setLocale(locale)
        res.updateConfiguration(conf, res.displayMetrics)
        val appContext2: Context = applicationContext
        val resources = appContext2.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        resources.updateConfiguration(
            configuration,
            resources.displayMetrics
        )
    }

    override fun onLanguageClick(
        type: GallazaLocaleEnum,
        textView: GallaZaTextView,
        context: Context,
        itemView: View,
    ) {
        // The choice is stored through LocaleSelection before it is applied to the live resources.
        persistLocale(type)
        setAppLocale(type.locale)

        textView.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.gallazaLanguageSelectionViewLanguageRecyclerViewItemHighlightedTextColor
            )
        )
        textView.setCustomFont(context, "hkgrotesk_bold.ttf", null)

        val colorFrom = Color.WHITE
        val colorTo: Int =
            ContextCompat.getColor(
                context,
                R.color.gallazaLanguageSelectionViewLanguageRecyclerViewItemHighlightedBackgroundColor
            )

        // Each frame, the animator calls itemView.setBackgroundColor. ArgbEvaluator blends each
        // colour channel separately, so the intermediate frames are true mixes of white and the
        // highlight colour.
        val backgroundColorAnimator: ObjectAnimator = ObjectAnimator.ofObject(
            itemView,
            "backgroundColor",
            ArgbEvaluator(),
            colorFrom,
            colorTo
        )
        backgroundColorAnimator.setDuration(80)
        backgroundColorAnimator.start()
        // Only onAnimationEnd acts: it closes the screen once the highlight has finished. It also
        // fires if the animation is cancelled.
        backgroundColorAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                closeWithFade()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    }

    /**
     * Delegates to LocaleSelection.save.
     */
    private fun persistLocale(ile: GallazaLocaleEnum) {
        LocaleSelection.save(ile)
    }
}
