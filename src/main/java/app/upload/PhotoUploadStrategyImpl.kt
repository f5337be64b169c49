/*
 * Implements PhotoUploadStrategy. It holds the API service, a LegacyPhotoUploader, an EmptyHolder,
 * the identification session store and a dispatcher provider as private constructor properties.
 */
package app.upload

import app.session3.IdentificationSession
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import upload.DispatcherProvider
import upload.EmptyHolder

internal class PhotoUploadStrategyImpl(
    private val apiService: APIService,
    private val uploadPhotoToLegacyUseCase: LegacyPhotoUploader,
    private val presignedUrlModelFormatter: EmptyHolder,
    private val storeIdentificationSessionData: IdentificationSession,
    private val rxJavaUtils: DispatcherProvider,
) : PhotoUploadStrategy
