/*
 * Gives typed access to the fields of a raw record block by reading each field's value type from
 * schema metadata. The metadata is a wrapper around the inherited fieldTemp template. getMetadata
 * builds it lazily, and setMetadata and setFieldTemplate keep the wrapper and the template in
 * step. Each typed getter first looks up the field's value type, then reads the inherited getValue
 * and casts or converts it. getValueString turns the value into display text using the shared
 * formatters from Configurations, and times held as seconds since the epoch are multiplied by 1000
 * to make a Date.
 */
package lanvorio.net.oo.im;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

import lanvorio.net.common.Block;
import lanvorio.net.oo.OPBlock;
import lanvorio.net.oo.OPConnection;
import lanvorio.net.oo.OPField;
import lanvorio.net.oo.OPMetadata;
import lanvorio.net.scheme.OPSchemeField;
import lanvorio.net.scheme.OPSchemeNodeTemplate;

public class OPBlockImpl extends Block implements OPBlock {

	OPServerImpl	server;
	OPMetadata		metadata;

	@Override
	public OPMetadata getMetadata() {
		// The wrapper is built only on first use and only when a template exists; with no template
		// this returns null, and the typed getters below then throw on getField.
		if (metadata == null && fieldTemp != null) {
			OPMetadataImpl metadataImpl = new OPMetadataImpl();
			metadataImpl.setTemplate(fieldTemp);
			metadata = metadataImpl;
		}
		return metadata;
	}

	public void setMetadata(OPMetadata metadata) {
		this.metadata = metadata;
		// The argument must be an OPMetadataImpl, or the cast throws ClassCastException; its
		// template becomes fieldTemp so both views describe the same layout.
		this.fieldTemp = ((OPMetadataImpl) metadata).template;
	}

	public void setFieldTemplate(OPSchemeNodeTemplate t) {
		fieldTemp = t;
		// Always builds a fresh wrapper and replaces any metadata set before, so getMetadata
		// reflects the new template at once.
		OPMetadataImpl metaData = new OPMetadataImpl();
		metaData.setTemplate(fieldTemp);
		metadata = metaData;
	}

	public OPConnection getServer() {
		return server;
	}

	public void setServer(OPServerImpl server) {
		this.server = server;
	}

