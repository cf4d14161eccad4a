/*
 * Reads big-endian numbers and NUL-terminated strings from byte arrays and streams. The get
 * methods serve OPObjectUtils.getValue and mirror the ByteBuffer writes in OPObjectUtils.put.
 */
package lanvorio.net.utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ReaderUtils
{
    final static int DOUBLE_SIZE = 8;

    public static int getShort(byte[] b, int p)
    {
        // The high byte is unmasked, so the result is signed: bytes FF 9C give -100.
        return getByte(b, p + 1) + (b[p] << 8);
    }

    public static int getLong(byte[] b, int p)
    {
        // All four bytes are masked, but the int still wraps, so FF FF FF FF gives -1.
        return ((b[p] & 0xff) << 24) + ((b[p + 1] & 0xff) << 16) + ((b[p + 2] & 0xff) << 8) + (b[p + 3] & 0xff);
    }

    public static float signedFloat(byte[] b, int from)
    {
        return Float.intBitsToFloat(signedLong(b, from));
    }

    public static int signedShort(byte[] b, int from)
    {
        return ((b[from + 1] & 0xff) + (b[from] << 8));
    }

    public static float getFloat(byte[] b, int p)
    {
        return Float.intBitsToFloat(getLong(b, p));
    }

    /**
     * Copies 8 bytes and reads them big-endian through a ByteBuffer; flip moves the position back
     * to 0 so the read starts at the first byte.
     */
    public static double getDouble(byte[] value, int p)
    {
        byte[] b = new byte[DOUBLE_SIZE];
        System.arraycopy(value, p, b, 0, DOUBLE_SIZE);
        ByteBuffer buffer = ByteBuffer.allocate(b.length);
        buffer.put(b, 0, b.length);
        buffer.flip();// need flip
        return buffer.asDoubleBuffer().get();
    }

    public static int signedLong(byte[] b, int from)
    {
        return ((b[from + 3] & 0xff) + ((b[from + 2] & 0xff) << 8) + ((b[from + 1] & 0xff) << 16) + (b[from] << 24));
    }

    public static int getByte(byte[] b, int p)
    {
        return b[p] & 0xff;
    }

    public static final byte[] intToByteArray(int value)
    {
        // Writes the bytes in big-endian order, the inverse of getLong.
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }

    public static int unSignedShort(byte[] b, int from)
    {
        // Both bytes are masked, so FF 9C gives 65436.
        return ((b[from + 1] & 0xff) + ((b[from] & 0xff) << 8));
    }

    /**
     * A field with no NUL byte uses all maxLen bytes; an unsupported charset returns null.
     */
    public static String getString(byte[] b, int position, int maxLen, String charset)
    {
        int i = 0;
        for (; i < maxLen; i++)
        {
            if (b[position + i] == '\0')
            {
                break;
            }
        }
        try
        {
            String ns = new String(b, position, i, charset);
            return ns;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a length-prefixed string in the given charset, stopping at the first NUL byte.
     */
    public static String readUTF(DataInputStream in, String charset) throws IOException
    {
        // The length is a 2-byte unsigned prefix, so at most 65535 bytes are read, and all of them
        // are consumed even when a NUL ends the text early, which keeps the stream aligned.
        int utflen = in.readUnsignedShort();

        if (utflen < 0)
            throw new IndexOutOfBoundsException();

        byte[] bytearr = new byte[utflen];

        in.readFully(bytearr, 0, utflen);

        byte[] newb = new byte[utflen];
        int i = 0;
        for (; i < utflen; i++)
        {
            if (bytearr[i] == '\0')
                break;
            newb[i] = bytearr[i];
        }
        final String result = new String(bytearr, 0, i, charset);
        return result;
    }
}
