package net.talriria.android.idlive.face.iad.encryption

/**
 * Global object for distributing new key to all instances.
 */
object EncryptionKeyPoster {
    var onPostEncryptionKey: ((ByteArray?) -> Unit)? = null
        set(value) {
            value?.invoke(EncryptionKey.derPublicKey)
            field = value
        }

    fun postDerPublicKey(value: ByteArray?) {
        onPostEncryptionKey?.invoke(value)
    }
}
