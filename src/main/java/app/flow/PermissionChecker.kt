package app.flow

/**
 * The permissions the flow needs.
 */
interface PermissionChecker {
    fun execute()
}
