package lanvorio.net.oo;

import java.util.Date;

/**
 * 告警数据
 *
 */
public interface OPAlarmData {

	/**
	 * PID-点ID
	 * RT-点类型
	 * AS-数据状态
	 * AV-数据值
	 * T1-告警開始時間
	 * T2-告警結束時間
	 * TM-数据时间
	 */
	public static final String FIELD_PID = "PID";
	/**
	 * TM is the data time returned by getT. T1 and T2 are the alarm start and end times. "RT" is
	 * the same code as DBPoint.FIELD_RT.
	 */
	public static final String FIELD_RT = "RT";
	public static final String FIELD_AS = "AS";
	public static final String FIELD_AV = "AV";
	public static final String FIELD_TM = "TM";
	public static final String FIELD_T1 = "T1";
	public static final String FIELD_T2 = "T2";

	/**
	 * 点ID
	 */
	Integer getPointID();

	/**
	 * 数据时间
	 */
	Date getT();


	/**
	 * 告警開始時間
	 */
	Date getT1();

	/**
	 * 告警結束時間
	 */
	Date getT2();

	/**
	 * 告警狀態
	 */
	OPStatus getStatus();

	/**
	 * 数据值
	 * @return
	 */
    Double getValue();
}
