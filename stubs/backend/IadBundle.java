// Part of the backend stand-in (a loopback HTTP server), because the real backend isn't served.
package backend;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend's side of the liveness bundle encryption (net/talriria's IadEncryptor): its own RSA
 * key pair, whose X.509 DER public key the app encrypts to, and the decryption of a
 * TransferMessage {1: RSA-OAEP(SHA-1) wrapped AES-256 key, 2: AES/CBC data + "idseccomm"}.
 */
final class IadBundle {
    private static final byte[] TRAILER = "idseccomm".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "0123456789012345".getBytes(StandardCharsets.US_ASCII);

    private final KeyPair keyPair;

    IadBundle() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** X.509 (SubjectPublicKeyInfo) DER, the form EncryptionContext reads. */
    byte[] publicKeyDer() {
        return keyPair.getPublic().getEncoded();
    }

    void writePublicKeyDer(Path file) throws IOException {
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        Files.write(file, publicKeyDer());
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
        rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate(), new OAEPParameterSpec(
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
