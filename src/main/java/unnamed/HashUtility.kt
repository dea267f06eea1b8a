/*
 * Hashes a string's UTF-8 bytes with the named MessageDigest algorithm and returns lowercase hex.
 */
package unnamed

import java.security.MessageDigest

object HashUtility {
    val tag: String
        get() = "HashUtility"

    fun digest(algorithm: String, inputString: String): String {
        val digest = MessageDigest.getInstance(algorithm)
        val hash = digest.digest(inputString.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(hash.size * 2)
        for (b in hash) {
            // High nibble then low: byte 0xA7 is -89 as Int, shr 4 gives -6, masked to 0xa, so "a"
            // then "7".
            sb.append("0123456789abcdef"[b.toInt().shr(4).and(0xf)])
                    .append("0123456789abcdef"[b.toInt().and(0xf)])
        }

        return sb.toString()
    }
}
