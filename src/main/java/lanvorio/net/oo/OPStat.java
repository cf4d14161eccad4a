package lanvorio.net.oo;

import java.util.Date;

/**
 * Object Programming 的统计对象,承载一个点的一段时间内的统计数据
 */
public interface OPStat
{
	/**数据类型，算术平均值*/
	short STAT_CAVG = 0x000C;
	
	/**数据类型，时间平均值*/
	short STAT_AVG = 0x000B;
	
	/**数据类型，最小值*/
	short STAT_MIN = 0x000A;
	
	/**数据类型，最大值*/
	short STAT_MAX = 0x0009;
	
	/**数据类型，合计值*/
	short STAT_SUM = 0x0008;
	
	/**属性名称，AS*/
	String FIELD_AS = "AS";
	
	/**属性名称，TM*/
	String FIELD_TM = "TM";
	
	/**属性名称，AV*/
	String FIELD_AV = "AV";
	
	/**
	 * 返回统计时间
	 * @return 统计时间
	 */
	public Date getTime();

	/**
	 * 返回状态的信息
	 * @return OPStatus对象
	 */
	public OPStatus getStatus();

	/**
	 * 返回统计值
	 * @return 统计值
	 */
	public Double getValue();
}
