package lanvorio.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

import lanvorio.net.scheme.OPDataBaseMetaData;

/**
 * read replaces the parent's wire layout, so the inherited value field is never set and getValue
 * returns 0.0.
 */
public class OPSumStatData extends OPStatData {

	private double sum;		// 统计数据求和值
	private double max;		// 统计数据最大值
	private double min;		// 统计数据最小值
	private long maxTime;		// 统计数据最大时间
	private long minTime;		// 统计数据最小时间
	private double avg;		// 统计数据平均值
	private double cavg;		// 统计数据修正平均值
	private double variance;	// 统计数据方差
	
	public OPSumStatData() {
	}

	public void read(DataInputStream dis, OPDataBaseMetaData metaData) throws IOException {
	
		// The order is fixed: 4+2+8+8+8+4+4+8+8+8 = 62 bytes per record.
		time = dis.readInt() * 1000l;
		status = dis.readShort();
		sum = dis.readDouble();
		max = dis.readDouble();
		min = dis.readDouble();
		// Extreme times also arrive as int seconds and are widened to milliseconds.
		maxTime = dis.readInt() * 1000l;
		minTime = dis.readInt() * 1000l;
		avg = dis.readDouble();
		cavg = dis.readDouble();
		variance = dis.readDouble();
	}

	public String toString() {
		// The extreme times, avg, cavg and variance are left out here.
		return "OPSumStatData: time:" + new Date(time) + ",status:" + status + ",sum:" + sum + ",max:" + max + ",min:" + min;
	}
	
	/**
	 * 获取时间
	 * @return time
	 */
	public long getTime() {
		return time;
	}

	/**
	 * 获取状态
	 * @return status
	 */
	public short getStatus() {
		return status;
	}

	/**
	 * 获取求和值
	 * @return sum
	 */
	public double getSum() {
		return sum;
	}
	
	/**
	 * 获取最大值
	 * @return max
	 */
	public double getMax() {
		return max;
	}
	
	/**
	 * 获取最小值
	 * @return min
	 */
	public double getMin() {
		return min;
	}
	
	/**
	 * 获取最大值时刻
	 * @return maxTime
	 */
	public long getMaxTime() {
		return maxTime;
	}

	/**
	 * 获取最小值时刻
	 * @return minTime
	 */
	public long getMinTime() {
		return minTime;
	}

	/**
	 * 获取平均值
	 * @return avg
	 */
	public double getAvg() {
		return avg;
	}

	/**
	 * 获取修正平均值
	 * @return cavg
	 */
	public double getCavg() {
		return cavg;
	}

	/**
	 * 获取方差
	 * @return variance
	 */
	public double getVariance() {
		return variance;
	}
}
