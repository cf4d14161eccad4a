/*
 * Holds one statistics record for a measured value: a start time, a status word, the accumulated
 * change, the maximum and minimum with the times they occurred, the average, the theoretical
 * average for the measuring period and the variance. read fills every field from a binary stream
 * in one fixed order. The setters let a caller build or adjust the same record by hand, and the
 * getters and toString only report the stored fields.
 */
package lanvorio.net.oo.im;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

import lanvorio.net.oo.OPStats;

public class OPStatsImpl implements OPStats {

	/**
	 * 累计变化量
	 */
	private Double sum;
	/**
	 * 最大值
	 */
	private Double max;
	/**
	 * 最小值
	 */
	private Double min;

	/**
	 * 最大时刻
	 */
	private Date lastMaxTime;
	/**
	 * 最小时刻
	 */
	private Date lastMinTime;
	/**
	 * 当前状态
	 */
	private Short status;
	/**
	 * 时刻
	 */
	private Date beginning;
	/**
	 * 平均值
	 */
	private Double avg;

	/**
	 * 测量周期理论平均值
	 */
	private Double cavg;
	/**
	 * 方差
	 */
	private Double variance;

	public void read(DataInputStream in) throws IOException {
		// Fields are read big-endian, as DataInputStream reads them, in this order: int seconds,
		// short status, three doubles, two int seconds, then three doubles, 62 bytes in all.
		// Reordering these reads shifts every later field.
		int time = in.readInt();
		// 时戳（秒）
		beginning = new Date(time * 1000L);
		// 当前状态
		status = in.readShort();
		// 累计
		sum = in.readDouble();
		// 最大值
		max = in.readDouble();
		// 最小值
		min = in.readDouble();
		// 最大值时刻
		time = in.readInt();
		// Seconds are widened by the 1000L factor before multiplying, so 3,000,000 seconds gives
		// 3,000,000,000 ms instead of overflowing int.
		lastMaxTime = new Date(time * 1000L);

		// 最小值时刻
		time = in.readInt();
		lastMinTime = new Date(time * 1000L);

		// 平均值
		avg = in.readDouble();
		// 理论平均值
		cavg = in.readDouble();
		// 方差
		variance = in.readDouble();

	}

	public Date getTime() {
		return beginning;
	}

	public Short getStatus() {
		return status;
	}

	/**
	 * 累计变化量
	 * 
	 * @return 累计变化量
	 */
	public Double getSum() {
		return sum;
	}

	/**
	 * 最大值
	 * 
	 * @return 最大值
	 */
	public Double getMax() {
		return max;
	}

	/**
	 * 最小值
	 * 
	 * @return 最小值
	 */
	public Double getMin() {
		return min;
	}

	public Double getAvg() {
		return avg;
	}

	public Double getCavg() {
		return cavg;
	}

	/** @return 方差 */
	public Double getVariance() {
		return variance;
	}

	public Date getLastMaxTime() {
		return lastMaxTime;
	}

	public void setLastMaxTime(Date lastMaxTime) {
		this.lastMaxTime = lastMaxTime;
	}

	public Date getLastMinTime() {
		return lastMinTime;
	}

	public void setLastMinTime(Date lastMinTime) {
		this.lastMinTime = lastMinTime;
	}

	public void setSum(Double sum) {
		this.sum = sum;
	}

	public void setMax(Double max) {
		this.max = max;
	}

	public void setMin(Double min) {
		this.min = min;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	public void setBeginning(Date beginning) {
		this.beginning = beginning;
	}

	public void setAvg(Double avg) {
		this.avg = avg;
	}

	public void setCavg(Double cavg) {
		this.cavg = cavg;
	}

	/**
	 * @param variance
	 *            方差
	 */
	public void setVariance(Double variance) {
		this.variance = variance;
	}

	@Override
	public String toString() {
		return super.toString() + "\t" + "[TM=" + beginning + " ,AS=" + status
				+ " ,SUM=" + sum + " ,AVG=" + avg + "," + "CAVG=" + cavg
				+ ",VARIANCE=" + variance + " ,MAX=" + max + " ,MAX_TIME="
				+ lastMaxTime + " ,MIN=" + min + " ,MIN_TIME=" + lastMinTime
				+ "]";
	}

	/**
	 * Returns the same field as getTime.
	 */
	public Date getBeginning() {
		return beginning;
	}

}
