/*
 * Holds one dynamic value record whose layout comes from the metadata's dynamic template. It reads
 * typed values from that record: AV as a double, TM as epoch milliseconds, and AS as a status word
 * whose bits give timeout and quality. read must run before any accessor, because it sets the
 * template, the charset and the bytes.
 */
package lanvorio.net.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import lanvorio.net.exception.business.NoFieldException;
import lanvorio.net.exception.io.NetIORuleException;
import lanvorio.net.scheme.OPDataBaseMetaData;
import lanvorio.net.scheme.OPSchemeField;
import lanvorio.net.utils.OPObjectUtils;

public abstract class DynamicData extends Block {

	protected static final String AV = "AV";

	protected static final String TM = "TM";

	protected static final String AS = "AS";

	public static final int QUALITY_GOOD=0;
	
	public static final int QUALITY_NORMAL=1;
	
	public static final int QUALITY_WEAK=2;
	
	public static final int QUALITY_BAD=3;
	
	public Object getValue(String fieldName) {
		OPSchemeField field = fieldTemp.get(fieldName);
		// A missing field is logged with an empty point name rather than one looked up from PN.
		if (field == null) {
			OPLogger.error(new NoFieldException("", fieldName));
			return null;
		}

		return OPObjectUtils.getValue(field, bytes, charsetName);
	}

	public void read(DataInputStream in, OPDataBaseMetaData metaData,
			int templateID) throws IOException {
		this.templateID = templateID;
		this.charsetName = metaData.getEncoding();
		this.fieldTemp = metaData.getDynamic(new Integer(this.templateID));

		if (fieldTemp == null) {
			throw new NetIORuleException("templateID:" + this.templateID
					+ ", is wrong.");
		}

		// Exactly the template's total length is read, so later reads on the stream rely on that
		// length matching the record.
		int size = this.fieldTemp.getTotalLength();
		bytes = new byte[size];
		in.readFully(bytes, 0, size);
	}

	public void write(DataOutputStream out) throws java.io.IOException {
		out.write(bytes);
	}

	public double getAV() {
		try {
			return ((Number) getValue(AV)).doubleValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Double.NaN;
	}

	public long getTime() {
		try {
			// TM holds seconds, so 1000 becomes 1,000,000 ms; 0 is returned when the read fails.
			return ((Number) getValue(TM)).longValue() * 1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public boolean isOn(int i) {
		try {

			// Tests bit i of AS taken as a short. Shifting sign-extends, yet masking with 1 still
			// reads bit 15 correctly.
			return (((((Number) getValue(AS)).shortValue()) >> i) & 1) == 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	public boolean isTimeOut() {
		return isOn(15);
	}
	public int getQuality() {
		boolean bit8 = isOn(8);
		boolean bit9 = isOn(9);
		// Bits 9 and 8 form a pair: 11 means bad, 10 weak, 01 normal and 00 good. For example, AS
		// 0x0300 gives QUALITY_BAD.
		if (bit9) {
			if (bit8)
				return QUALITY_BAD;
			else
				return QUALITY_WEAK;
		}
		if (bit8)
			return QUALITY_NORMAL;
		else
			return QUALITY_GOOD;
	}

	public short getAS() {
		// This getter has no catch, so a missing or null AS throws an exception here and in
		// toString.
		return ((Number) getValue(AS)).shortValue();
	}

	public String toString() {
		return "DynamicData: time:" + getTime() + ",AV:" + getAV() + ",AS:"
				+ getAS();
	}
}
