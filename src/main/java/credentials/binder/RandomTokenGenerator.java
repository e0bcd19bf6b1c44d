/*
 * Makes random tokens from one shared SecureRandom: 16 bytes encoded as URL-safe Base64 without
 * padding or line breaks, which gives 22 characters.
 */
package credentials.binder;

import android.util.Base64;

import java.security.SecureRandom;

public abstract class RandomTokenGenerator {

    private static final SecureRandom secureRandom = new SecureRandom();

    public static String generateToken() {
        byte[] bytes = new byte[16];
        secureRandom.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

}
