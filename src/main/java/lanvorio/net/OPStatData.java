/*
 * Holds one statistic sample read from a DataInputStream in the order time, status, value.
 * Subclasses override read to parse longer records.
 */
package lanvorio.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

import lanvorio.net.scheme.OPDataBaseMetaData;

public class OPStatData {
	protected long time;			// 统计数据时间
	protected short status;			// 统计数据状态
	private double value;			// 统计数据值
	
	public OPStatData() {
		
	}

	/*
	 * 读取时间、状态和值
	 */
	public void read(DataInputStream dis, OPDataBaseMetaData metaData) throws IOException {
	
		// The wire time is a 4-byte count of seconds. Multiplying by the long 1000l avoids int
		// overflow, since 2,000,000,000 × 1000 would not fit in an int.
		time = dis.readInt() * 1000l;
		status = dis.readShort();
		value = dis.readDouble();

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
	 * 获取统计值
	 * @return value
	 */
	public double getValue() {
		return value;
	}
	
	public String toString() {
		return "OPStatData: time:" + new Date(time) + ",status:" + status + ",value:" + value;
	}
}
