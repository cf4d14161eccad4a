/*
 * Adapts a wrapped AlarmData record to the OPAlarmData interface. Each getter reads straight
 * through to the record given to setData, so every getter and toString throws NullPointerException
 * until a record is set.
 */
package lanvorio.net.oo.im;

import java.text.DateFormat;
import java.util.Date;

import lanvorio.net.AlarmData;
import lanvorio.net.oo.OPAlarmData;
import lanvorio.net.oo.OPStatus;

public class AlarmDataImpl implements OPAlarmData {

	/**
	 * Backing record, held by reference exactly as passed to setData.
	 */
	AlarmData data;

	@Override
	public Integer getPointID() {
		return data.getPID();
	}

	@Override
	public Date getT() {
		return data.getDate();
	}

	@Override
	public Date getT1() {
		return data.getT1();
	}

	@Override
	public Date getT2() {
		return data.getT2();
	}

	@Override
	public OPStatus getStatus() {
		// A new status object is built on each call, and the integer alarm status is narrowed to
		// short, which keeps only its low 16 bits.
		Integer value = data.getAlarmStatus();
		OPStatusImpl status = new OPStatusImpl();
		status.setValue(value.shortValue());
		return status;
	}

	@Override
	public Double getValue() {
		return data.getValue();
	}

	public AlarmData getData() {
		return data;
	}

	public void setData(AlarmData data) {
		this.data = data;
	}

	@Override
	public String toString() {
		String source = super.toString();
		DateFormat dtf = Configurations.getInstance().getDateTimeFormater();
		source = source + "\t[PID=" + data.getPID() + ", AS=" + data.getAlarmStatus() + ", AV=" + data.getValue() + ", T=" + dtf.format(data.getDate()) + ", T1=" + dtf.format(data.getT1()) + ", T2=" + dtf.format(data.getT2()) + "]";
		return source;
	}

}
