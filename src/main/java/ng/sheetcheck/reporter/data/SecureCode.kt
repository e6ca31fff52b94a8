/*
 * Keeps one access code in private SharedPreferences, encrypted with AES-GCM under a 256-bit key
 * that the Android Keystore holds under a fixed alias. set encrypts the code, puts the IV in front
 * of the ciphertext and stores the result as Base64. get reverses those steps. Both obtain the key
 * through key(), which returns the existing entry or creates one the first time it is needed.
 * clear removes only the stored value and leaves the key in place.
 */
package ng.sheetcheck.reporter.data

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * The access code is stored encrypted in preferences so it survives launches without
 * sitting on disk in the clear. The AES key is generated and held by the
 * Android Keystore.
 */
object SecureCode {
    private const val PREFS = "sheetcheck_secure"
    private const val KEY_CODE = "access_code"
    private const val KEY_ALIAS = "sheetcheck_code_key"
    private const val PROVIDER = "AndroidKeyStore"
    private const val TRANSFORMATION = "AES/GCM/NoPadding"

    fun get(context: Context): String? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val stored = prefs.getString(KEY_CODE, null) ?: return null
        // Any failure returns null instead of throwing, including bad Base64, data shorter than
        // the IV, a failed tag check or a key that can no longer be used.
        return try {
            // The layout is 12 IV bytes followed by the ciphertext, with GCM's 128-bit tag
            // appended at the end.
            val combined = Base64.decode(stored, Base64.NO_WRAP)
            val iv = combined.copyOfRange(0, 12)
            val cipherText = combined.copyOfRange(12, combined.size)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(128, iv))
            String(cipher.doFinal(cipherText), Charsets.UTF_8)
        } catch (_: Exception) {
            null
        }
    }

    fun set(context: Context, code: String) {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed, so the cipher generates a fresh one on each call, and the same code
        // encrypts differently every time.
        cipher.init(Cipher.ENCRYPT_MODE, key())
        val encrypted = cipher.doFinal(code.toByteArray(Charsets.UTF_8))
        // get() reads back exactly 12 bytes, which matches the length of the GCM IV that the
        // Keystore cipher produces.
        val combined = cipher.iv + encrypted
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_CODE, Base64.encodeToString(combined, Base64.NO_WRAP))
            .apply()
    }

    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_CODE).apply()
    }

    private fun key(): SecretKey {
        // An AndroidKeyStore instance must be loaded with a null parameter before entries can be
        // read.
        val store = KeyStore.getInstance(PROVIDER).apply { load(null) }
        (store.getEntry(KEY_ALIAS, null) as? KeyStore.SecretKeyEntry)?.let { return it.secretKey }

        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER)
        generator.init(
            KeyGenParameterSpec.Builder(
                KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build(),
        )
        // Keys generated by this provider are saved under the alias, so later calls find the entry
        // and return early.
        return generator.generateKey()
    }
}
