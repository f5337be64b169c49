package app.questionnaire2

import country.Country
import kotlin.jvm.internal.Lambda

/**
 * A [kotlin.jvm.functions.Function1] implementation that applies the country chosen in the
 * country picker to [holder] and dismisses the picker.
 */
internal class CountrySelectionHandler(
    private val holder: QuestionnaireAdapter.CountryViewHolder
) : Lambda<Unit>(1), Function1<Country, Unit> {

    /**
     * The code is stored before setCountry, which reads it back from holder.selectedCountry, so
     * keep this order. When no picker is set, dismissal is skipped.
     */
    override fun invoke(
        country: Country
    ) {
        // set selected country code
        holder.selectedCountry = country.code

        // dismiss the picker
        holder.countryPicker?.dismiss()

        // set selected country
        holder.setCountry(holder.selectedCountry)
    }
}
