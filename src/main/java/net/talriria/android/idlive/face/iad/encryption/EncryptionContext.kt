package net.talriria.android.idlive.face.iad.encryption

import android.content.Context
import java.security.KeyFactory
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

/**
 * Class for storing common context variables in IadEncryptor.
 */
class EncryptionContext(context: Context) {
    // The key used while EncryptionKey.derPublicKey is unset: the backend stand-in's public key
    // (its private half is in stubs/backend).
    val defaultKey = context.assets.open("30B3C428-8A13-44BA-9D09-036CC8DD3E37.der").use { it.readBytes() }
    val random: SecureRandom = SecureRandom.getInstanceStrong()
    val integrityCheckTrailer = "idseccomm".toByteArray()
    // Fixed initial AES CBC IV
    val aESIV = "0123456789012345".toByteArray()
    val rSAPaddingParams = OAEPParameterSpec(
        "SHA-1",
        "MGF1",
        MGF1ParameterSpec.SHA1,
        PSource.PSpecified.DEFAULT
    )
    val aESCipherType = "AES/CBC/PKCS5PADDING"
    val aESKeyBits = 256
    val rSACipherType = "RSA/ECB/OAEPPadding"
    val publicKey: PublicKey = KeyFactory.getInstance("RSA").generatePublic(
        X509EncodedKeySpec(EncryptionKey.derPublicKey ?: defaultKey))
}
