/*
 * Declares one action that takes no arguments and returns nothing.
 */
package identification.flow

interface SdkInfoUseCase {
    fun execute()
}
