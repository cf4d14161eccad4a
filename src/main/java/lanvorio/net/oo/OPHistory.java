package lanvorio.net.oo;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Object Programming 的历史数据接口,承载一个对象的一段时间内多个属性的值
 * 
 * @param <KeyType>
 */
public interface OPHistory<KeyType>
{
	/**历史数据类型，样本数据*/	
	short HISTORY_SAMPLE = 0;
	
	/**历史数据类型，变化数据*/	
	short HISTORY_SPAN = 1;    
	
	/**历史数据类型，算法数据*/	
	short HISTORY_PLOT = 2;
	
	/**
	 * 获取数据点的时间集合
	 * @return Date 日期列表
	 */	
	public List<Date> getDates();

	/**
	 * 获取数据点的键值集合
	 * @return KeyType 集合类型
	 */
	public Set<KeyType> getKeys();

	/**
	 * 通过数据点的日期和键值，来获取数据点数据块
	 * @param key 数据点的键
	 * @param date 数据点的时间
	 * @return 返回一个数据点数据块
	 */
	public OPData getData(KeyType key, Date date);

	/**
	 * 插入或修改数据块
	 * @param key 数据点键值
	 * @param data 数据点数据块
	 */
	public void putData(KeyType key, OPData data);
	
	/**
	 * 获取历史数据的点数
	 * @return int 整形
	 */
	public int getDataCount();
}
