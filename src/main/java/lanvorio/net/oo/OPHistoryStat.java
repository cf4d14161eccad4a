package lanvorio.net.oo;

import java.util.Date;
import java.util.List;

/**
 * Object Programming 的历史统计（如平均值、最大和最小值等）数据接口，承载一个对象的一段时间内多个属性的统计值
 * 
 * @param <KeyType>
 */
public interface OPHistoryStat<KeyType>
{
	/**统计数据属性，最小值*/
	short STAT_MIN = 0x000A;
	
	/**统计数据属性，最大值*/
	short STAT_MAX = 0x0009;
	
	/**统计数据属性，合计值*/
	short STAT_SUM = 0x0008;
	
	/**统计数据属性，算术平均值*/
	short STAT_AVG_ARITHMETICAL = 0x000C;
	
	/**统计数据属性，时间平均值*/
	short STAT_AVG_TIME = 0x000B;
	
	/**
	 * 统计数据的开始时间
	 * @return List 日期列表
	 */
	public List<Date> getBeginnings();

	/**
	 * 通过数据点的日期和键值，来获取统计数据点数据块
	 * @param key 数据点的键
	 * @param beginning 数据点的时间
	 * @return 返回一个统计数据点数据块
	 */
	public OPStat getStat(KeyType key, Date beginning);
}
