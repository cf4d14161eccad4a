package lanvorio.net.oo.im;

import java.util.Date;

import lanvorio.net.oo.OPBlock;
import lanvorio.net.oo.OPMetadata;

/**
 * The OPBlock part of a user or a group: its field values are the wrapped object's own properties
 * by code; it has no record, metadata or dates, and its fields are not written through putValue.
 */
abstract class SecurityBlockImpl implements OPBlock {

	public OPMetadata getMetadata() {
		return null;
	}

	public byte[] getBytes() {
		return null;
	}

	public void putValue(String fieldCode, Object value) {
		throw new UnsupportedOperationException("field " + fieldCode + " is read-only");
	}

	public String getValueString(String fieldCode) {
		Object value = getValue(fieldCode);
		return value == null ? null : value.toString();
	}

	public Double getValueDouble(String fieldCode) {
		Object value = getValue(fieldCode);
		return value instanceof Number ? ((Number) value).doubleValue() : null;
	}

	public Integer getValueInt(String fieldCode) {
		Object value = getValue(fieldCode);
		return value instanceof Number ? ((Number) value).intValue() : null;
	}

	public Date getValueDate(String fieldCode) {
		return null;
	}

	public Byte getValueByte(String fieldCode) {
		return null;
	}

	public byte[] getValueBytes(String fieldCode) {
		return null;
	}
}
