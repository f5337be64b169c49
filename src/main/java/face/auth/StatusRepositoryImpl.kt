/*
 * Implements StatusRepository, storing a token and an AuthResultStore; it declares no methods.
 */
package face.auth

import app.results.AuthResultStore

class StatusRepositoryImpl(
    private val token: String,
    private val statusDataSource: AuthResultStore,
) : StatusRepository
