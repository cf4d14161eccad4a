/*
 * Converts typed field values to and from fixed-layout byte records, using each OPSchemeField's
 * type code, offset and length to locate the value; numbers are big-endian. getValue and
 * getRangeValue read one field, and the latter also maps a byte to a label through the field's
 * value range. putValue reverses both steps. login performs the handshake before the framed
 * protocol: it reads a 100-byte greeting holding a salt, answers with the user name and a password
 * scramble, and returns an int and an IPv4 address taken from the server's 16-byte reply.
 */
package lanvorio.net.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;

import lanvorio.net.common.LoginResutl;
import lanvorio.net.common.OPLogger;
import lanvorio.net.exception.business.NoFieldDefinedException;
import lanvorio.net.exception.io.UsersException;
import lanvorio.net.scheme.OPSchemeField;

public class OPObjectUtils
{

    public static final int FIELD_TYPE_BYTE = 1;

    public static final int FIELD_TYPE_SHORT = 2;

    public static final int FIELD_TYPE_LONG = 3;

    public static final int FIELD_TYPE_FLOAT = 4;

    public static final int FIELD_TYPE_CHAR = 5;

    public static final int FIELD_TYPE_DOUBLE = 7;

    public static final int FIELD_TYPE_TIME = 9;

    public static final int FIELD_TYPE_BINARY = 10;

    /**
     * Upper-case hex digits, indexed by a nibble value from 0 to 15.
     */
    protected static final byte[] _dig_vec_upper = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * A value range looks like "1=A,2=B": comma-separated pairs of a stored byte value and its
     * label.
     */
    protected static final String RANGE_SPLIT_CHAR = ",";

    protected static final String RANGE_SPLIT_CHAR_EQUAL = "=";

    /**
     * Returns null after logging when the type code is unknown.
     */
    private static Object getValue(OPSchemeField field, byte[] obj, String encoding, boolean mapRange)
    {
        Object result = null;
        final int key_type = field.getValueType();
        final int pos = field.getOffset();
        switch (key_type)
        {
        case FIELD_TYPE_BYTE:
            // The byte is read unsigned, so a stored 0xFF yields 255.
            final int ib = ReaderUtils.getByte(obj, pos);
            result = new Integer(ib);

            if (mapRange)
            {
                final String valueRange = field.getValueRange();
                if (!UUtils.isEmpty(valueRange))
                {
                    String sresult = null;
                    final String[] vrs = valueRange.split(RANGE_SPLIT_CHAR); // "1=2,2=2,3=3"
                    for (int index = 0; index < vrs.length; index++)
                    {
                        // With range "1=A,2=B" and a stored byte 2, the pair "2=B" matches and the
                        // result becomes the String "B"; when no pair matches, the Integer is
                        // kept.
                        final String[] vs = vrs[index].split(RANGE_SPLIT_CHAR_EQUAL);// 1=2
                                                                                     // or
                                                                                     // 2=3
                        if (vs[0].equals(String.valueOf(ib)))
                        {
                            sresult = vs[1]; // e.g. 3
                            break;
                        }// end if //
                    }// end for //
                    if (sresult != null)
                        result = sresult;
                }// end if //
            }// end if //

            break;
        case FIELD_TYPE_SHORT:
            final int is = ReaderUtils.getShort(obj, pos);
            result = new Integer(is);
            break;
        case FIELD_TYPE_LONG:
            // A LONG field is a 4-byte big-endian Java int, not a Java long.
            final int il = ReaderUtils.getLong(obj, pos);
            result = new Integer(il);
            break;
        case FIELD_TYPE_FLOAT:
            final float ft = ReaderUtils.getFloat(obj, pos);
            result = new Float(ft);
            break;
        case FIELD_TYPE_CHAR:
            // The text ends at the first NUL byte or at the field length, whichever comes first.
            String chars = ReaderUtils.getString(obj, pos, field.getLength(), encoding);
            result = chars;
            break;
        case FIELD_TYPE_DOUBLE:
            final double dbi = ReaderUtils.getDouble(obj, pos);
            result = new Double(dbi);
            break;
        case FIELD_TYPE_TIME:// same as FIELD_TYPE_LONG
            final int tf = ReaderUtils.getLong(obj, pos);
            result = new Integer(tf);
            break;
        case FIELD_TYPE_BINARY:
            // Binary fields come back as upper-case hex text bytes, twice the field length; bytes
            // 0x1F 0xA0 give the bytes of "1FA0".
            final byte[] bs = OPObjectUtils.octet2hex(obj, pos, field.getLength());
            result = bs;
            break;
        default:
            OPLogger.error(new NoFieldDefinedException(field.getName(), key_type));
        }// end swcitch
        return result;
    }

