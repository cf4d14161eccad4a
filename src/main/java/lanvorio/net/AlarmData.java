/*
 * Decodes one fixed-layout alarm record from a byte array into a time, two extra times, a point
 * ID, a type, a status word and a value, then answers status-bit queries.
 */
package lanvorio.net;

import java.util.Date;

import lanvorio.net.utils.ReaderUtils;

public class AlarmData {

	private Date date;

	private int pID;

	private int alarmStatus;

	private double value;

	private long t1;

	private long t2;

	private byte pType;

	/**
	 * Layout by offset: 0 record seconds, 4 and 8 t1 and t2 in seconds (kept as ms), 12 point ID,
	 * low nibble of 16 the type, 18 unsigned 16-bit status, 20 the value.
	 */
	public AlarmData(byte[] b) {
		int seconds = (int) ReaderUtils.signedLong(b, 0);
		date = new Date(seconds * 1000L);
		t1 = (ReaderUtils.signedLong(b, 4)) * 1000L;
		t2 = (ReaderUtils.signedLong(b, 8)) * 1000L;
		pID = (int) ReaderUtils.signedLong(b, 12);
		int type = b[16] & 0x0f;
		pType = (byte) type;
		alarmStatus = ReaderUtils.unSignedShort(b, 18);
		switch (type) {
		case OPNetConst.RT_AX_TYPE:
			value = ReaderUtils.signedFloat(b, 20);
			break;
		case OPNetConst.RT_DX_TYPE:
			// A DX value comes from bit 0 of the status, so it is 0.0 or 1.0; an unknown type
			// leaves value at 0.0.
			value = (alarmStatus & 1);
			break;
		case OPNetConst.RT_I2_TYPE:
			value = ReaderUtils.signedShort(b, 20);
			break;
		case OPNetConst.RT_I4_TYPE:
			value = ReaderUtils.signedLong(b, 20);
			break;
		case OPNetConst.RT_R8_TYPE:
			value = ReaderUtils.signedFloat(b, 20);
			break;
		}
	}

	public int getAlarmStatus() {
		return alarmStatus;
	}

	public void setAlarmStatus(int alarmStatus) {
		this.alarmStatus = alarmStatus;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getPID() {
		return pID;
	}

	public void setPID(int id) {
		pID = id;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public Date getT1() {
		return new Date(t1);
	}

	public void setT1(Date t) {
		t1 = t.getTime();
	}

	public Date getT2() {
		return new Date(t2);
	}

	public void setT2(Date t) {
		t2 = t.getTime();
	}

	public String toString() {
		return getDate().toString();
	}

	public boolean isAlarm() {
		return isOn(7);
	}

	public boolean isLevel2() {
		return isOn(4);
	}

	public boolean isHeigh() {
		return isOn(3);
	}

	public boolean isLow() {
		return isOn(2);
	}

	private boolean isOn(int p) {
		// Shifting left then right by 16 sign-extends the low 16 bits before bit p is tested.
		// Status 0x0080 makes isAlarm true (bit 7) and isLow false (bit 2).
		return (((getAlarmStatus() << 16) >> 16) >> p & 1) == 1;
	}
}
