package lanvorio.net;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lanvorio.net.common.OPPrimeKey;

/**
 * Package-private, so only classes in lanvorio.net can implement or call it. Every point, node or
 * database is addressed here by OPPrimeKey instead of the plain names and ids that IOPConnect
 * accepts. The historyMode values match HISTORY_DATA_SAMPLE and HISTORY_DATA_SPAN in OPNetConst.
 */
interface IOPProtocol
{
	/**
	 * 服务器当前时间
	 * @return long
	 * @throws IOException
	 */
	long getServerTime() throws IOException;

	/**
	 * 根据点完全名获取点静态及非动态信息
	 * @param pointNames String[]
	 * @return Map<String, OPStaticInfo>
	 * @throws IOException
	 */
	Map<String, OPStaticInfo> getPointStaticInfos(final String[] pointNames) throws IOException;
	
	/**
	 * 根据点ID获取点静态及非动态信息
	 * @param pointIDs int[]
	 * @return Map<Integer, OPStaticInfo>
	 * @throws IOException
	 */
	Map<Integer, OPStaticInfo> getPointStaticInfos(final int[] pointIDs) throws IOException;
	
	/**
	 * 根据点完全名称删除静态及非动态信息
	 * @param opPrimeKeys OPPrimeKey[]
	 * @return int[]
	 * @throws IOException
	 */
	int[] deletePointStaticInfos(final OPPrimeKey[] opPrimeKeys) throws IOException;

	/**
	 * 根据点完全名称和点TAG No 更新点静态信息
	 * 只能更新一个点完全名和点TAG NO
	 * @param opStaticInfos OPStaticInfo[]
	 * @return OPStaticInfo[]
	 * @throws IOException
	 */
	OPStaticInfo[] updatePointStaticInfos(final OPStaticInfo[] opStaticInfos) throws IOException;
	
	/**
	 * 修改点静态信息
	 * @param opStaticInfos OPStaticInfo[]
	 * @return OPStaticInfo[]
	 * @throws IOException
	 */
	OPStaticInfo[] modifyPointStaticInfos(final OPStaticInfo[] opStaticInfos) throws IOException;

	/**
	 * 写入点静态信息
	 * @param opStaticInfos OPStaticInfo[]
	 * @return OPStaticInfo[]
	 * @throws IOException
	 */
	OPStaticInfo[] insertPointStaticInfos(final OPStaticInfo[] opStaticInfos) throws IOException;

	/**
	 * 写入点动态数据
	 * @param opPrimeKey OPPrimeKey
	 * @param dynamicData OPDynamicData
	 * @param lastTime boolean
	 * @return int
	 * @throws IOException
	 */
	int insertPointDynamicData(final OPPrimeKey opPrimeKey, final OPDynamicData dynamicData, final boolean lastTime) throws IOException;
	
	/**
	 * 更新点动态数据
	 * @param opPrimeKey OPPrimeKey
	 * @param dynamicData OPDynamicData
	 * @param lastTime boolean
	 * @return int
	 * @throws IOException
	 */
	int updatePointDynamicData(final OPPrimeKey opPrimeKey, final OPDynamicData dynamicData, final boolean lastTime) throws IOException;

	/**
	 * 获取点实时信息
	 * @param opPrimeKeys OPPrimeKey[]
	 * @return Map<String, OPDynamicData>
	 * @throws IOException
	 */
	Map<String, OPDynamicData> getPointDynamicDatas(final OPPrimeKey[] opPrimeKeys) throws IOException;
	
	/**
	 * 获取指定点实时信息
	 * @param opPrimeKeys OPPrimeKey[]
	 * @return OPDynamicData[]
	 * @throws IOException
	 */
	OPDynamicData[] getPointDynamicDatas2(final OPPrimeKey[] opPrimeKeys) throws IOException;

	/**
	 * 获取实时点指定时间段内的历史信息
	 * @param opPrimeKeys OPPrimeKey[]
	 * @param from Date
	 * @param to Date
	 * @param historyMode 读取模式
	 * @param interval int 读取频率
	 * @return Map<String, OPHisData[]> 返回值
	 * @throws IOException
	 */
	Map<String, OPHisData[]> getPointHistorys(final OPPrimeKey[] opPrimeKeys, final Date from, final Date to, final int historyMode, final int interval)	throws IOException;
	
