package com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult

import java.io.Serializable

/**
 * The steps the backend asks the user to take again, by their step names.
 */
class RetakeSteps(
    val steps: List<String> = emptyList(),
) : Serializable
