/*
 * A single statistic sample, made of a time, a status code and a value, read in order from a
 * binary stream.
 */
package lanvorio.net.oo.im;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

import lanvorio.net.oo.OPStat;
import lanvorio.net.oo.OPStatus;

public class OPStatImpl implements OPStat {
	protected Date time;
	protected short status;
	protected double value;

	public void read(DataInputStream stream) throws IOException {
		// The time arrives as 4-byte seconds and is turned into milliseconds; 60 gives a Date
		// 60000 ms after the epoch. Each sample takes 4 + 2 + 8 = 14 bytes.
		long t = stream.readInt();
		time = new Date(t * 1000);
		status = stream.readShort();
		value = stream.readDouble();
	}

	public String toString() {
		return super.toString() + "\t[" + "TM=" + time + ","
				+ "AS=" + status + "," + "AV=" + value + "]";
	}

	public Date getTime() {
		return time;
	}

	public OPStatus getStatus() {
		// Each call wraps the short status code in a new OPStatusImpl.
		OPStatusImpl im = new OPStatusImpl();
		im.setValue(status);
		return im;
	}

	public Double getValue() {
		return value;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