	/**
	 * 获取实时点指定时间段内的历史信息
	 * @param opPrimeKeys OPPrimeKey[]
	 * @param from Date
	 * @param to Date
	 * @param historyMode 读取模式
	 * @param interval int 读取频率
	 * @return Map<String, Map<Long, OPHisData>> 返回值
	 * @throws IOException
	 */
	Map<String, Map<Long, OPHisData>> getPointHistorys2(final OPPrimeKey[] opPrimeKeys, final Date from, final Date to, final int historyMode, final int interval) throws IOException;
	
	/**
	 * 获取多个点的历史信息
	 * @param opPrimeKeys OPPrimeKey[]
	 * @param from Date[] 起始时间数组
	 * @param to Date[] 终止时间数组
	 * @param historyMode int 历史方式  0表示时间点读取 1表示时间段读取
	 * @param interval int 采样频率
	 * @return Map<String, OPHisData[]>
	 * @throws IOException
	 */
	Map<String, OPHisData[]> getPointHistorys(final OPPrimeKey[] opPrimeKeys, final Date[] from, final Date[] to, final int historyMode, final int interval) throws IOException;
	
	/**
	 * 根据点历史删除委托删除历史信息
	 * OPHisDeleteDelegate 包含了点完全名 起始时间 和终止时间
	 * @param delegates OPHisDeleteDelegate[]
	 * @return int[]
	 * @throws IOException
	 */
	int[] deletePointHistorys(final OPHisDeleteDelegate[] delegates) throws IOException;
	
	
	/**
	 * 根据更新点时间更新点历史信息
	 * @param opHistorys Map<String, OPHisData[]> 多个点历史信息的集合
	 * @return int[]
	 * @throws IOException
	 */
	int[] updatePointHistorys(final Map<String, OPHisData[]> opHistorys) throws IOException;
	
	/**
	 * 根据点完全名写入点历史信息
	 * @param opHistorys Map<String, OPHisData[]>
	 * @return int[]
	 * @throws IOException
	 */
	int[] insertPointHistorys(final Map<String, OPHisData[]> opHistorys) throws IOException;
	
	/**
	 * 根据点完全名获取实时点的历史统计信息
	 * @param opPrimeKeys OPPrimeKey[]
	 * @param from Date
	 * @param to Date
	 * @param statType int 读取模式
	 * @param interval int 读取频率
	 * @return Map<String, OPStatData[]>
	 * @throws IOException
	 */
	Map<String, OPStatData[]> getPointStats(final OPPrimeKey[] opPrimeKeys, final Date from, final Date to, final int statType, final int interval) throws IOException;

	/**
	 * 获取DB
	 * @return OPDB[]
	 * @throws IOException
	 */
	OPDB[] getDBs() throws IOException;
	
	/*
	 * 根据数据库名字获取下面的节点
	 */
	OPNode[] getAllNodesByDBName(OPPrimeKey opPrimeKey) throws IOException;

	/*
	 * 根据服务器上的节点名获得节点信息
	 */
	OPNode getNodeByNodeName(OPPrimeKey opPrimeKey) throws IOException;
	
	/*
	 * 根据服务器下的节点名称获得节点名字下面所有点的静态信息
	 */
	OPStaticInfo[] getAllPointStaticInfosByNodeName(OPPrimeKey opPrimeKey) throws IOException;
	
	/*
	 * 根据服务器下的节点名称获得节点名字下面所有点信息,并把点ID和点完全名存放在MAP<Long,String>型数据中
	 */
	Map<Long, String> getPointNamesMap(OPPrimeKey opPrimeKey) throws IOException;
	
	/*
	 * 根据时间范围请求服务器的报警记录列表
	 */
	List<AlarmData> requestAlrmRecord(final OPPrimeKey opPrimeKey, final Date from, final Date to, final boolean readAll) throws IOException;
}
