package com.gallaza.gallazaSdk.api.models

import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step

/*
 * General flow settings, such as the steps in gallaZa flow.
 * Passed to the in-process identification results handler.
 */
data class GallazaFlowSettings (
    val steps: List<Step>,

    )
