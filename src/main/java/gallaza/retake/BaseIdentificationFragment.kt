/*
 * Base fragment that takes the shared main view model from its host activity and builds a
 * fragment-scoped IdentificationViewModel from it, routing back presses to that view model.
 */
package gallaza.retake

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import app.gallaza.flow.GallazaMainViewModel as MainViewModel
import com.gallaza.gallazaSdk.core.presentation.view.DIProvidingBaseActivity
import jd.LambdaViewModelFactory
import identification.viewmodel.IdentificationViewModel
import partnerfragment.PartnerInfoFragment

open class BaseIdentificationFragment : PartnerInfoFragment() {
    lateinit var mainViewModel: MainViewModel

    /**
     * Created on first access; the factory reads mainViewModel, so this must not be touched before
     * onCreate has run, or the lateinit read throws.
     */
    val viewModel: IdentificationViewModel by lazy {
        ViewModelProvider(
            this,
            LambdaViewModelFactory {
                IdentificationViewModel(mainViewModel.callbacksHandlingUseCase)
            }
        )[IdentificationViewModel::class.java]
    }

    private val backCallback8: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            viewModel.onBackPressed()
        }
    }

    override fun getBackCallback() = backCallback8

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host activity must be a DIProvidingBaseActivity, since any other activity fails this
        // cast.
        mainViewModel = (activity as DIProvidingBaseActivity).mainViewModel
    }
}
