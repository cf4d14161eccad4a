package lanvorio.net.oo;

import java.util.Date;

/**
 * Object Programming 的统计数据对象,承载一个点的一段时间内的统计数据
 */
public interface OPStats
{
	/** 统计数据时间 {@value}*/
	String FIELD_TM = "TM";
	
	/** 统计数据平均值 {@value}*/
	String FIELD_AVG = "AVG";
	
	/** 统计数据时间平均值 {@value}*/
	String FIELD_CAVG = "CAVG";
	
	/** 统计数据最大值时间，LTM最后一次*/
	String FIELD_MAX_LTM = "MAX_LTM";
	
	/** 统计数据最小值时间，LTM最后一次*/
	String FIELD_MIN_LTM = "MIN_LTM";
	
	/** 统计数据最大值 {@value}*/
	String FIELD_MAX = "MAX";
	
	/** 统计数据最小值 {@value}*/
	String FIELD_MIN = "MIN";
	
	/** 统计数据状态 {@value}*/
	String FIELD_AS = "AS";
	
	/** 统计数据合计 {@value}*/
	String FIELD_SUM = "SUM";
	
	/** 统计数据方差 {@value}*/
	String FIELD_VARIANCE = "VARIANCE";
	
	/**
	 * 返回统计数据时间
	 * @return Date 日期类型
	 */
	public Date getBeginning();

	/**
	 * 返回统计数据状态
	 * @return Short 短整形
	 */
	public Short getStatus();

	/**
	 * 返回统计数据合计数据
	 * @return double 浮点类型
	 */
	public Double getSum();

	/**
	 * 返回统计数据最大值
	 * @return double 浮点类型
	 */
	public Double getMax();

	/**
	 * 返回统计数据最小值
	 * @return double 浮点类型
	 */
	public Double getMin();

	/**
	 * 返回统计数据平均值
	 * @return double 浮点类型
	 */
	public Double getAvg();

	/**
	 * 返回统计数据时间平均值
	 * @return double 浮点类型
	 */
	public Double getCavg();
	
	/**
	 * 返回统计数据方差
	 * @return double 浮点类型
	 */
	public Double getVariance();
}
