/*
 * Tracks progress through a document type's steps with a cursor that starts at -1, which means no
 * step has been entered yet. advance moves the cursor forward, and the predicates inspect the
 * current or next step name to pick special handling such as face or NFC. replaceSteps swaps in a
 * new combined list, resets the cursor and rebuilds the upload states from those steps, while
 * originalSteps keeps what it was given. The whole object round-trips through a Parcel, and the
 * creator reads fields in the order writeToParcel writes them.
 */
package documents

import android.os.Parcel
import android.os.Parcelable
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step

class IdentificationFlow(
    val documentTypeData: DocumentTypeData2,
    combinedStepList: List<DocumentStep>,
    originalStepList: List<DocumentStep>,
    imageUploadSteps: List<UploadState>,
    currentStepPosition: Int = -1
) : Parcelable {

    /**
     * The cursor indexes combinedSteps, while originalSteps is read only by hasNfcStep and by
     * parcelling.
     */
    var combinedSteps: List<DocumentStep>
    var originalSteps: List<DocumentStep>
    var imageUploadSteps: List<UploadState>
        private set
    var currentStepPosition: Int
        private set

    /**
     * Throws IndexOutOfBoundsException while the position is -1 or past the end of the list.
     */
    val currentStep: DocumentStep
        get() = combinedSteps.get(currentStepPosition)

    val currentStepName: String
        get() = combinedSteps.get(currentStepPosition).getName()

    /**
     * Reads the entry after the cursor and throws once isFinished is true, which is why isFaceStep
     * and isNfcStep check isFinished first.
     */
    val nextStepName: String
        get() = combinedSteps.get(nextIndex()).getName()

    private fun nextIndex() = currentStepPosition + 1

    init {
        this.combinedSteps = combinedStepList
        this.originalSteps = originalStepList
        this.imageUploadSteps = imageUploadSteps
        this.currentStepPosition = currentStepPosition
    }

    /**
     * Has no bounds check, so advancing past the last step makes currentStep throw.
     */
    fun advance() {
        currentStepPosition++
    }

    /**
     * Checks the original list rather than combinedSteps, so replaceSteps does not change the
     * answer.
     */
    fun hasNfcStep(): Boolean {
        return originalSteps
            .map { it.getName() }
            .contains(Step.NFC.jsonName)
    }

    /**
     * Resetting to -1 makes the next advance land on the first new step.
     */
    fun replaceSteps(steps: List<DocumentStep>) {
        currentStepPosition = -1
        combinedSteps = steps
        imageUploadSteps = uploadsteps.UploadStepsFactory.create(steps)
    }

    /**
     * For steps [DOC, FACE]: at position -1 the next step is DOC, so the result is true; at
     * position 0 the next step is FACE, so it is false.
     */
    fun hasPendingNonFaceStep(): Boolean = !isFinished() && nextStepName != "FACE"

    /**
     * True when the cursor is on the final entry; with 3 steps, that is position 2.
     */
    fun isLastStep() = currentStepPosition + 1 == combinedSteps.size

    fun isFaceStep(): Boolean = !isFinished() && (nextStepName == "FACE")

    fun isNfcStep(): Boolean = !isFinished() && (nextStepName == "NFC")

    /**
     * Becomes true while the cursor is on the last step, not after it. With 3 steps it is true at
     * position 2, where nextStepName would be out of range.
     */
    fun isFinished(): Boolean = nextIndex() == combinedSteps.size

    /**
     * Position -1 counts as special, and the short-circuiting || keeps currentStepName from being
     * read at -1.
     */
    fun isSpecialStep(): Boolean =
        currentStepPosition == -1 ||
            currentStepName == "FACE" ||
            currentStepName == "NFC" ||
            currentStepName == "MIRALIA"

    /**
     * Uses the same -1 guard as isSpecialStep before reading the current name.
     */
    fun isNotFace() = currentStepPosition == -1 || currentStepName != "FACE"

    override fun describeContents(): Int = 0

    /**
     * The order is: documentTypeData fields, then three lists each preceded by its count, then the
     * position. The creator reads them in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        documentTypeData.writeToParcel(dest, flags)
        dest.writeInt(combinedSteps.size)
        for (step in combinedSteps) {
            dest.writeParcelable(step, flags)
        }
        dest.writeInt(originalSteps.size)
        for (step in originalSteps) {
            dest.writeParcelable(step, flags)
        }
        dest.writeInt(imageUploadSteps.size)
        for (step in imageUploadSteps) {
            dest.writeParcelable(step, flags)
        }
        dest.writeInt(currentStepPosition)
    }

    /**
     * Returns only the cursor, for example "-1" before the first advance.
     */
    override fun toString(): String = currentStepPosition.toString()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdentificationFlow> = IdentificationFlowCreator()
    }

    class IdentificationFlowCreator : Parcelable.Creator<IdentificationFlow> {
        override fun createFromParcel(parcel: Parcel): IdentificationFlow {
            // Read through the CREATOR directly because documentTypeData.writeToParcel writes its
            // fields without the class name that writeParcelable would add.
            val documentTypeData = DocumentTypeData2.CREATOR.createFromParcel(parcel)
            val combinedStepsSize = parcel.readInt()
            val combinedSteps = ArrayList<DocumentStep>(combinedStepsSize)
            for (i in 0 until combinedStepsSize) {
                // Each step was written with writeParcelable, and !! throws if a null came back.
                combinedSteps.add(parcel.readParcelable<DocumentStep>(IdentificationFlow::class.java.classLoader)!!)
            }
            val originalStepsSize = parcel.readInt()
            val originalSteps = ArrayList<DocumentStep>(originalStepsSize)
            for (i in 0 until originalStepsSize) {
                originalSteps.add(parcel.readParcelable<DocumentStep>(IdentificationFlow::class.java.classLoader)!!)
            }
            val imageUploadStepsSize = parcel.readInt()
            val imageUploadSteps = ArrayList<UploadState>(imageUploadStepsSize)
            for (i in 0 until imageUploadStepsSize) {
                imageUploadSteps.add(parcel.readParcelable<UploadState>(IdentificationFlow::class.java.classLoader)!!)
            }
            val currentStepPosition = parcel.readInt()
            return IdentificationFlow(
                documentTypeData,
                combinedSteps,
                originalSteps,
                imageUploadSteps,
                currentStepPosition
            )
        }

        override fun newArray(size: Int): Array<IdentificationFlow?> {
            return arrayOfNulls(size)
        }
    }
}
