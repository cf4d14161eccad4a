/*
 * Wraps a 16-bit status word, starting at 0, in which single bits are flags and bits 8 and 9 hold
 * a two-bit quality code. Each isX and setX pair reads or changes one bit through isOn, setOn and
 * setOff: low alarm 2, high alarm 3, alarm2 4, check 5, alarm 7, scan 11, acknowledge 13, timeout
 * 15.
 */
package lanvorio.net.oo.im;

import lanvorio.net.common.DynamicData;
import lanvorio.net.oo.OPStatus;

public class OPStatusImpl implements OPStatus {

	Short value = 0;

	public String getQuality() {
		// A set timeout bit overrides the quality code. Bit 15 makes the short negative, but sign
		// extension keeps that bit set after unboxing, so the test still holds.
		if ((getValue() & 0x8000) != 0) {
			return "Timeout";
		}
		// The code is 0 to 3 and is matched against the DynamicData quality constants; a code
		// matching none of them yields "n/a".
		switch ((getValue() & 0x300) >> 8) {
		case DynamicData.QUALITY_GOOD:
			return "Good";
		case DynamicData.QUALITY_NORMAL:
			return "Fair";
		case DynamicData.QUALITY_WEAK:
			return "Poor";
		case DynamicData.QUALITY_BAD:
			return "Bad";
		}
		return "n/a";
	}

	public Short getValue() {
		return value;
	}

	public Boolean isAlarmAck() {
		return isOn(13);
	}

	public Boolean isAlarmCheck() {
		return isOn(5);
	}

	public Boolean isAlarmLow() {
		return isOn(2);
	}

	public Boolean isTimeout() {
		return isOn(15);
	}

	public Boolean isAlarm() {
		return isOn(7);
	}

	public Boolean isAlarm2() {
		return isOn(4);
	}

	public Boolean isAlarmHigh() {
		return isOn(3);
	}

	public void setAlarmAck(boolean on) {
		if (on) {
			setOn(13);
		} else {
			setOff(13);
		}
	}

	public void setAlarmCheck(boolean on) {
		if (on) {
			setOn(5);
		} else {
			setOff(5);
		}
	}

	public void setAlarmHigh(boolean on) {
		if (on) {
			setOn(3);
		} else {
			setOff(3);
		}
	}

	public void setAlarmLow(boolean on) {
		if (on) {
			setOn(2);
		} else {
			setOff(2);
		}
	}

	/**
	 * "Timeout" only sets bit 15 and leaves the quality bits. Any string other than these five
	 * leaves the value unchanged, and null throws NullPointerException.
	 */
	public void setQuality(String quality) {
		if (quality.equalsIgnoreCase("Timeout")) {
			setOn(15);
		} else if (quality.equalsIgnoreCase("Bad")) {
			// Bad writes code 3, Fair 1, Poor 2 and Good 0 into bits 8 and 9.
			setOn(8);
			setOn(9);
		} else if (quality.equalsIgnoreCase("Fair")) {
			setOn(8);
			setOff(9);
		} else if (quality.equalsIgnoreCase("Poor")) {
			setOff(8);
			setOn(9);
		} else if (quality.equalsIgnoreCase("Good")) {
			setOff(8);
			setOff(9);
		}
	}

	public void setTimeout(boolean on) {
		if (on) {
			setOn(15);
		} else {
			setOff(15);
		}
	}

	public void setValue(short newValue) {
		value = newValue;
	}

	public void setAlarm2(boolean on) {
		if (on) {
			setOn(4);
		} else {
			setOff(4);
		}
	}

	@Override
	public String toString() {
		return getValue() + "";
	}

	protected boolean isOn(int bit) {
		return ((getValue() >> bit) & 1) == 1;
	}

	protected void setOn(int bit) {
		setValue((short) ((1 << bit) | getValue()));
	}

	protected void setOff(int bit) {
		if (isOn(bit)) {
			// Subtracting only when the bit is set clears exactly that bit; for bit 15, -32768
			// minus 32768 is -65536, which the short cast turns into 0.
			setValue((short) (getValue() - (1 << bit)));
		}
	}

	public Boolean isScan() {
		return isOn(11);
	}

	public void setScan(boolean on) {
		if (on) {
			setOn(11);
		} else {
			setOff(11);
		}
	}
}
