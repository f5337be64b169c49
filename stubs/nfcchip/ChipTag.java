// A stand-in for the phone's NFC service as it serves one tag in the reader's field (the
// INfcTag behind android.nfc.Tag), because there is no NFC controller here. The framework's
// IsoDep / BasicTagTechnology talk to it as to the real service; it passes their APDUs to the
// PassportChip and reports the tag lost once the chip has been taken away.
package nfcchip;

import android.nfc.ErrorCodes;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

class ChipTag extends INfcTag.Stub {
    private static final int SERVICE_HANDLE = 1;
    private static final int[] TECHNOLOGIES = {TagTechnology.NFC_A, TagTechnology.ISO_DEP};

    private final PassportChip chip;
    private int timeout = 1000;

    ChipTag(PassportChip chip) {
        this.chip = chip;
    }

    Tag tag() {
        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) 0x20);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[]{0x04, 0x00});
        Bundle isoDep = new Bundle();
        isoDep.putByteArray(IsoDep.EXTRA_HIST_BYTES, new byte[0]);
        // a passport answers with a random UID on each activation
        byte[] uid = new byte[4];
        new java.security.SecureRandom().nextBytes(uid);
        uid[0] = 0x08;
        return new Tag(uid, TECHNOLOGIES, new Bundle[]{nfcA, isoDep}, SERVICE_HANDLE, 0L, this);
    }

    @Override
    public int connect(int serviceHandle, int technology) {
        return chip.isInField() ? ErrorCodes.SUCCESS : ErrorCodes.ERROR_CONNECT;
    }

    @Override
    public int reconnect(int serviceHandle) {
        return chip.isInField() ? ErrorCodes.SUCCESS : ErrorCodes.ERROR_DISCONNECT;
    }

    @Override
    public int[] getTechList(int serviceHandle) {
        return TECHNOLOGIES.clone();
    }

    @Override
    public boolean isNdef(int serviceHandle) {
        return false;
    }

    @Override
    public boolean isPresent(int serviceHandle) {
        return chip.isInField();
    }

    @Override
    public TransceiveResult transceive(int serviceHandle, byte[] data, boolean raw) {
        if (!chip.isInField()) {
            return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
        }
        return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, chip.transceive(data));
    }

    @Override
    public NdefMessage ndefRead(int serviceHandle) {
        return null;
    }

    @Override
    public int ndefWrite(int serviceHandle, NdefMessage message) {
        return ErrorCodes.ERROR_IO;
    }

    @Override
    public int ndefMakeReadOnly(int serviceHandle) {
        return ErrorCodes.ERROR_IO;
    }

    @Override
    public boolean ndefIsWritable(int serviceHandle) {
        return false;
    }

    @Override
    public int formatNdef(int serviceHandle, byte[] key) {
        return ErrorCodes.ERROR_IO;
    }

    @Override
    public Tag rediscover(int serviceHandle) {
        return chip.isInField() ? tag() : null;
    }

    @Override
    public int setTimeout(int technology, int timeout) {
        // The timeout is only stored and read back here: transceive never waits on it or times
        // out, whereas the real service passes it to the NFC controller.
        this.timeout = timeout;
        return ErrorCodes.SUCCESS;
    }

    @Override
    public int getTimeout(int technology) {
        return timeout;
    }

    @Override
    public void resetTimeouts() {
        timeout = 1000;
    }

    @Override
    public boolean canMakeReadOnly(int ndefType) {
        return false;
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        // This stub gives a fixed 261 bytes for every technology, whereas the real service reports
        // its controller's limit; it also claims no extended-length support, so readers keep to
        // short APDUs.
        return 261;
    }

    @Override
    public boolean getExtendedLengthApdusSupported() {
        return false;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        // Every cookie counts as current here.
        return true;
    }
}