    public static Object getValue(OPSchemeField field, byte[] obj, String encoding)
    {
        return getValue(field, obj, encoding, false);
    }

    public static Object getRangeValue(OPSchemeField field, byte[] obj, String encoding)
    {
        return getValue(field, obj, encoding, true);
    }

    /**
     * Numeric types are parsed from value.toString(), so a String or any Number works, and
     * non-numeric text throws NumberFormatException.
     */
    public static void putValue(OPSchemeField field, byte[] obj, Object value)
    {
        final int pos = field.getOffset();
        final int len = field.getLength();
        final int key_type = field.getValueType();
        switch (key_type)
        {
        case FIELD_TYPE_BYTE:
            // check valueRange
            final String valueRange = field.getValueRange();
            if (!UUtils.isEmpty(valueRange))
            {
                final String[] vrs = valueRange.split(RANGE_SPLIT_CHAR);
                for (int index = 0; index < vrs.length; index++)
                {
                    final String[] vs = vrs[index].split(RANGE_SPLIT_CHAR_EQUAL);
                    // This is the reverse lookup: the label is matched against the right side of
                    // each pair and the left side is stored, so with range "1=A,2=B" the value "B"
                    // stores byte 2.
                    if (vs[1].equals(value.toString()))
                    {
                        put(obj, pos, Byte.parseByte(vs[0]));
                        return;
                    }
                }// end for //
            }// end if //
            // When no label matches, the value is parsed as a number and narrowed, so "300" stores
            // (byte)300, which is 44.
            put(obj, pos, (byte) Double.parseDouble(value.toString()));
            break;
        case FIELD_TYPE_SHORT:
            put(obj, pos, (short) Double.parseDouble(value.toString()));
            break;
        case FIELD_TYPE_LONG:
            // The text is parsed as a double and truncated, so "12.9" stores 12.
            final double dint = Double.valueOf(value.toString());
            put(obj, pos, ((int) dint));
            break;
        case FIELD_TYPE_FLOAT:
            put(obj, pos, Float.parseFloat(value.toString()));
            break;
        case FIELD_TYPE_CHAR:
            // The field is zeroed first, so a shorter string leaves NUL padding, which getString
            // treats as the end of the text.
            for (int i = pos; i < (pos + len); i++)
            {
                obj[i] = 0;
            }
            put(obj, pos, len, (String) value);
            break;
        case FIELD_TYPE_DOUBLE:
            final double dbin = Double.parseDouble(value.toString());
            put(obj, pos, dbin);

            Object t = getValue(field, obj, "GB2312");
            System.out.println(t);
            break;
        case FIELD_TYPE_TIME:// same as FIELD_TYPE_LONG
            // The value must be integral text, because Long.valueOf rejects fractions, and only
            // its low 32 bits are stored.
            long tlong = Long.valueOf(value.toString());
            put(obj, pos, (int) tlong);
            break;
        case FIELD_TYPE_BINARY:
            // Copies exactly len raw bytes, so the value must hold at least len bytes; unlike
            // getValue, which returns hex text, this takes raw bytes.
            System.arraycopy((byte[]) value, 0, obj, pos, len);
            break;
        default:
            OPLogger.error(new NoFieldDefinedException(field.getName(), key_type));
        }// end swcitch
    }

    /**
     * The high nibble comes first, so byte 0x3C becomes the digits '3' and 'C'.
     */
    public static byte[] octet2hex(final byte[] value_read, final int offset, final int len)
    {
        byte[] by = new byte[len * 2];
        int byi = 0;
        for (int i = offset; i < offset + len; i++)
        {
            by[byi++] = _dig_vec_upper[(value_read[i] & 0xf0) >>> 4];
            by[byi++] = _dig_vec_upper[(value_read[i] & 0x0f) >>> 0];
        }
        return by;
    }

    public static void put(final byte[] buffer, final int offset, final byte c)
    {
        buffer[offset] = c;
    }

    public static void put(final byte[] buffer, final int offset, final short c)
    {
        // ByteBuffer is big-endian by default, which matches the ReaderUtils getters.
        ByteBuffer.wrap(buffer, offset, 2).putShort(c);
    }

    public static void put(final byte[] buffer, final int offset, final int c)
    {
        ByteBuffer.wrap(buffer, offset, 4).putInt(c);
    }

