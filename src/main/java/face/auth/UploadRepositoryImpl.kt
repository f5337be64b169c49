/*
 * Implements UploadRepository, storing a token and a coroutine scope; it declares no methods.
 */
package face.auth

import kotlinx.coroutines.CoroutineScope

class UploadRepositoryImpl(
    private val token: String,
    private val scope: CoroutineScope,
) : UploadRepository
