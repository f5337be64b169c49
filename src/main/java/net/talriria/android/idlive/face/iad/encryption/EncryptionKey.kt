package net.talriria.android.idlive.face.iad.encryption

/**
 * Global object for storing the actual public key value.
 */
object EncryptionKey {
    /**
     * Public key must be in the DER format.
     * If set to non-nil, it's used to update internal key in EncryptionContext class,
     * and every time when it is updated, a notification is sent via EncryptionKeyPoster.
     */
    var derPublicKey: ByteArray? = null
        set(value) {
            field = value
            EncryptionKeyPoster.postDerPublicKey(value)
        }
}
