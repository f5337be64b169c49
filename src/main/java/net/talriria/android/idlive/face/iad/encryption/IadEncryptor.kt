/*
 * Encrypts a payload in hybrid form: each encode call draws a fresh 32-byte AES key, encrypts the
 * data plus a fixed trailer with AES-CBC, wraps that key with RSA-OAEP under the context's public
 * key, and returns both in a serialised TransferMessage. Live instances share a weak set, and when
 * EncryptionKey.derPublicKey is assigned, EncryptionKeyPoster's callback rebuilds each instance's
 * EncryptionContext and RSA cipher.
 */
package net.talriria.android.idlive.face.iad.encryption

import android.content.Context
import com.google.protobuf.kotlin.toByteString
import java.util.Collections
import java.util.WeakHashMap
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import net.talriria.idseccomm.pb.IDSecComm

/**
 * Class for encoding data for transmission.
 */
class IadEncryptor(context: Context) : Encryptor {
    companion object {
        private val TAG = IadEncryptor::class.simpleName
        /**
         * Weak keys let unreferenced encryptors drop out without removal; the synchronized wrapper
         * covers add, but iteration must hold its lock, hence the copy taken under synchronized in
         * the callback.
         */
        private val instances: MutableSet<IadEncryptor> =
            Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<IadEncryptor, Boolean>()))
    }

    private var encryptionContext: EncryptionContext
    private val cipherRSA: Cipher
    private val cipherAES: Cipher
    private val appContext: Context = context

    init {
        encryptionContext = EncryptionContext(context)
        this.cipherRSA = Cipher.getInstance(encryptionContext.rSACipherType)
        this.cipherAES = Cipher.getInstance(encryptionContext.aESCipherType)

        this.cipherRSA.init(Cipher.ENCRYPT_MODE, encryptionContext.publicKey, encryptionContext.rSAPaddingParams)
        instances.add(this)
        // Each new instance replaces the poster's single callback, and the poster's setter runs it
        // at once, so constructing an encryptor reloads every registered instance, itself
        // included.
        EncryptionKeyPoster.onPostEncryptionKey = {
            synchronized(instances) { instances.toList() }.forEach { encryptor -> encryptor.reloadKey() }
        }
    }

    private fun reloadKey() {
        encryptionContext = EncryptionContext(appContext)
        cipherRSA.init(Cipher.ENCRYPT_MODE, encryptionContext.publicKey, encryptionContext.rSAPaddingParams)
    }

    /**
     * @param: data: ByteArray representing plain data.
     * @return: encrypted data of IDSecComm.TransferMessage type.
     */
    override fun encode(data: ByteArray): ByteArray {
        if (data.isEmpty()) {
            throw IllegalArgumentException("Input data must not be empty.")
        }

        // Bits to bytes: 256 shr 3 gives a 32-byte key.
        val aesKeyBytes = ByteArray(encryptionContext.aESKeyBits shr 3)
        encryptionContext.random.nextBytes(aesKeyBytes)

        val iv = IvParameterSpec(encryptionContext.aESIV)
        val skeySpec = SecretKeySpec(aesKeyBytes, "AES")

        this.cipherAES.init(Cipher.ENCRYPT_MODE, skeySpec, iv)
        val encryptedAESKeyBytes = this.cipherRSA.doFinal(aesKeyBytes)

        val messageBuilder = IDSecComm.TransferMessage.newBuilder()
        messageBuilder.key = encryptedAESKeyBytes.toByteString()

        // The 9-byte trailer is appended before encryption; with PKCS5 padding, 10 bytes of data
        // become 19 and encrypt to 32 bytes.
        val encryptedData = this.cipherAES.doFinal(data + encryptionContext.integrityCheckTrailer)

        messageBuilder.rawData = encryptedData.toByteString()

        return messageBuilder.build().toByteArray()
    }
}
