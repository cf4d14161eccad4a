/*
 * Keeps a point in a memory-mapped region laid out as a state area, then the record bytes, then a
 * fixed SIZE_EX-byte slot for the calculation expression. Field access mirrors DBNodeImplMM
 * through fieldTemp and OPObjectUtilsMM. The expression accessors replace DBPointImpl's in-memory
 * field with reads and writes of that slot.
 */
package lanvorio.net.oo.im;

import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;

import lanvorio.net.common.OPLogger;
import lanvorio.net.exception.business.NoFieldException;
import lanvorio.net.scheme.OPSchemeField;

public class DBPointImplMM extends DBPointImpl {

	/**
	 * Fixed byte length of the expression slot; the mapped region must reach this far past the
	 * record, or the slot's get and put throw buffer underflow or overflow.
	 */
	public static int SIZE_EX = 1024;

	MappedByteBuffer mbb;

	@Override
	public Object getValue(String fieldName) {
		OPSchemeField field = fieldTemp.get(fieldName);
		if (field == null) {
			OPLogger.error(new NoFieldException((String) getFieldValue("PN"), fieldName));
			return null;
		}
		Object value = OPObjectUtilsMM.getValue(field, mbb, charsetName);
		return value;
	}

	@Override
	public void putValue(String fieldName, Object value) {
		OPSchemeField field = fieldTemp.get(fieldName);
		if (field == null) {
			OPLogger.error(new NoFieldException((String) getFieldValue("PN"), fieldName));
			return;
		}
		OPObjectUtilsMM.putValue(field, mbb, value);
	}

	public MappedByteBuffer getMappedByteBuffer() {
		return mbb;
	}

	public void setMappedByteBuffer(MappedByteBuffer mbb) {
		this.mbb = mbb;
	}

	/**
	 * 映射记录的第一个字节为删除标志。
	 */
	public boolean isDeleted() {
		return mbb.get(0) == OPObjectUtilsMM.STAT_DELETE;
	}

	public void setDeleted(boolean deleted) {
		if (deleted) {
			mbb.put(0, OPObjectUtilsMM.STAT_DELETE);
		} else {
			mbb.put(0, OPObjectUtilsMM.STAT_NORMAL);
		}
	}

	@Override
	public byte[] getBytes() {
		byte[] bytes = new byte[getFieldTemp().getTotalLength()];
		mbb.position(OPObjectUtilsMM.SIZE_STATE);
		mbb.get(bytes);
		return bytes;
	}

	@Override
	public void setBytes(byte[] bytes) {
		mbb.position(OPObjectUtilsMM.SIZE_STATE);
		mbb.put(bytes);
	}

	@Override
	public String getExpression() {

		String charset = getMetadata().getCharSet();
		// The slot starts right after the state area and the record, at SIZE_STATE plus the
		// metadata total length.
		int pos = getMetadata().getTotalLength() + OPObjectUtilsMM.SIZE_STATE;
		mbb.position(pos);
		byte[] buffer = new byte[SIZE_EX];
		mbb.get(buffer);

		String result = "";
		try {
			result = new String(buffer, charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Trimming strips the zero padding left by setExpression as well as surrounding spaces.
		return result.trim();

	}

	@Override
	public void setExpression(String ex) {

		String charset = getMetadata().getCharSet();
		try {

			byte[] bytes = ex.trim().getBytes(charset);
			// The whole slot is rewritten on each call: text longer than SIZE_EX bytes is cut to
			// that length, and shorter text is zero-padded, which also clears any older, longer
			// expression.
			byte[] buffer = new byte[SIZE_EX];

			int len = bytes.length;
			if (len > SIZE_EX) {
				len = SIZE_EX;
			}

			System.arraycopy(bytes, 0, buffer, 0, len);
			int pos = getMetadata().getTotalLength() + OPObjectUtilsMM.SIZE_STATE;
			mbb.position(pos);
			mbb.put(buffer);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
