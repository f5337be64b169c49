// Part of the backend stand-in (a loopback HTTP server), because the real backend isn't served.
package backend;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend's side of the liveness bundle encryption (net/talriria's IadEncryptor): the private
 * half of the key pair whose public half is the app's asset 30B3C428-8A13-44BA-9D09-036CC8DD3E37.der
 * (the PKCS#8 DER file of the same name beside this one, read from the working directory), and the
 * decryption of a TransferMessage {1: RSA-OAEP(SHA-1) wrapped AES-256 key, 2: AES/CBC data + "idseccomm"}.
 */
final class IadBundle {
    private static final Path PRIVATE_KEY = Paths.get("stubs", "backend", "30B3C428-8A13-44BA-9D09-036CC8DD3E37.pk8");
    private static final byte[] TRAILER = "idseccomm".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "0123456789012345".getBytes(StandardCharsets.US_ASCII);

    private final PrivateKey privateKey;

    IadBundle() {
        try {
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(PRIVATE_KEY)));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The plain data of a TransferMessage. Throws GeneralSecurityException when the key can't be
     * unwrapped, the data doesn't decrypt or the integrity trailer is missing.
     */
    byte[] decrypt(byte[] transferMessage) throws GeneralSecurityException {
        byte[] wrappedKey = null;
        byte[] rawData = null;
        try {
            CodedInputStream in = CodedInputStream.newInstance(transferMessage);
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                int field = tag >>> 3;
                if (field == 1) wrappedKey = in.readByteArray();
                else if (field == 2) rawData = in.readByteArray();
                else if (!in.skipField(tag)) break;
            }
        } catch (IOException e) {
            throw new GeneralSecurityException("not a TransferMessage", e);
        }
        if (wrappedKey == null || rawData == null) throw new GeneralSecurityException("key or data missing");

        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey, new OAEPParameterSpec(
                "SHA-1", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
        byte[] aesKey = rsa.doFinal(wrappedKey);

        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(IV));
        byte[] plain = aes.doFinal(rawData);
        int n = plain.length - TRAILER.length;
        if (n < 0 || !Arrays.equals(Arrays.copyOfRange(plain, n, plain.length), TRAILER)) {
            throw new GeneralSecurityException("integrity trailer missing");
        }
        return Arrays.copyOf(plain, n);
    }
}
