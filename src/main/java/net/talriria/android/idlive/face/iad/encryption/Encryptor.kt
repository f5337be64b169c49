package net.talriria.android.idlive.face.iad.encryption

/**
 * An interface for encryptors.
 */
interface Encryptor {
    /**
     * @param: data: ByteArray representing plain data.
     * @return: encrypted data of IDSecComm.TransferMessage type.
     */
    fun encode(data: ByteArray): ByteArray
}