	@Override
	public String getValueString(String fieldName) {
		String str = "";
		OPMetadata md = getMetadata();
		// Throws NullPointerException when getMetadata returns null.
		int type = md.getField(fieldName).getValueType();

		switch (type) {
		case OPField.VALUE_TYPE_CHAR:
			str = (String) getValue(fieldName);
			break;
		case OPField.VALUE_TYPE_INT: {
			Number i = ((Number) getValue(fieldName)).intValue();
			// INT fields named TM or CT, in any case, hold epoch seconds and are shown with the
			// date-time formatter; for example 90 becomes new Date(90000).
			if (fieldName.equalsIgnoreCase("TM") || fieldName.equalsIgnoreCase("CT")) {
				// Widening to long before multiplying keeps seconds beyond about 2,147,483 from
				// overflowing int.
				Date d = new Date(i.longValue() * 1000);
				DateFormat fmt = Configurations.getInstance().getDateTimeFormater();
				str = fmt.format(d);
			} else {
				str = i.toString();
			}
		}
			break;
		case OPField.VALUE_TYPE_FLOAT: {
			// The number is narrowed to float before formatting, so a double value loses precision
			// first.
			Number f = ((Number) getValue(fieldName)).floatValue();
			NumberFormat fmt = Configurations.getInstance().getDecimalFormater();
			str = fmt.format(f);
		}
			break;
		case OPField.VALUE_TYPE_BYTE:
			// BYTE values are expected boxed as Integer; any other boxed type throws
			// ClassCastException.
			str = ((Integer) getValue(fieldName)).toString();
			break;
		case OPField.VALUE_TYPE_BINARY:
			byte[] bs = (byte[]) getValue(fieldName);
			try {
				// Decodes with the metadata's charset; an unknown charset name prints the trace
				// and leaves str as "".
				str = new String(bs, md.getCharSet());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case OPField.VALUE_TYPE_TIME: {
			Integer i = (Integer) getValue(fieldName);
			Date d = new Date(i.longValue() * 1000);
			// TIME uses the date formatter, unlike the INT TM/CT case, which uses the date-time
			// formatter.
			DateFormat fmt = Configurations.getInstance().getDateFormater();
			str = fmt.format(d);
		}
			break;
		case OPField.VALUE_TYPE_SHORT: {
			// Narrowing keeps the low 16 bits, so 70000 becomes 4464.
			Number i = ((Number) getValue(fieldName)).shortValue();
			str = i.toString();
		}
			break;
		default:
			// Any other type falls back to toString, which throws on a null value.
			str = getValue(fieldName).toString();
			break;
		}
		return str;
	}

	/**
	 * @param fieldName
	 * @return <br>
	 *         byte -> Double.valueOf(getValue(fieldName))<br>
	 *         <p>
	 *         short, int, float -> ((Number)<br>
	 *         getValue(fieldName)).doubleValue()<br>
	 *         <p>
	 *         time -> Double.valueOf(<br>
	 *         ((Integer)getValue(fieldName)).doubleValue())<br>
	 *         <p>
	 *         null for all other types
	 */
	@Override
	public Double getValueDouble(String fieldName) {
		// Any failure, including a bad cast or missing metadata, is rethrown as a RuntimeException
		// that carries only the message, not the cause.
		try {
			OPMetadata metadata = getMetadata();

			int type = metadata.getField(fieldName).getValueType();

			switch (type) {
			case OPField.VALUE_TYPE_BYTE: {
				return Double.valueOf((Integer) getValue(fieldName));
			}
			case OPField.VALUE_TYPE_BINARY: {
				return null;
			}
			case OPField.VALUE_TYPE_SHORT:
				return ((Number) getValue(fieldName)).doubleValue();
			case OPField.VALUE_TYPE_CHAR: {
				return null;
			}
			case OPField.VALUE_TYPE_TIME: {
				return Double.valueOf(((Integer) getValue(fieldName)).doubleValue());
			}
			case OPField.VALUE_TYPE_INT: {
				return ((Number) getValue(fieldName)).doubleValue();
			}
			case OPField.VALUE_TYPE_FLOAT: {
				return ((Number) getValue(fieldName)).doubleValue();
			}
			}
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	@Override
	public Integer getValueInt(String fieldName) {
		try {
			OPMetadata metadata = getMetadata();
			int type = metadata.getField(fieldName).getValueType();
			switch (type) {
			case OPField.VALUE_TYPE_BYTE: {
				// BYTE and TIME values are cast straight to Integer, so they must be stored as
				// Integer.
				return (Integer) getValue(fieldName);
			}
			case OPField.VALUE_TYPE_BINARY: {
				return null;
			}
			case OPField.VALUE_TYPE_SHORT:
				return ((Number) getValue(fieldName)).intValue();
			case OPField.VALUE_TYPE_CHAR: {
				return null;
			}
			case OPField.VALUE_TYPE_TIME: {
				return ((Integer) getValue(fieldName));
			}
			case OPField.VALUE_TYPE_INT: {
				return ((Number) getValue(fieldName)).intValue();
			}
			case OPField.VALUE_TYPE_FLOAT: {
				// intValue truncates toward zero, so 3.9 gives 3 and -3.9 gives -3.
				return ((Number) getValue(fieldName)).intValue();
			}
			}
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	@Override
	public Date getValueDate(String fieldName) {
		try {
			OPMetadata metadata = getMetadata();

			int type = metadata.getField(fieldName).getValueType();

			switch (type) {
			case OPField.VALUE_TYPE_BYTE:
				return null;
			case OPField.VALUE_TYPE_BINARY: {
				return null;
			}
			case OPField.VALUE_TYPE_SHORT:
				return null;
			case OPField.VALUE_TYPE_CHAR: {
				return null;
			}
			case OPField.VALUE_TYPE_TIME:
			// Both TIME and INT fields are read this way, so any INT field, not only TM, yields a
			// Date; a null value throws and is wrapped below.
			case OPField.VALUE_TYPE_INT: {
				// stored as seconds since the epoch
				Integer timeValue = (Integer) getValue(fieldName);
				Date date = new Date(timeValue.longValue() * 1000);
				return date;
			}
			case OPField.VALUE_TYPE_FLOAT:
				return null;
			}
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	@Override
	public Byte getValueByte(String fieldName) {
		try {
			OPMetadata metadata = getMetadata();
			int type = metadata.getField(fieldName).getValueType();
			switch (type) {
			case OPField.VALUE_TYPE_BYTE: {
				// byteValue keeps the low 8 bits, so 200 gives -56.
				Byte b = ((Integer) getValue(fieldName)).byteValue();
				return b;
			}
			case OPField.VALUE_TYPE_BINARY:
			case OPField.VALUE_TYPE_SHORT:
			case OPField.VALUE_TYPE_CHAR:
			case OPField.VALUE_TYPE_TIME:
			case OPField.VALUE_TYPE_INT:
			case OPField.VALUE_TYPE_FLOAT:
				// Only BYTE fields yield a Byte; every other listed type, and any unlisted one,
				// gives null.
				return null;
			}
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	@Override
	public byte[] getValueBytes(String fieldName) {
		// The field must be an OPFieldImpl so that its schema template can supply the offset and
		// length.
		OPSchemeField field = ((OPFieldImpl) getMetadata().getField(fieldName)).getTemplate();
		int offset = field.getOffset();
		int length = field.getLength();
		byte[] dist = new byte[length];
		byte[] src = getBytes();
		// Copies exactly length bytes starting at offset, so offset 4 and length 2 copy src[4] and
		// src[5]; arraycopy throws IndexOutOfBoundsException when offset plus length exceeds the
		// block.
		System.arraycopy(src, offset, dist, 0, length);
		return dist;
	}

	@Override
	public String toString() {
		// Lists every field as name=value followed by a comma; without metadata only the base text
		// and the opening bracket appear.
		String str = super.toString() + "\t[";
		OPMetadata md = getMetadata();
		if (md != null) {
			for (OPField field : md.getFields()) {
				String name = field.getName();
				str += name + "=";
				str += getValueString(name) + ",";
			}
			str += "]";
		}
		return str;
	}
}
