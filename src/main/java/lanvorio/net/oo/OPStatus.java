package lanvorio.net.oo;

/**
 * Object Programming 的数据质量描述(描述数据过期、扫描状态、告警状态等)
 */
public interface OPStatus
{
	/** 说明点标志 {@value} */
	String PREFIX = "STATUS.";

	/** 
	 * 说明点标志 {@value} 超时，表示本点上次采集距离现在已经超过一个扫描周期
	 * <br>TIME OUT - Value is not updated within one scan period
	 */
	String FIELD_TIMEOUT = "TIMEOUT";

	/** 
	 * 说明点标志 {@value} 7号保护，表示还没有数据，一般为刚刚扫描，无法确定状态时为保护状态
	 * <br>Protecting - Value is not defined yet
	 */
	String FIELD_PH7 = "PH7";

	/** 
	 * 说明点标志 {@value} 告警确认
	 * <br>Alarm Acknowledged
	 */
	String FIELD_ALMACK = "ALMACK";

	/** 
	 * 说明点标志 {@value} 6号保护，表示数据被人为设定，一般用于模拟量设置，比如锅炉流量为N m3/s，系统假设或者中间值作为流量
	 * <br>Protecting - Value has Been Blocked,usually Used for Mx
	 */
	String FIELD_PH6 = "PH6";

	/** 
	 * 说明点标志 {@value} 允许扫描
	 * <br>Scanable - Value has been enabled for scanning
	 */
	String FIELD_SCAN = "SCAN";

	/** 
	 * 说明点标志 {@value} 5号保护，表示数据被人为设定为，一般用于模拟量设置，比如锅炉流量为N m3/s，系统假设或者中间值作为流量
	 * <br>Protecting - Value has Been Replaced,usually Used for Mx
	 */
	String FIELD_PH5 = "PH5";

	/** 
	 * 说明点标志 {@value} 质量描述
	 * <br>	It will be shown as-below quality descriptions:
	 * <br>		<code>QUALITY_DESC_TIMEOUT = "Timeout"</code>
	 * <br>		<code>QUALITY_DESC_FAIR = "Fair"</code>
	 * <br>		<code>QUALITY_DESC_GOOD = "Good"</code>
	 * <br>		<code>QUALITY_DESC_POOR = "Poor"</code>
	 * <br>		<code>QUALITY_DESC_BAD ="Bad"</code>
	 */
	String FIELD_QUALITY = "QUAL";

	/** 
	 * 说明点标志 {@value} 告警数据，突出表示点数据处于告警状态
	 * <br>Alarm Value is in Alarm status
	 */
	String FIELD_ALARM = "ALARM";

	/** 
	 * 说明点标志 {@value} 4号保护，表示数据来自于其它地方，例如ERP或者人工IO操作等
	 * <br>Protecting - Value is come from elsewhere
	 */
	String FIELD_PH4 = "PH4";

	/** 
	 * 说明点标志 {@value} 3号保护，表示无效，一般使用Protection类或者其他技术采集，多为脉冲，可以累积
	 * <br>Protecting - Invalid Value ，usually Used for PI
	 */
	String FIELD_PH3 = "PH3";

	/** 
	 * 说明点标志 {@value} 检查告警，表示需要关闭告警
	 * <br> Check Alarm
	 */
	String FIELD_ALMCHK = "ALMCHK";

	/** 
	 * 说明点标志 {@value} 高告警
	 * <br>High Limit Alarm
	 */
	String FIELD_ALMHIG = "ALMHIG";

	/** 
	 * 说明点标志 {@value} 低告警
	 * <br>Low Limit Alarm
	 */
	String FIELD_ALMLOW = "ALMLOW";

	/** 
	 * 说明点标志 {@value} 2号保护，表示数据来源停留在人工或者统计上，并非实时数据
	 * <br>Protecting - Value is come from archive or statistic
	 */
	String FIELD_PH2 = "PH2";

	/** 
	 * 说明点标志 {@value} BAD/GOOD优劣
	 * <br>Value is Good or Bad
	 */
	String FIELD_DXV = "DXV";

	/**质量描述值的前缀：{@value} */
	String FIELDV_QUALITY = "QUAL_";
	
	/** 质量描述{@value}，表示点数据过期 */
	String QUALITY_DESC_TIMEOUT = "Timeout";
	
	/** 质量描述{@value}，表示点数据正常 */
	String QUALITY_DESC_GOOD = "Good";

	/** 质量描述{@value}，表示点数据质量有些瑕疵 */
	String QUALITY_DESC_FAIR = "Fair";

	/** 质量描述{@value}，表示点数据质量有较多瑕疵 */
	String QUALITY_DESC_POOR = "Poor";

	/** 质量描述{@value}，表示点数据质量很不好 */
	String QUALITY_DESC_BAD ="Bad";
	

	/**
	 * 返回状态原始数据，其它状态从这里解析
	 * @return 返回Short对象
	 */
	public Short getValue();

	/**
	 * 设置原始数据，其它状态从这里解析
	 * @param value 状态原始数据
	 */
	public void setValue(short value);

	/** 
	 * 返回低告警
	 * @return 返回告警BOOL值
	 */
	public Boolean isAlarmLow();

	/**
	 * 设置低告警
	 * @param value
	 */
	public void setAlarmLow(boolean value);

	/** 
	 * 返回高告警
	 * @return Boolean 返回告警BOOL值
	 */	
	public Boolean isAlarmHigh();

	/**
	 * 设置高告警 
	 * @param value
	 */
	public void setAlarmHigh(boolean value);

	/**
	 * 返回检查告警 
	 * @return Boolean
	 */
	public Boolean isAlarmCheck();

	/** 
	 * 设置检查告警
	 * @param value
	 */
	public void setAlarmCheck(boolean value);

	/**
	 * 返回告警状态
	 * @return Boolean
	 */
	public Boolean isAlarm();

	/**
	 * 返回告警状态信息
	 * @return Boolean
	 */
	public Boolean isAlarm2();

	/**
	 * 设置告警状态信息
	 * @param value
	 */
	public void setAlarm2(boolean value);

	/**
	 * 返回质量
	 * @return String
	 */
	public String getQuality();

	/**
	 * 设置质量数据
	 * @param quality
	 */
	public void setQuality(String quality);

	/**
	 * 返回告警确认
	 * @return Boolean
	 */
	public Boolean isAlarmAck();

	/**
	 * 设置告警确认
	 * @param b
	 */
	public void setAlarmAck(boolean b);

	/**
	 * 返回是否过期
	 * @return Boolean
	 */
	public Boolean isTimeout();

	/**
	 * 设置是否过期
	 * @param b
	 */
	public void setTimeout(boolean b);

	/**
	 * 返回是否扫描
	 * @return Boolean
	 */
	public Boolean isScan();

	/**
	 * 设置是否扫描
	 * @param b
	 */
	public void setScan(boolean b);
}
