/*
 * Reads and writes typed field values directly inside memory-mapped record buffers. In each
 * record, one status byte (SIZE_STATE) comes before the struct, so a field's bytes start at its
 * offset plus one. Reads choose a decoder by the field's value type. Byte fields that have a range
 * string of "code=label" pairs separated by commas can turn a code into its label when read, and
 * putValue turns a label back into its code. An unknown type is logged as NoFieldDefinedException;
 * a read then returns null and a write stores nothing.
 */
package lanvorio.net.oo.im;

import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;

import lanvorio.net.common.OPLogger;
import lanvorio.net.exception.business.NoFieldDefinedException;
import lanvorio.net.oo.OPField;
import lanvorio.net.scheme.OPSchemeField;
import lanvorio.net.utils.OPObjectUtils;
import lanvorio.net.utils.ReaderUtils;
import lanvorio.net.utils.UUtils;

public class OPObjectUtilsMM extends OPObjectUtils {
	public static final int SIZE_BYTE = 1;
	public static final int SIZE_FLOAT = 4;
	public static final int SIZE_SHORT = 2;
	public static final int SIZE_STATE = 1;
	public static final int SIZE_INTEGER = 4;

	/**
	 * Values of the status byte at the start of each record: 0 marks a live record and 1 a deleted
	 * one.
	 */
	public static final byte STAT_DELETE = 1;
	public static final byte STAT_NORMAL = 0;

	private static Object getValue(OPSchemeField field, MappedByteBuffer buffer,
			String charset, boolean isRange) {
		int type = field.getValueType();
		Object value = null;
		// Example: a field at offset 8 is read from buffer position 9, because position 0 of the
		// record holds its status byte.
		buffer.position(field.getOffset() + SIZE_STATE);
		switch (type) {
		case OPField.VALUE_TYPE_BYTE:
			byte[] bs = new byte[SIZE_BYTE];
			buffer.get(bs);
			int data = ReaderUtils.getByte(bs, 0);
			// With range "0=off,1=on" a stored byte 1 returns "on". A code with no entry, or an
			// empty range, returns the plain Integer.
			if (isRange) {
				String range = field.getValueRange();
				if (!UUtils.isEmpty(range)) {
					String[] vs1 = range.split(",");
					for (int i = 0; i < vs1.length; i++) {
						String[] vs2 = vs1[i].split("=");
						if (vs2[0].equals(String.valueOf(data))) {
							return vs2[1];
						}
					}
				}
			}
			return new Integer(data);
		case OPField.VALUE_TYPE_SHORT:
			byte[] shortBytes = new byte[SIZE_SHORT];
			buffer.get(shortBytes);
			return new Integer(ReaderUtils.getShort(shortBytes, 0));
		case OPField.VALUE_TYPE_INT:
			byte[] intBytes = new byte[SIZE_INTEGER];
			buffer.get(intBytes);
			return new Integer(ReaderUtils.getLong(intBytes, 0));
		case OPField.VALUE_TYPE_FLOAT:
			byte[] floatBytes = new byte[SIZE_FLOAT];
			buffer.get(floatBytes);
			return new Float(ReaderUtils.getFloat(floatBytes, 0));
		case OPField.VALUE_TYPE_CHAR:
			byte[] charBytes = new byte[field.getLength()];
			buffer.get(charBytes);
			// Char fields are decoded over their full fixed length with the charset the caller
			// gives.
			return ReaderUtils.getString(charBytes, 0, charBytes.length, charset);
		case OPField.VALUE_TYPE_TIME:
			byte[] timeBytes = new byte[SIZE_INTEGER];
			buffer.get(timeBytes);
			return new Integer(ReaderUtils.getLong(timeBytes, 0));
		case OPField.VALUE_TYPE_BINARY:
			byte[] binaryBytes = new byte[field.getLength()];
			buffer.get(binaryBytes);
			// Binary fields come back as a hex string made by octet2hex, not as raw bytes.
			return octet2hex(binaryBytes, 0, binaryBytes.length);
		default:
			{
				OPLogger.error(new NoFieldDefinedException(field.getName(),
						type));
				value = null;
			}
		}
		return value;
	}

	public static Object getValue(OPSchemeField field, MappedByteBuffer buffer,
			String charset) {
		return getValue(field, buffer, charset, false);
	}

	public static Object getRangeValue(OPSchemeField field,
			MappedByteBuffer buffer, String charset) {
		return getValue(field, buffer, charset, true);
	}

	/**
	 * Reverses getRangeValue. A value equal to a range label stores that label's code; anything
	 * else must parse as a byte. Type 10 copies the given bytes into the field.
	 */
	public static void putValue(OPSchemeField field, MappedByteBuffer buffer,
			Object value) {
		// Same offset rule as reading: the status byte comes first, so writing starts one byte
		// after the field offset.
		int offset = field.getOffset() + SIZE_STATE;
		int len = field.getLength();

		int type = field.getValueType();
		switch (type) {
		case OPField.VALUE_TYPE_BYTE:
			String range = field.getValueRange();
			if (!UUtils.isEmpty(range)) {
				String[] vs1 = range.split(",");
				for (int i = 0; i < vs1.length; i++) {
					String[] vs2 = vs1[i].split("=");
					// The value's toString is compared with each label. Example: with
					// "0=off,1=on", "on" stores byte 1. A value that matches no label, such as
					// "1", is parsed as a byte instead, and a value that does not parse throws
					// NumberFormatException.
					if (vs2[1].equals(value.toString())) {
						buffer.position(offset);
						buffer.put(Byte.parseByte(vs2[0]));
						return;
					}
				}
			}

			buffer.position(offset);
			buffer.put(Byte.parseByte(value.toString()));
			break;
		case OPField.VALUE_TYPE_SHORT:
			// The absolute put calls write at the given index and leave the buffer's position
			// unchanged.
			buffer.putShort(offset, Short.parseShort(value.toString()));
			break;
		case OPField.VALUE_TYPE_INT:
			// The value is parsed as a double and then truncated, so "3.9" stores 3.
			buffer.putInt(offset, Double.valueOf(value.toString()).intValue());
			break;
		case OPField.VALUE_TYPE_FLOAT:
			buffer.putFloat(offset, Float.parseFloat(value.toString()));
			break;
		case OPField.VALUE_TYPE_CHAR:
			String s = (String) value;
			// The encoded string is copied into a zero-filled array of the field length, so
			// shorter text is padded with zero bytes. Text that encodes to more than len bytes
			// makes arraycopy throw.
			byte[] bs = new byte[len];
			byte[] b = null;
			try {
				b = s.getBytes("GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			System.arraycopy(b, 0, bs, 0, b.length);
			buffer.position(offset);
			buffer.put(bs);
			break;
		case OPField.VALUE_TYPE_TIME:
			long l = Long.valueOf(value.toString());
			// Only the low 32 bits of the parsed long are stored.
			buffer.putInt(offset, (int) l);

			break;
		case OPField.VALUE_TYPE_BINARY:
			buffer.position(offset);
			// The value must be a byte array of at least len bytes; exactly len bytes are written.
			buffer.put((byte[]) value, 0, len);
			break;
		default:
			OPLogger.error(new NoFieldDefinedException(field.getName(), type));
		}
	}
}
