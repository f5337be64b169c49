/*
 * Converts "yyyy-MM-dd HH:mm" strings between UTC and the device's default time zone, and
 * zero-pads small numbers. Each conversion builds new formatters per call and returns null on any
 * failure.
 */
package app.questionnaire3

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object DateTimeUtils {

    /**
     * Reads the text as UTC wall time and rewrites it in the default zone: at UTC+2, 10:00 becomes
     * 12:00.
     */
    fun formatUtcToLocal(dateString: String?): String? {
        return try {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
            format.timeZone = TimeZone.getTimeZone("UTC")
            val parsedDate = format.parse(dateString)

            val outputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
            outputFormat.timeZone = TimeZone.getDefault()
            outputFormat.format(parsedDate)
        } catch (exception: Exception) {
            null
        }
    }

    /**
     * Undoes that shift by subtracting the default zone's offset at the parsed instant: at UTC+2,
     * 12:00 becomes 10:00. Null input throws at the !! and also yields null.
     */
    fun stripTimeZoneOffset(dateString: String?): String? {
        return try {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
            format.timeZone = TimeZone.getDefault()
            val parsedDate = format.parse(dateString!!)!!
            val calendar = Calendar.getInstance()
            val timeZone = calendar.timeZone
            val offset = timeZone.getOffset(parsedDate.time)

            val outputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
            val newDate = Date(parsedDate.time - offset)
            outputFormat.format(newDate)
        } catch (exception: Exception) {
            null
        }
    }

    /**
     * Prefixes a zero up to 9, so 5 gives "05" and 12 gives "12".
     */
    fun padTwoDigits(number: Int): String {
        return when {
            number <= 9 -> "0$number"
            else -> number.toString()
        }
    }
}
