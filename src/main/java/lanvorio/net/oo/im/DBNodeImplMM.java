/*
 * Keeps a node's fields in a memory-mapped buffer instead of a heap byte array. The buffer starts
 * with a state area of SIZE_STATE bytes, followed by the record bytes laid out by the field
 * scheme. Field reads and writes resolve the name through fieldTemp and go through
 * OPObjectUtilsMM, and an unknown name is logged and otherwise ignored.
 */
package lanvorio.net.oo.im;

import java.nio.MappedByteBuffer;

import lanvorio.net.common.OPLogger;
import lanvorio.net.exception.business.NoFieldException;
import lanvorio.net.scheme.OPSchemeField;

public class DBNodeImplMM extends DBNodeImpl {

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
		// Moves the shared buffer's position, so other code using this buffer must not rely on
		// that position afterwards.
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

}
