/*
 * Treats a block as one measured point whose time, status and value are held in the fields TM, AS
 * and AV. Dates are stored as whole epoch seconds. getValueString adds display pseudo-fields for
 * the value and status, then defers to the block formatting.
 */
package lanvorio.net.oo.im;

import java.text.DecimalFormat;
import java.util.Date;

import lanvorio.net.oo.OPData;
import lanvorio.net.oo.OPStatus;

public class OPDataImpl extends OPBlockImpl implements OPData {

	public OPDataImpl() {
		super();
	}

	@Override
	public Date getDateTime() {
		return getValueDate("TM");
	}

	@Override
	public OPStatus getStatus() {
		OPStatusImpl s = new OPStatusImpl();
		Number value = getValueInt("AS");
		s.setValue(value.shortValue());
		return s;
	}

	@Override
	public Double getValue() {
		return getValueDouble("AV");
	}

	@Override
	public void setValue(Double value) {
		putValue("AV", value);
	}

	@Override
	public void setDateTime(Date datetime) {
		putValue("TM", datetime);
	}

	@Override
	public void setStatus(OPStatus status) {
		putValue("AS", status.getValue());
	}

	@Override
	public String getValueString(String fieldName) {
		if (fieldName.equalsIgnoreCase("AV")) {
			Double value = getValue();
			DecimalFormat fmt = Configurations.getInstance().getDecimalFormater();
			// A missing value is shown as a formatted zero rather than failing.
			if (value == null) {
				value = 0d;
			}
			return fmt.format(value);
		} else if (fieldName.equalsIgnoreCase("AV_N")) {
			// AV_N shows "n/a" when the status has timed out and otherwise the same text as AV.
			if (getStatus().isTimeout()) {
				return "n/a";
			} else {
				return getValueString("AV");
			}
		} else if (fieldName.equalsIgnoreCase("AS_HEX")) {
			OPStatus status = getStatus();
			// The short widens to int with sign extension, so -1 gives "ffffffff" and the loop
			// keeps the last four digits, giving "FFFFH"; 26 gives "1AH" with no padding.
			String hex = Integer.toHexString(status.getValue().shortValue());
			while (hex.length() > 4) {
				hex = hex.substring(hex.length() - 4);
			}
			return hex.toUpperCase() + "H";
		} else if (fieldName.equalsIgnoreCase("AS_BIN")) {
			OPStatus status = getStatus();
			// Negative values produce 32 digits cut to the last 16, and positive ones are padded
			// to 16, so 5 becomes "0000 0000 0000 0101".
			String bin = Integer.toBinaryString(status.getValue().shortValue());
			while (bin.length() > 16) {
				bin = bin.substring(bin.length() - 16);
			}

			while (bin.length() < 16) {
				bin = "0" + bin;
			}
			bin = bin.substring(0, 4) + " " + bin.substring(4, 8) + " " + bin.substring(8, 12) + " " + bin.substring(12);
			return bin;
		} else if (fieldName.startsWith("STATUS.")) {
			String st = fieldName.substring("STATUS.".length());
			OPStatus opStatus = getStatus();
			if (st.equals("ALARM")) {
				if (opStatus.isAlarm()) {
					return "Yes";
				} else {
					return "No";
				}
			} else if (st.equals("ALMACK")) {
				if (opStatus.isAlarmAck()) {
					return "Yes";
				} else {
					return "No";
				}
			} else if (st.equals("ALMCHK")) {
				if (opStatus.isAlarmCheck()) {
					return "Yes";
				} else {
					return "No";
				}
			} else if (st.equals("QUAL")) {
				return opStatus.getQuality();
			} else if (st.equals("SCAN")) {
				if (opStatus.isScan()) {
					return "Yes";
				} else {
					return "No";
				}
			} else {
				// An unknown STATUS. suffix falls back to the quality text, the same as QUAL.
				return opStatus.getQuality();
			}
		}
		return super.getValueString(fieldName);
	}

	@Override
	public void putValue(String fieldName, Object value) {
		if (value instanceof Date) {
			// dates are stored as seconds since the epoch
			value = (int) (((Date) value).getTime() / 1000L);
		}
		super.putValue(fieldName, value);
	}
}
