/*
 * Part of the server stand-in (see StandInServer): the record templates it serves in its metadata
 * reply, and reading and writing fields in the records laid out by them.
 */
package standin;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

final class Templates {
	static final String ENCODING = "GB2312";
	static final Charset CHARSET = Charset.forName(ENCODING);

	static final int DATABASE = 0, NODE = 16, AX = 32, DX = 33, I2 = 34, I4 = 35, R8 = 36;
	static final int BYTE = 1, SHORT = 2, INT = 3, FLOAT = 4, CHAR = 5, TIME = 9, BINARY = 10;

	static final class Field {
		final String name;
		final int style, type, offset, length;
		final String defaultValue, range;

		Field(String name, int style, int type, int offset, int length, String defaultValue, String range) {
			this.name = name;
			this.style = style;
			this.type = type;
			this.offset = offset;
			this.length = length;
			this.defaultValue = defaultValue;
			this.range = range;
		}
	}

	static final class Template {
		final int id;
		final String name;
		final Map<String, Field> fields = new LinkedHashMap<String, Field>();
		int staticLength, dynamicLength;
		boolean hasEx;

		Template(int id, String name) {
			this.id = id;
			this.name = name;
		}

		/** Appends a static field after the last one; a name of null leaves a gap. */
		Template add(String fieldName, int type, int length, String defaultValue, String range) {
			if (fieldName != null)
				fields.put(fieldName, new Field(fieldName, 1, type, staticLength, length, defaultValue, range));
			staticLength += length;
			return this;
		}

		Template add(String fieldName, int type, int length) {
			return add(fieldName, type, length, "", "");
		}

		Template addDynamic(String fieldName, int type, int length) {
			fields.put(fieldName, new Field(fieldName, 0, type, dynamicLength, length, "", ""));
			dynamicLength += length;
			return this;
		}

		Field field(String fieldName) {
			return fields.get(fieldName);
		}
	}

	static final Map<Integer, Template> ALL = new LinkedHashMap<Integer, Template>();

	static {
		ALL.put(DATABASE, new Template(DATABASE, "DATABASE").add("ID", INT, 4).add("PN", CHAR, 32).add("ED", CHAR, 64));
		ALL.put(NODE, new Template(NODE, "NODE").add("ID", INT, 4).add("PN", CHAR, 32).add("ED", CHAR, 64)
				.add("ND", INT, 4).add("LC", BYTE, 1));
		String[] types = { "AX", "DX", "I2", "I4", "R8" };
		int[] valueTypes = { FLOAT, BYTE, SHORT, INT, FLOAT };
		int[] valueLengths = { 4, 1, 2, 4, 4 };
		for (int i = 0; i < types.length; i++) {
			Template t = new Template(AX + i, types[i]).add("ID", INT, 4).add("ND", INT, 4).add(null, BYTE, 1)
					.add("RT", BYTE, 1, "", "0=AX,1=DX,2=I2,3=I4,4=R8");
			for (String c : new String[] { "PN:32", "ED:64", "AN:32", "EU:16", "KR:16", "RS:16", "ST:16" })
				t.add(c.substring(0, 2), CHAR, Integer.parseInt(c.substring(3)));
			t.add("PT", BYTE, 1, "", "0=DES,1=CALC").add("AR", BYTE, 1, "1", "0=NO,1=YES")
					.add("KZ", BYTE, 1, "", "0=DEADBAND,1=LINEAR,2=NONE").add("DT", BYTE, 1, "", "0=PCT,1=ENG")
					.add("LC", BYTE, 1).add("AP", BYTE, 1).add("KT", BYTE, 1).add("FQ", SHORT, 2, "1", "")
					.add("BP", SHORT, 2).add("CP", SHORT, 2).add("FM", SHORT, 2).add("HW", INT, 4).add("FL", INT, 4)
					.add("BV", FLOAT, 4).add("TV", FLOAT, 4, "100", "");
			for (String c : new String[] { "DB", "IV", "HL", "LL", "ZH", "ZL" })
				t.add(c, FLOAT, 4);
			t.add("CT", TIME, 4).add("SG", BINARY, 4);
			// EX takes no room: it marks the trailing UTF (the calculation expression) of the record
			t.fields.put("EX", new Field("EX", 1, CHAR, 0, 0, "", ""));
			t.hasEx = true;
			t.addDynamic("TM", INT, 4).addDynamic("AS", SHORT, 2).addDynamic("AV", valueTypes[i], valueLengths[i]);
			ALL.put(t.id, t);
		}
	}

	static Template get(int id) {
		return ALL.get(id);
	}

	static boolean isPoint(int templateId) {
		return templateId >= AX && templateId <= R8;
	}

	/** Metadata reply body: each template's id, name and fields in the form OPSchemeField.read reads. */
	static void writeTemplates(DataOutputStream out) throws IOException {
		out.writeInt(ALL.size());
		for (Template t : ALL.values()) {
			out.writeInt(t.id);
			out.writeUTF(t.name);
			out.writeInt(t.fields.size());
			for (Field f : t.fields.values()) {
				writeString(out, f.name);
				writeString(out, f.name + " of " + t.name);
				out.writeByte(f.style);
				out.writeByte(f.type);
				out.writeInt(f.offset);
				out.writeInt(f.length);
				out.writeByte(f.name.equals("ID") || f.name.equals("PN") ? 1 : 0);
				out.writeByte(f.name.equals("ID") ? 0 : 1);
				writeString(out, f.defaultValue);
				writeString(out, f.range);
			}
		}
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		byte[] b = s.getBytes(CHARSET);
		out.writeShort(b.length);
		out.write(b);
	}

	/** A numeric field as a double: byte, short, int, time or float. */
	static double number(byte[] record, Field f) {
		ByteBuffer b = ByteBuffer.wrap(record);
		switch (f.type) {
		case BYTE:
			return record[f.offset] & 0xff;
		case SHORT:
			return b.getShort(f.offset);
		case FLOAT:
			return b.getFloat(f.offset);
		default:
			return b.getInt(f.offset);
		}
	}

	static void putNumber(byte[] record, Field f, double v) {
		ByteBuffer b = ByteBuffer.wrap(record);
		switch (f.type) {
		case BYTE:
			record[f.offset] = (byte) v;
			break;
		case SHORT:
			b.putShort(f.offset, (short) v);
			break;
		case FLOAT:
			b.putFloat(f.offset, (float) v);
			break;
		default:
			b.putInt(f.offset, (int) v);
		}
	}

	static String text(byte[] record, Field f) {
		int n = 0;
		while (n < f.length && record[f.offset + n] != 0)
			n++;
		return new String(record, f.offset, n, CHARSET);
	}
}
