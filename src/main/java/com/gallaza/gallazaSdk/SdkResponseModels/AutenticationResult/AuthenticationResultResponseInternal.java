/*
 * Carries one polled identification result as a Parcelable, so it can be put in an Intent or a
 * Bundle. The public constructor sets every final field once. The Parcel constructor rebuilds the
 * same fields by reading them in exactly the order writeToParcel writes them, so the two must
 * always change together. Retake steps and the error message travel through Java serialization, so
 * their classes must stay Serializable.
 */
package com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The identification result the SDK polls from the backend: processing and identification
 * status, attempts left, what to retake and how the NFC, provider and manual-review parts went.
 */
public class AuthenticationResultResponseInternal implements Parcelable {
    private final String processingStatus;
    private final String identificationStatus;
    /**
     * Attempts left are kept as text; nothing here parses them into a number.
     */
    private final String attemptsLeft;
    private final RetakeSteps retakeSteps;
    private final boolean nfcFailed;
    private final boolean nfcRetry;
    private final boolean manualReviewed;
    /**
     * Boxed so it can be null, and null stays distinct from false when the object is parcelled.
     */
    private final Boolean mrzFound;
    private final String miraliaStatus;
    private final boolean willBeManuallyReviewed;
    private final ErrorMessage errorMessage;

    /**
     * Stores the arguments exactly as given: references are assigned directly, nulls are kept, and
     * nothing is checked.
     */
    public AuthenticationResultResponseInternal(String processingStatus, String identificationStatus,
                                                String attemptsLeft, RetakeSteps retakeSteps,
                                                boolean nfcFailed, boolean nfcRetry,
                                                boolean manualReviewed, Boolean mrzFound,
                                                String miraliaStatus, boolean willBeManuallyReviewed,
                                                ErrorMessage errorMessage) {
        this.processingStatus = processingStatus;
        this.identificationStatus = identificationStatus;
        this.attemptsLeft = attemptsLeft;
        this.retakeSteps = retakeSteps;
        this.nfcFailed = nfcFailed;
        this.nfcRetry = nfcRetry;
        this.manualReviewed = manualReviewed;
        this.mrzFound = mrzFound;
        this.miraliaStatus = miraliaStatus;
        this.willBeManuallyReviewed = willBeManuallyReviewed;
        this.errorMessage = errorMessage;
    }

    /**
     * Reads follow writeToParcel's order. If either side is reordered, every later read shifts, so
     * strings land in the wrong fields or a cast fails.
     */
    protected AuthenticationResultResponseInternal(Parcel in) {
        processingStatus = in.readString();
        identificationStatus = in.readString();
        attemptsLeft = in.readString();
        // The cast must match the class that writeSerializable wrote; a null that was written
        // comes back as null.
        retakeSteps = (RetakeSteps) in.readSerializable();
        // Booleans travel as ints, 1 for true and 0 for false; any non-zero value reads back as
        // true.
        nfcFailed = in.readInt() != 0;
        nfcRetry = in.readInt() != 0;
        manualReviewed = in.readInt() != 0;
        // readValue restores null, true or false, so a null mrzFound stays null instead of
        // becoming false.
        mrzFound = (Boolean) in.readValue(Boolean.class.getClassLoader());
        miraliaStatus = in.readString();
        willBeManuallyReviewed = in.readInt() != 0;
        errorMessage = (ErrorMessage) in.readSerializable();
    }

    public String getProcessingStatus() {
        return processingStatus;
    }

    public String getIdentificationStatus() {
        return identificationStatus;
    }

    public String getAttemptsLeft() {
        return attemptsLeft;
    }

    public RetakeSteps getRetakeSteps() {
        return retakeSteps;
    }

    public boolean getNfcFailed() {
        return nfcFailed;
    }

    public boolean getNfcRetry() {
        return nfcRetry;
    }

    public boolean getManualReviewed() {
        return manualReviewed;
    }

    public Boolean getMrzFound() {
        return mrzFound;
    }

    public String getMiraliaStatus() {
        return miraliaStatus;
    }

    public boolean getWillBeManuallyReviewed() {
        return willBeManuallyReviewed;
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    @Override
    public int describeContents() {
        // None of the fields holds a file descriptor, so no contents flag is set.
        return 0;
    }

    /**
     * Written in the order the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(processingStatus);
        dest.writeString(identificationStatus);
        dest.writeString(attemptsLeft);
        // Java serialization is used inside the parcel here, and a null value is allowed.
        dest.writeSerializable(retakeSteps);
        dest.writeInt(nfcFailed ? 1 : 0);
        dest.writeInt(nfcRetry ? 1 : 0);
        dest.writeInt(manualReviewed ? 1 : 0);
        // writeValue tags the value with its type, so null survives, which writeInt could not
        // carry.
        dest.writeValue(mrzFound);
        dest.writeString(miraliaStatus);
        dest.writeInt(willBeManuallyReviewed ? 1 : 0);
        dest.writeSerializable(errorMessage);
    }

    /**
     * The Parcelable framework looks up this field by name to rebuild instances, so it must stay
     * public static final and be named CREATOR.
     */
    public static final Creator<AuthenticationResultResponseInternal> CREATOR = new Creator<AuthenticationResultResponseInternal>() {
        @Override
        public AuthenticationResultResponseInternal createFromParcel(Parcel in) {
            return new AuthenticationResultResponseInternal(in);
        }

        @Override
        public AuthenticationResultResponseInternal[] newArray(int size) {
            // Returns an array of the given size with every slot null, used when unparcelling
            // arrays of results.
            return new AuthenticationResultResponseInternal[size];
        }
    };
}
