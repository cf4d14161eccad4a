package lanvorio.net.scheme;

import java.io.DataInputStream;
import java.io.IOException;

import lanvorio.net.utils.ReaderUtils;

/**
 * One field of a record template. read takes it from the metadata reply in this order, strings as
 * ReaderUtils.readUTF reads them (unsigned short length, then bytes in the database encoding):
 * name, desc, byte style (1 static, 0 dynamic), byte value type, int offset, int length, byte
 * unique (0/1), byte access (0/1), default value ("" for none), value range ("id=text,...", ""
 * for none).
 */
public class OPSchemeField {
	private String name;
	private String desc;
	private int style;
	private int valueType;
	private int offset;
	private int length;
	private boolean unique;
	private boolean access;
	private String defaultValue = "";
	private String valueRange = "";

	public void read(DataInputStream in, String encoding) throws IOException {
		name = ReaderUtils.readUTF(in, encoding);
		desc = ReaderUtils.readUTF(in, encoding);
		style = in.readByte();
		valueType = in.readByte();
		offset = in.readInt();
		length = in.readInt();
		unique = in.readByte() != 0;
		access = in.readByte() != 0;
		defaultValue = ReaderUtils.readUTF(in, encoding);
		valueRange = ReaderUtils.readUTF(in, encoding);
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public int getStyle() {
		return style;
	}

	public boolean isStatic() {
		return style == 1;
	}

	public int getValueType() {
		return valueType;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public boolean isUnique() {
		return unique;
	}

	public boolean isAccess() {
		return access;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getValueRange() {
		return valueRange;
	}

	public String toString() {
		return name + "(" + desc + ") style:" + style + ",type:" + valueType + ",offset:" + offset + ",length:" + length
				+ ",default:" + defaultValue + ",range:" + valueRange;
	}
}
