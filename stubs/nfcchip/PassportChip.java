// A stand-in for the chip of a passport (an ICAO 9303 eMRTD), because a chip is a device that
// can't be had here. It holds EF.COM, EF.SOD, DG1 (the MRZ), DG2 (the face image) and the further
// data groups it is given, built with JMRTD's own LDS classes and signed by a document-signer key
// of its own. It answers a reader's APDUs (SELECT, GET CHALLENGE, EXTERNAL AUTHENTICATE, READ
// BINARY) as a BAC chip does: it has no EF.CardAccess (no PACE), refuses its files until Basic
// Access Control has succeeded with the key from its MRZ, then serves them only under 3DES secure
// messaging. tag() hands it to the code as an android.nfc.Tag (see ChipTag).
package nfcchip;

import android.nfc.Tag;

import net.sf.scuba.data.Gender;
import net.sf.scuba.smartcards.CommandAPDU;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.jmrtd.BACKey;
import org.jmrtd.PassportService;
import org.jmrtd.Util;
import org.jmrtd.lds.AbstractTaggedLDSFile;
import org.jmrtd.lds.LDSFileUtil;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class PassportChip {
    private static final byte[] APPLET_AID = {(byte) 0xA0, 0x00, 0x00, 0x02, 0x47, 0x10, 0x01};
    private static final int SW_OK = 0x9000;
    private static final int SW_WRONG_LENGTH = 0x6700;
    private static final int SW_AUTHENTICATION_FAILED = 0x6300;
    private static final int SW_SECURITY_STATUS_NOT_SATISFIED = 0x6982;
    private static final int SW_CONDITIONS_NOT_SATISFIED = 0x6985;
    private static final int SW_NO_CURRENT_EF = 0x6986;
    private static final int SW_SM_DATA_OBJECTS_INCORRECT = 0x6988;
    private static final int SW_WRONG_P1P2 = 0x6B00;
    private static final int SW_FILE_NOT_FOUND = 0x6A82;
    private static final int SW_INS_NOT_SUPPORTED = 0x6D00;

    private final Map<Short, byte[]> files = new LinkedHashMap<>();
    private final byte[] keySeed;
    private final SecureRandom random = new SecureRandom();

    private boolean inField = true;
    private boolean appletSelected;
    private byte[] selectedFile;
    private byte[] rndIcc;
    private SecretKey sessionEnc;
    private SecretKey sessionMac;
    private long ssc;

    /**
     * A chip holding the MRZ, one JPEG face image of the given size and the further data groups
     * (DG11, DG12, DG14, DG15, ...). Files of up to 32 KB each: READ BINARY with an odd INS is not
     * answered.
     */
    public PassportChip(MRZInfo mrzInfo, byte[] faceJpeg, int faceWidth, int faceHeight,
                        AbstractTaggedLDSFile... dataGroups) throws GeneralSecurityException, IOException {
        keySeed = new BACKey(mrzInfo.getDocumentNumber(), mrzInfo.getDateOfBirth(), mrzInfo.getDateOfExpiry()).getKey();
        FaceImageInfo face = new FaceImageInfo(mrzInfo.getGender() == null ? Gender.UNSPECIFIED : mrzInfo.getGender(),
                FaceImageInfo.EyeColor.UNSPECIFIED, 0, FaceImageInfo.HAIR_COLOR_UNSPECIFIED,
                FaceImageInfo.EXPRESSION_UNSPECIFIED, new int[3], new int[3], FaceImageInfo.FACE_IMAGE_TYPE_FULL_FRONTAL,
                FaceImageInfo.IMAGE_COLOR_SPACE_RGB24, FaceImageInfo.SOURCE_TYPE_UNSPECIFIED, 0, 0,
                new FaceImageInfo.FeaturePoint[0], faceWidth, faceHeight, new ByteArrayInputStream(faceJpeg),
                faceJpeg.length, FaceImageInfo.IMAGE_DATA_TYPE_JPEG);
        ArrayList<AbstractTaggedLDSFile> groups = new ArrayList<>();
        groups.add(new DG1File(mrzInfo));
        groups.add(new DG2File(Collections.singletonList(new FaceInfo(Collections.singletonList(face)))));
        groups.addAll(Arrays.asList(dataGroups));

        Map<Integer, byte[]> hashes = new TreeMap<>();
        int[] tags = new int[groups.size()];
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        for (int i = 0; i < groups.size(); i++) {
            AbstractTaggedLDSFile group = groups.get(i);
            byte[] encoded = group.getEncoded();
            tags[i] = group.getTag();
            files.put(LDSFileUtil.lookupFIDByTag(group.getTag()), encoded);
            hashes.put(LDSFileUtil.lookupDataGroupNumberByTag(group.getTag()), sha256.digest(encoded));
        }
        files.put(PassportService.EF_COM, new COMFile("1.7", "4.0.0", tags).getEncoded());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair documentSigner = generator.generateKeyPair();
        // The document signer's certificate is self-signed here, whereas a real passport's is
        // issued by its country signing CA. Passive authentication that checks the chain against
        // CSCA certificates therefore fails for this chip, although the SOD's hashes and signature
        // still match the data groups.
        files.put(PassportService.EF_SOD, new SODFile("SHA-256", "SHA256withECDSA", hashes,
                documentSigner.getPrivate(), selfSigned(documentSigner)).getEncoded());
    }

    /** The chip in the reader's field, as the Tag an NFC reader callback gets. */
    public Tag tag() {
        return new ChipTag(this).tag();
    }

    /** Takes the document away from the phone: the connection to the chip is lost. */
    public synchronized void remove() {
        inField = false;
    }

    synchronized boolean isInField() {
        return inField;
    }

    /** Answers one command APDU with a response APDU (data and status word). */
    public synchronized byte[] transceive(byte[] apdu) {
        CommandAPDU command;
        try {
            command = new CommandAPDU(apdu);
        } catch (IllegalArgumentException e) {
            return status(SW_WRONG_LENGTH);
        }
        try {
            if ((command.getCLA() & 0x0C) == 0x0C) {
                return secureMessaging(command);
            }
            // An unprotected command ends a secure messaging session
            sessionEnc = null;
            sessionMac = null;
            return process(command, false);
        } catch (GeneralSecurityException | ArrayIndexOutOfBoundsException e) {
            // undecipherable or malformed secure messaging data objects
            sessionEnc = null;
            sessionMac = null;
            return status(SW_SM_DATA_OBJECTS_INCORRECT);
        }
    }

    private byte[] process(CommandAPDU command, boolean secured) throws GeneralSecurityException {
        switch (command.getINS()) {
            case 0xA4:
                return select(command, secured);
            case 0x84:
                return getChallenge(command, secured);
            case 0x82:
                return externalAuthenticate(command, secured);
            case 0xB0:
                return readBinary(command, secured);
            default:
                // INTERNAL AUTHENTICATE, MSE and GENERAL AUTHENTICATE all get 6D00 here, so a chip
                // given DG14 or DG15 still cannot do Chip or Active Authentication, as a real chip
                // holding those groups does.
                return status(SW_INS_NOT_SUPPORTED);
        }
    }

    private byte[] select(CommandAPDU command, boolean secured) {
        byte[] data = command.getData();
        if (command.getP1() == 0x04) {
            if (!Arrays.equals(data, APPLET_AID)) {
                return status(SW_FILE_NOT_FOUND);
            }
            appletSelected = true;
            selectedFile = null;
            return status(SW_OK);
        }
        if (data.length == 0 || (data.length == 2 && data[0] == 0x3F && data[1] == 0x00)) {
            // the master file, which holds no file a reader asks for (no EF.CardAccess)
            appletSelected = false;
            selectedFile = null;
            return status(SW_OK);
        }
        if (data.length != 2) {
            return status(SW_WRONG_LENGTH);
        }
        byte[] file = appletSelected ? files.get((short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF))) : null;
        if (file == null) {
            return status(SW_FILE_NOT_FOUND);
        }
        if (!secured) {
            return status(SW_SECURITY_STATUS_NOT_SATISFIED);
        }
        selectedFile = file;
        return status(SW_OK);
    }

    private byte[] getChallenge(CommandAPDU command, boolean secured) {
        if (secured || !appletSelected) {
            return status(SW_CONDITIONS_NOT_SATISFIED);
        }
        if (command.getNe() != 8) {
            return status(SW_WRONG_LENGTH);
        }
        rndIcc = new byte[8];
        random.nextBytes(rndIcc);
        return concat(rndIcc, status(SW_OK));
    }

    /** BAC mutual authentication (ICAO 9303-11, 4.3): E.IFD || M.IFD in, E.ICC || M.ICC out. */
    private byte[] externalAuthenticate(CommandAPDU command, boolean secured) throws GeneralSecurityException {
        byte[] data = command.getData();
        byte[] challenge = rndIcc;
        rndIcc = null;
        if (secured || challenge == null) {
            return status(SW_CONDITIONS_NOT_SATISFIED);
        }
        if (data.length != 40) {
            return status(SW_WRONG_LENGTH);
        }
        SecretKey kEnc = Util.deriveKey(keySeed, Util.ENC_MODE);
        SecretKey kMac = Util.deriveKey(keySeed, Util.MAC_MODE);
        byte[] eIfd = Arrays.copyOf(data, 32);
        if (!MessageDigest.isEqual(mac(kMac, Util.pad(eIfd, 8)), Arrays.copyOfRange(data, 32, 40))) {
            return status(SW_AUTHENTICATION_FAILED);
        }
        byte[] s = crypt(Cipher.DECRYPT_MODE, kEnc, eIfd);
        if (!Arrays.equals(Arrays.copyOfRange(s, 8, 16), challenge)) {
            return status(SW_AUTHENTICATION_FAILED);
        }
        byte[] rndIfd = Arrays.copyOf(s, 8);
        byte[] kIcc = new byte[16];
        random.nextBytes(kIcc);
        byte[] eIcc = crypt(Cipher.ENCRYPT_MODE, kEnc, concat(challenge, rndIfd, kIcc));
        byte[] sessionSeed = new byte[16];
        for (int i = 0; i < 16; i++) {
            sessionSeed[i] = (byte) (s[16 + i] ^ kIcc[i]);
        }
        sessionEnc = Util.deriveKey(sessionSeed, Util.ENC_MODE);
        sessionMac = Util.deriveKey(sessionSeed, Util.MAC_MODE);
        ssc = 0;
        for (int i = 4; i < 8; i++) {
            ssc = (ssc << 8) | (challenge[i] & 0xFF);
        }
        for (int i = 4; i < 8; i++) {
            ssc = (ssc << 8) | (rndIfd[i] & 0xFF);
        }
        return concat(eIcc, mac(kMac, Util.pad(eIcc, 8)), status(SW_OK));
    }

    private byte[] readBinary(CommandAPDU command, boolean secured) {
        if (!secured) {
            return status(SW_SECURITY_STATUS_NOT_SATISFIED);
        }
        if (selectedFile == null) {
            return status(SW_NO_CURRENT_EF);
        }
        // A P1 with its top bit set names a short EF identifier, and this stub refuses such reads
        // with 6B00, whereas a real passport chip reads the file that the identifier names.
        if ((command.getP1() & 0x80) != 0) {
            return status(SW_WRONG_P1P2);
        }
        int offset = (command.getP1() << 8) | command.getP2();
        if (offset > selectedFile.length) {
            return status(SW_WRONG_P1P2);
        }
        int length = Math.min(command.getNe(), selectedFile.length - offset);
        return concat(Arrays.copyOfRange(selectedFile, offset, offset + length), status(SW_OK));
    }

    /**
     * Unwraps a protected command (DO'87' or DO'85' data, DO'97' Le, DO'8E' MAC), runs it and
     * wraps its response (DO'87', DO'99', DO'8E'). A wrong MAC ends the session.
     */
    private byte[] secureMessaging(CommandAPDU command) throws GeneralSecurityException {
        if (sessionEnc == null) {
            return status(SW_SM_DATA_OBJECTS_INCORRECT);
        }
        Map<Integer, byte[]> objects = new LinkedHashMap<>();
        ByteArrayOutputStream macedObjects = new ByteArrayOutputStream();
        byte[] body = command.getData();
        for (int i = 0; i < body.length; ) {
            int start = i;
            int tag = body[i++] & 0xFF;
            int length = body[i++] & 0xFF;
            if (length > 0x80) {
                int lengthBytes = length & 0x7F;
                length = 0;
                for (int n = 0; n < lengthBytes; n++) {
                    length = (length << 8) | (body[i++] & 0xFF);
                }
            }
            objects.put(tag, Arrays.copyOfRange(body, i, i + length));
            i += length;
            if (tag != 0x8E) {
                macedObjects.write(body, start, i - start);
            }
        }
        ssc++;
        byte[] header = {(byte) command.getCLA(), (byte) command.getINS(), (byte) command.getP1(), (byte) command.getP2()};
        byte[] expectedMac = mac(sessionMac, Util.pad(concat(sscBytes(), Util.pad(header, 8), macedObjects.toByteArray()), 8));
        if (objects.get(0x8E) == null || !MessageDigest.isEqual(expectedMac, objects.get(0x8E))) {
            sessionEnc = null;
            sessionMac = null;
            return status(SW_SM_DATA_OBJECTS_INCORRECT);
        }
        byte[] data = new byte[0];
        byte[] cryptogram = objects.containsKey(0x87)
                ? Arrays.copyOfRange(objects.get(0x87), 1, objects.get(0x87).length) : objects.get(0x85);
        if (cryptogram != null) {
            try {
                data = Util.unpad(crypt(Cipher.DECRYPT_MODE, sessionEnc, cryptogram));
            } catch (javax.crypto.BadPaddingException e) {
                throw new GeneralSecurityException(e);
            }
        }
        int ne = 0;
        byte[] le = objects.get(0x97);
        if (le != null) {
            for (byte b : le) {
                ne = (ne << 8) | (b & 0xFF);
            }
            if (ne == 0) {
                ne = le.length == 1 ? 256 : 65536;
            }
        }
        int cla = command.getCLA() & ~0x0C;
        CommandAPDU plain = ne > 0
                ? new CommandAPDU(cla, command.getINS(), command.getP1(), command.getP2(), data, ne)
                : new CommandAPDU(cla, command.getINS(), command.getP1(), command.getP2(), data);
        byte[] response = process(plain, true);

        ssc++;
        ByteArrayOutputStream wrapped = new ByteArrayOutputStream();
        byte[] responseData = Arrays.copyOf(response, response.length - 2);
        byte[] sw = Arrays.copyOfRange(response, response.length - 2, response.length);
        if (responseData.length > 0) {
            byte[] encrypted = crypt(Cipher.ENCRYPT_MODE, sessionEnc, Util.pad(responseData, 8));
            byte[] do87 = tlv(0x87, concat(new byte[]{0x01}, encrypted));
            wrapped.write(do87, 0, do87.length);
        }
        byte[] do99 = tlv(0x99, sw);
        wrapped.write(do99, 0, do99.length);
        byte[] do8E = tlv(0x8E, mac(sessionMac, Util.pad(concat(sscBytes(), wrapped.toByteArray()), 8)));
        wrapped.write(do8E, 0, do8E.length);
        wrapped.write(sw, 0, 2);
        return wrapped.toByteArray();
    }

    private byte[] sscBytes() {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (ssc >>> (56 - 8 * i));
        }
        return bytes;
    }

    /** ISO/IEC 9797-1 MAC algorithm 3 with DES over already padded data, keyed with K1 || K2. */
    private static byte[] mac(SecretKey key, byte[] paddedData) {
        ISO9797Alg3Mac mac = new ISO9797Alg3Mac(new DESEngine());
        mac.init(new KeyParameter(Arrays.copyOf(key.getEncoded(), 16)));
        mac.update(paddedData, 0, paddedData.length);
        byte[] out = new byte[8];
        mac.doFinal(out, 0);
        return out;
    }

    private static byte[] crypt(int mode, SecretKey key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(mode, key, new IvParameterSpec(new byte[8]));
        return cipher.doFinal(data);
    }

    private static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (value.length >= 0x100) {
            out.write(0x82);
            out.write(value.length >> 8);
        } else if (value.length >= 0x80) {
            out.write(0x81);
        }
        out.write(value.length & 0xFF);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    private static byte[] status(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** A self-signed certificate for the chip's own document-signer key, for its SOD. */
    private static X509Certificate selfSigned(KeyPair keyPair) throws GeneralSecurityException, IOException {
        X500Name name = new X500Name("CN=Document Signer");
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
        V3TBSCertificateGenerator generator = new V3TBSCertificateGenerator();
        generator.setSerialNumber(new ASN1Integer(1));
        generator.setIssuer(name);
        generator.setSubject(name);
        generator.setStartDate(new Time(new Date(System.currentTimeMillis() - 86_400_000L)));
        generator.setEndDate(new Time(new Date(System.currentTimeMillis() + 3_650L * 86_400_000L)));
        generator.setSignature(algorithm);
        generator.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
        TBSCertificate tbs = generator.generateTBSCertificate();
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(tbs.getEncoded(ASN1Encoding.DER));
        ASN1EncodableVector certificate = new ASN1EncodableVector();
        certificate.add(tbs);
        certificate.add(algorithm);
        certificate.add(new DERBitString(signature.sign()));
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(new DERSequence(certificate).getEncoded()));
    }
}
