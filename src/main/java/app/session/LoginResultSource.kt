/*
 * Single-method contract for starting to observe a login result; it returns nothing.
 */
package app.session

fun interface LoginResultSource {
    fun observeLoginResult()
}
