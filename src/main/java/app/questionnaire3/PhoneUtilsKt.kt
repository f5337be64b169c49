/*
 * Validates phone numbers by length, 6 to 13 characters, and by Android's phone pattern, and
 * strips spaces from strings.
 */
package app.questionnaire3

import android.util.Patterns

fun isValidPhone(target: CharSequence): Boolean {
    return target.length in 6..13 && Patterns.PHONE.matcher(target).matches()
}

fun String.removeSpaces(): String {
    return this.replace(" ", "")
}