    public static void put(final byte[] buffer, final int offset, final float c)
    {
        ByteBuffer.wrap(buffer, offset, 4).putFloat(c);
    }

    public static void put(final byte[] buffer, final int offset, final double c)
    {
        ByteBuffer.wrap(buffer, offset, 8).putDouble(c);
    }

    /**
     * Returns without writing when offset is past the end of the buffer.
     */
    public static void put(final byte[] buffer, int offset, int capacity, String value)
    {
        if (offset >= buffer.length)
            return;

        byte[] src = null;
        try
        {
            src = value.getBytes("GB2312");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        final int length = capacity;
        // Copies at most capacity bytes of the GB2312 encoding and never writes past the buffer;
        // positions beyond the encoded length keep their old bytes, which is why putValue zeroes
        // the field first.
        for (int i = 0; i < length; i++)
        {
            // maximum is buffer's max length //
            if (((offset + i) < buffer.length) && (i < src.length))
            {
                buffer[offset + i] = src[i];
            }
            else if ((offset + i) == buffer.length)
            {
                break;
            }
        }
    }

    public static LoginResutl login(DataInputStream in, DataOutputStream out, String userName, String password)
            throws IOException, UsersException
    {
        // The greeting and the answer are both 100 bytes, and the salt is the 20 bytes at offset
        // 64 of the greeting.
        final int PASSWORD_LOCAL_LENGTH = 100;
        final int PASSWORD_SALT_PASSWORD_OFFEST = 64;
        final int PASSWORD_SALT_PASSWORD_LENGTH = 20;
        byte[] buffer = new byte[PASSWORD_LOCAL_LENGTH];

        int scramble_length = 0;
        byte[] scramble_buffer = null;

        // read salt password
        if (in.read(buffer) != PASSWORD_LOCAL_LENGTH)
        {
            // A greeting read that does not return 100 bytes ends the login with a -1 result.
            return new LoginResutl(-1);
        }

        // The salt bytes are turned into a String with the platform default charset.
        final String salt = new String(buffer, PASSWORD_SALT_PASSWORD_OFFEST, PASSWORD_SALT_PASSWORD_LENGTH);

        if (userName == null)
        {
            userName = "guest";
        }

        // A null or empty password sends a scramble length of 0 and no scramble bytes.
        if (password != null && password.length() != 0)
        {
            try
            {
                scramble_buffer = OPSecurityUtils.scramble(password, salt);
                scramble_length = scramble_buffer.length;
            }
            catch (NoSuchAlgorithmException ex)
            {
                return new LoginResutl(-1);
            }
        }

        // Answer layout: offset 40 holds the current thread's hash code, 44 holds up to 16 name
        // bytes, 60 a short scramble length, and 62 the 20-byte SHA-1 scramble, which ends at 82.
        buffer = new byte[PASSWORD_LOCAL_LENGTH];
        UUtils.put(buffer, 40, Thread.currentThread().hashCode());

        // write user name.
        byte[] ui = userName.getBytes();
        // Names longer than 16 bytes are cut to 16.
        System.arraycopy(ui, 0, buffer, 44, ui.length > 16 ? 16 : ui.length);

        UUtils.put(buffer, 60, (short) scramble_length);
        if (scramble_length > 0)
        {
            System.arraycopy(scramble_buffer, 0, buffer, 62, scramble_length);
        }
        out.write(buffer);
        out.flush();

        int read = -1;
        try
        {
            read = in.read(buffer);
        }
        catch (IOException ex)
        {
            // A failure to read the reply is reported as a UsersException naming the user.
            throw new UsersException("User:" + userName + " can't be connected.");
        }

        // The reply must be exactly 16 bytes: bytes 4 to 7 form an IPv4 address and bytes 8 to 11
        // a big-endian int.
        if (read != 16)
        {
            return new LoginResutl(-1);
        }

        byte[] addr = new byte[4];
        addr[0] = buffer[4];
        addr[1] = buffer[5];
        addr[2] = buffer[6];
        addr[3] = buffer[7];
        String a = InetAddress.getByAddress(addr).getHostAddress();
        int p = signedLong(buffer, 8);
        return new LoginResutl(p, a);
    }

    public static int signedLong(byte[] b, int from)
    {
        // Reads a big-endian int whose top byte is left unmasked and carries the sign, so FF FF FF
        // FE gives -2.
        return ((b[from + 3] & 0xff) + ((b[from + 2] & 0xff) << 8) + ((b[from + 1] & 0xff) << 16) + (b[from] << 24));
    }

}
