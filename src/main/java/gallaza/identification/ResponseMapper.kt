/*
 * Wraps ResponseDtoMapper as a plain function, so the polling chain can pass it to Rx map and turn
 * each status DTO into the internal response model.
 */
package gallaza.identification

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternalDTO
import mappers.ResponseDtoMapper

object ResponseMapper :
    (AuthenticationResultResponseInternalDTO) -> AuthenticationResultResponseInternal {
    override fun invoke(dto: AuthenticationResultResponseInternalDTO): AuthenticationResultResponseInternal {
        return ResponseDtoMapper.map(dto)
    }
}
