/*
 * Turns a thrown error into a message string. Only an HttpException has its status code and error
 * body read. Any other throwable, and any failure while reading, gives the default message.
 */
package errors

import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.squareup.moshi.Moshi
import jsonadapters.ErrorBodyAdapterFactory
import errors.GallazaErrorMessages as IdenfyErrorMessages
import okhttp3.ResponseBody
import retrofit2.HttpException

class ErrorMessageMapper {
    fun messageFor(error: Throwable): String {
        return when (error) {
            is HttpException -> {
                try {
                    toErrorMessage(error.code(), error.response()?.errorBody())
                } catch (e: Exception) {
                    IdenfyErrorMessages.defaultErrorMessage()
                }
            }

            else -> IdenfyErrorMessages.defaultErrorMessage()
        }
    }

    private fun toErrorMessage(code: Int, errorBody: ResponseBody?): String {
        return when {
            // 401 is tested before the 300..<500 range, which would otherwise claim it, so it gets
            // the unauthorized message instead of a body identifier.
            code == 401 -> IdenfyErrorMessages.unauthorizedErrorMessage()

            // 3xx and 4xx responses carry an error identifier in their JSON body
            code in 300..<500 -> {
                try {
                    val moshi = Moshi.Builder().add(ErrorBodyAdapterFactory()).build()
                    val jsonAdapter =
                        moshi.adapter(GallazaErrorResponse::class.java).lenient()
                    // A missing body or a JSON null fails at !! and falls to the catch. A parsed
                    // body with a null identifier gives the default message.
                    jsonAdapter.fromJson(errorBody!!.string())!!.identifier
                        ?: IdenfyErrorMessages.defaultErrorMessage()
                } catch (e: Exception) {
                    IdenfyErrorMessages.defaultErrorMessage()
                }
            }

            code >= 500 -> IdenfyErrorMessages.defaultErrorMessage()
            else -> IdenfyErrorMessages.defaultErrorMessage()
        }
    }
}
