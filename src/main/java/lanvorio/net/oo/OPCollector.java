/*
 * Read-only view of a collector. It exposes an int id, its owning DBNode, a description, device
 * and backup addresses, and a link address. The FIELD_* constants give two-letter field codes.
 */
package lanvorio.net.oo;

/**
 * 采集器
 *
 */
public interface OPCollector {
	
	/**
	 * 采集器字段常量
	 */
	public static final String FIELD_ID = "ID";
	public static final String FIELD_ND = "ND";
	public static final String FIELD_ED = "ED";
	public static final String FIELD_IP = "IP";
	public static final String FIELD_BA = "BA";
	public static final String FIELD_LN = "LN";

	int getID();
	
	/**
	 * 父节点
	 */
	DBNode getParent();
	
	/**
	 * 采集器描述
	 */
	String getDescription();
	
	/**
	 * 设备采集器地址
	 */
	String getDeviceAddress();
	
	/**
	 * 备用地址（备机地址）
	 */
	String getBackupAddress();
	
	/**
	 * 串口链路，如果是串口链接，则设置为“设备COM串口配置”，实例：”COM1,4800,n,8,1,n”，表示COM1，波特率：4800, 奇偶校验：无，数据位：8，停止位：1，流控：无
	 */
	String getLinkAddress();
	
}
