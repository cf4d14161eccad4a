package lanvorio.net.common;

import java.util.Date;

/**
 * A current value as getDDatas gives it: time, value (null when timed out) and quality 0..3.
 */
public class DData {
	private Date time;
	private Double value;
	private int quality;

	public DData(Date time, Double value, int quality) {
		this.time = time;
		this.value = value;
		this.quality = quality;
	}

	public Date getTime() {
		return time;
	}

	public Double getValue() {
		return value;
	}

	public int getQuality() {
		return quality;
	}
}
