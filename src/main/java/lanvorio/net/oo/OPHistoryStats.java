package lanvorio.net.oo;

import java.util.Date;
import java.util.List;

/**
 * Object Programming 的历史统计数据接口,承载一个对象的一段时间内多个属性的统计值
 * 
 * @param <KeyType>
 */
public interface OPHistoryStats<KeyType>
{
	/**
	 * 统计数据时间
	 * @return 返回数据所在的时间
	 */
	public List<Date> getBeginnings();

	/**
	 * 通过键值和统计时间，来获取统计数据点数据块
	 * @param state 数据点的键
	 * @param beginning 统计开始的时间
	 * @return 返回一个统计数据点数据块
	 */
	public OPStats getStats(KeyType state, Date beginning);
}
