package lanvorio.net.common;

import java.io.DataInputStream;
import java.io.IOException;

public class Version {
	private int reserve;
	private int major;
	private int minor;
	private int revisor;
	
	/**
	 * 默认构造方法.
	 */
	public Version() {
	}
	/**
	 * 按照参数的配置设置各个域.
	 * @param reserver 预留域
	 * @param major 主版本
	 * @param minor 次版本
	 * @param revisor 修订号
	 */
	public Version(int reserver, int major, int minor, int revisor) {
		super();
		this.reserve = reserver;
		this.major = major;
		this.minor = minor;
		this.revisor = revisor;
	}
	
	/**
	 * 从输入数据流读取版本号的各个部分.
	 * @param in 输入数据流
	 * @throws IOException
	 */
	public void read(DataInputStream in) throws IOException {
		// Read order is reserve, major, minor, revisor. readByte is signed, so a byte of 200
		// becomes -56.
		this.reserve = in.readByte();
		this.major = in.readByte();
		this.minor = in.readByte();
		this.revisor = in.readByte();
	}
	
	public String toString() {
		return this.reserve + "." + this.major + "." + this.minor + "." + this.revisor;
	}
	
	/**
	 * 获得该对象的预留域.
	 * @return 预留域.
	 */
	public int getReserve() {
		return this.reserve;
	}
	/**
	 * 获得该对象的主版本域.
	 * @return 主版本
	 */
	public int getMajor() {
		return this.major;
	}
	
	/**
	 * 获得该版本号的次版本域.
	 * @return 次版本
	 */
	public int getMinor() {
		return this.minor;
	}
	
	/**
	 * 获得该版本号修订号域.
	 * @return 修订号
	 */
	public int getRevisor() {
		return this.revisor;
	}
}
