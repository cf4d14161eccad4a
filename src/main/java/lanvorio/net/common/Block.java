/*
 * Wraps a record's raw bytes with the field template that says where each named field sits, so
 * OPObjectUtils decodes and encodes values in place using charsetName. The charset is GB2312
 * unless a subclass sets another. Subclasses fill bytes, templateID and fieldTemp, and every
 * accessor here assumes fieldTemp is already set.
 */
package lanvorio.net.common;

import lanvorio.net.exception.business.NoFieldException;
import lanvorio.net.scheme.OPSchemeField;
import lanvorio.net.scheme.OPSchemeNodeTemplate;
import lanvorio.net.utils.OPObjectUtils;
import lanvorio.net.utils.OPProtocolUtils;

public abstract class Block implements IBlock {
	protected OPSchemeNodeTemplate fieldTemp;

	protected byte[] bytes;

	protected int templateID;

	protected String charsetName = "GB2312";

	protected static final String PN = "PN";

	protected static final String ID = "ID";

	protected static final String ND = "ND";

	/**
	 * Works as getValue does, except that any exception is printed and turned into null.
	 */
	protected Object getFieldValue(String fieldName) {
		try {
			return getValue(fieldName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Object getValue(String fieldName) {
		OPSchemeField field = fieldTemp.get(fieldName);
		if (field == null) {
			// A missing field is logged with the point name from PN, and null is returned instead
			// of throwing. A template without PN logs no name.
			OPLogger.error(new NoFieldException(fieldTemp.get(PN) == null ? null : (String) getFieldValue(PN), fieldName));
			return null;
		}

		return OPObjectUtils.getValue(field, bytes, charsetName);
	}

	public Object getRangeValue(String fieldName){
		OPSchemeField field = fieldTemp.get(fieldName);
		if (field == null) {
			// If the template has no PN field either, the PN lookup logs its own missing-field
			// error before this one.
			OPLogger.error(new NoFieldException((String) getFieldValue(PN), fieldName));
			return null;
		}

		return OPObjectUtils.getRangeValue(field, bytes, charsetName);
	}
	
	public void putValue(String fieldName, Object value) {
		OPSchemeField field = fieldTemp.get(fieldName);
		if (field == null) {
			OPLogger.error(new NoFieldException((String) getFieldValue(PN), fieldName));
			// A missing field leaves bytes unchanged.
			return;
		}

		OPObjectUtils.putValue(field, bytes, value);
	}

	public OPSchemeNodeTemplate getFieldTemp() {
		return fieldTemp;
	}

	public byte[] getBytes() {
		// Returns the backing array itself, so changes to it change this block's values.
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public int getTemplateID() {
		return templateID;
	}

	public String getTypeString() {
		return OPProtocolUtils.getTypeNameFromTemplateID(templateID);
	}

	public String getCharsetName() {
		return charsetName;
	}
}
