/*
 * Models one step of the document flow: either a step known only by its name, or one that also
 * carries nested text maps and typed settings. Both kinds pass through an Android Parcel. Each
 * writeToParcel writes fields in a fixed order, and the matching CREATOR reads them back in that
 * same order. The configured variant puts the entry count before each map so the reader knows how
 * many entries to read. The companion helpers read the "position" setting from additional-step
 * settings.
 */
package documents

import android.os.Parcel
import android.os.Parcelable

/**
 * getName is open, so each subclass returns its own copy of the name passed up through the
 * constructor.
 */
sealed class DocumentStep(private val name: String) : Parcelable {
    open fun getName(): String = name

    class SimpleStep(private val name: String) : DocumentStep(name) {

        override fun getName(): String = name

        override fun describeContents(): Int = 0

        /**
         * Writes only the name, and SimpleStepCreator reads exactly one string back, so the two
         * must change together.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SimpleStep> = SimpleStepCreator()
        }

        class SimpleStepCreator : Parcelable.Creator<SimpleStep> {
            override fun createFromParcel(parcel: Parcel): SimpleStep {
                // The name was written as a non-null string, so the !! fails only if the parcel is
                // out of step with writeToParcel.
                val name = parcel.readString()!!
                return SimpleStep(name)
            }

            override fun newArray(size: Int): Array<SimpleStep?> {
                return arrayOfNulls(size)
            }
        }
    }

    class ConfiguredStep(
        private val name: String,
        val texts: Map<String, Map<String, String>>,
        val settings: Map<String, FieldValue>
    ) : DocumentStep(name) {

        override fun getName(): String = name

        override fun describeContents(): Int = 0

        /**
         * The layout is: name, the texts count, then for each outer key its inner count followed
         * by key/value pairs, then the settings count and key/parcelable pairs. For example, texts
         * {"en": {"title": "A"}} with no settings writes name, 1, "en", 1, "title", "A", 0.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
            dest.writeInt(texts.size)
            for (entry in texts.entries) {
                dest.writeString(entry.key)
                dest.writeInt(entry.value.size)
                for (innerEntry in entry.value.entries) {
                    dest.writeString(innerEntry.key)
                    dest.writeString(innerEntry.value)
                }
            }
            dest.writeInt(settings.size)
            for (entry in settings.entries) {
                dest.writeString(entry.key)
                // writeParcelable records the FieldValue's class before its fields, so
                // readParcelable can find the right CREATOR when reading.
                dest.writeParcelable(entry.value, flags)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ConfiguredStep> = ConfiguredStepCreator()
        }

        class ConfiguredStepCreator : Parcelable.Creator<ConfiguredStep> {
            override fun createFromParcel(parcel: Parcel): ConfiguredStep {
                val name = parcel.readString()!!
                val textsSize = parcel.readInt()
                // LinkedHashMap keeps entries in parcel order, which is the iteration order of the
                // maps that were written.
                val texts = LinkedHashMap<String, Map<String, String>>(textsSize)
                for (i in 0 until textsSize) {
                    val key = parcel.readString()!!
                    val innerTextsSize = parcel.readInt()
                    val innerTexts = LinkedHashMap<String, String>(innerTextsSize)
                    for (j in 0 until innerTextsSize) {
                        val innerKey = parcel.readString()!!
                        val innerValue = parcel.readString()!!
                        innerTexts[innerKey] = innerValue
                    }
                    texts[key] = innerTexts
                }
                val settingsSize = parcel.readInt()
                val settings = LinkedHashMap<String, FieldValue>(settingsSize)
                for (i in 0 until settingsSize) {
                    val key = parcel.readString()!!
                    // The class loader of ConfiguredStep resolves the FieldValue subclass named in
                    // the parcel, and !! throws if a null value was written.
                    val value = parcel.readParcelable<FieldValue>(ConfiguredStep::class.java.classLoader)!!
                    settings[key] = value
                }
                return ConfiguredStep(name, texts, settings)
            }

            override fun newArray(size: Int): Array<ConfiguredStep?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * Returns true only when every entry has a non-null "position" setting, so an empty map
         * gives true. The loop does not stop at the first miss, but a false result can no longer
         * change.
         */
        fun hasAllPositions(additionalSteps: Map<String, AdditionalStep>): Boolean {
            var containsAll = true
            for (name in additionalSteps.keys) {
                if (additionalSteps[name]?.settings?.get("position") == null) {
                    containsAll = false
                }
            }
            return containsAll
        }

        /**
         * Returns null when "position" is absent or holds a FieldValue other than IntType, because
         * the safe cast then gives null.
         */
        fun getPosition(settings: Map<String, FieldValue>): Int? {
            val fieldValue = settings["position"] as? FieldValue.IntType
            return fieldValue?.value
        }
    }
}
