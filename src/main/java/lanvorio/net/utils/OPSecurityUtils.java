/*
 * Builds the password scramble that login sends, from the password and the salt taken from the
 * server greeting, using SHA-1 through MessageDigest.
 */
package lanvorio.net.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OPSecurityUtils
{
    /**
     * Computes t1 = SHA-1(password), t2 = SHA-1(t1), then SHA-1(salt followed by t2) XOR t1,
     * giving 20 bytes; both strings use the platform default charset.
     */
    static byte[] scramble(String password, final String salt14) throws NoSuchAlgorithmException
    {
        final MessageDigest cript = MessageDigest.getInstance("SHA-1");
        final byte[] t1 = cript.digest(password.getBytes());
        cript.reset();
        final byte[] t2 = cript.digest(t1);
        cript.reset();
        cript.update(salt14.getBytes());
        cript.update(t2);
        final byte[] hashStage2 = cript.digest();

        for (int i = 0, len = hashStage2.length; i < len; i++)
        {
            hashStage2[i] ^= t1[i];
        }

        return hashStage2;
    }
}
