package lanvorio.net;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lanvorio.net.common.DData;
import lanvorio.net.pool.SocketIO;
import lanvorio.net.scheme.OPDataBaseMetaData;
import lanvorio.net.security.OPSecurityProtocol;

/**
 * 
 * 实时数据连接接口
 * 
 */
public interface IOPConnect
{
	/**
	 * Returns the SocketIO behind this connection. The data methods below report transport
	 * failures as IOException.
	 */
	SocketIO getSocketIO();
	
	/**
	 * 获取服务器元数据
	 * @return OPDataBaseMetaData
	 */
	OPDataBaseMetaData getDataBaseMetaData();
	
	/**
	 * 获取服务器当前时间
	 * @return long		服务器当前时间
	 * @throws IOException
	 */
	long getServerTime() throws IOException;
	
	/**
	 * 根据点完全名获取点静态及非动态信息
	 * @param pointNames String[]
	 * @return Map<String, OPStaticInfo>
	 * @throws IOException
	 */
	Map<String, OPStaticInfo> getPointStaticInfos(String[] pointNames) throws IOException;
	
	/**
	 * 根据点DBID获取点静态及非动态信息
	 * @param pointIDs int[]
	 * @return Map<Integer, OPStaticInfo>
	 * @throws IOException
	 */
	Map<Integer, OPStaticInfo> getPointStaticInfos(int[] pointIDs) throws IOException;
	
	/**
	 * 根据点完全名获取点静态及非动态信息
	 * @param pointName String
	 * @return OPStaticInfo
	 * @throws IOException
	 */
	OPStaticInfo getPointStaticInfo(String pointName) throws IOException;
	
	/**
	 * 根据点DBID获取点静态及非动态信息
	 * @param pointID int
	 * @return OPStaticInfo
	 * @throws IOException
	 */
	OPStaticInfo getPointStaticInfo(int pointID) throws IOException;
	
	/**
	 * 根据传入的静态信息Code更新点完全名和点TAG NO
	 * @param staticInfo OPStaticInfo
	 * @return OPStaticInfo
	 * @throws IOException
	 */
	OPStaticInfo updatePointStaticInfo(final OPStaticInfo staticInfo) throws IOException;
	
	/**
	 * 根据传入的静态信息数组中各点Code更新点完全名和点TAG NO
	 * @param staticInfos OPStaticInfo[]
	 * @return OPStaticInfo[]
	 * @throws IOException
	 */
	OPStaticInfo[] updatePointStaticInfos(final OPStaticInfo[] staticInfos) throws IOException;
	
	/**
	 * 根据点静态信息执行修改操作 
	 */
	OPStaticInfo modifyPointStaticInfo(final OPStaticInfo pointStaticInfo) throws IOException;

	/**
	 * 根据点静态信息数组中的各点信息执行修改操作 
	 */
	OPStaticInfo[] modifyPointStaticInfos(final OPStaticInfo[] pointStaticInfos) throws IOException;
	
	/**
	 * 根据模板、点名、上级对象ID（点直接创建在数据库下工厂）创建对象
	 * @param parentID int 上级对象ID
	 * @param pointName String 点名
	 * @param typeID int　模板ID
	 * @return OPStaticInfo 
	 */
	OPStaticInfo createStaticInfo(int parentID, String pointName, int typeID);
	
	/**
	 * 根据模板、点名、上级对象名字（点直接创建在数据库下工厂）创建对象
	 * @param parentID int 上级对象ID
	 * @param pointName String 点名
	 * @param typeName String 模板名字
	 * @return OPStaticInfo
	 */
	OPStaticInfo createStaticInfo(int parentID, String pointName, String typeName);
	
	/**
	 * 创建节点
	 * @param opNodes OPNode[]
	 * @return OPNode[]
	 * @throws IOException
	 */
	OPNode[] insertNodes(final OPNode[] opNodes) throws IOException;
	 
	/**
	 * 创建单个节点
	 * @param parentID int 上级对象ID
	 * @param nodeName 为节点的名字
	 * @return OPNode 返回所创建的OPNode
	 */
	OPNode createNode(int parentID, String nodeName);
	
	/**
	 * 创建单个节点
	 * @param node OPNode
	 * @return OPNode
	 * @throws IOException
	 */
	OPNode insertNode(final OPNode node) throws IOException;
	
	/**
	 * 写入单个点静态信息
	 * @param pointStaticInfo OPStaticInfo
	 * @return OPStaticInfo
	 * @throws IOException
	 */
	OPStaticInfo insertPointStaticInfo(OPStaticInfo pointStaticInfo) throws IOException;
	
	/**
	 * 写入多个点静态信息
	 * @param pointStaticInfos OPStaticInfo[]
	 * @return OPStaticInfo[]
	 * @throws IOException
	 */
	OPStaticInfo[] insertPointStaticInfos(OPStaticInfo[] pointStaticInfos) throws IOException;

	/**
	 * 根据点完全名称删除静态及非动态信息
	 * @param pointNames String[] 
	 * @return int[]
	 * @throws IOException
	 */
	int[] deletePointStaticInfos(String[] pointNames) throws IOException;
	
	/**
	 * 根据点完全名称删除静态及非动态信息
	 * @param pointName String
	 * @return int
	 * @throws IOException
	 */
	int deletePointStaticInfo(String pointName) throws IOException;

	
	/**
	 * 根据类型名构建模板
	 * @param typeName String
	 * @return OPDynamicData
	 */
	OPDynamicData createDynamicData(String typeName);
	
	/**
	 * 写入单个点的实时数据
	 * @param pointID int
	 * @param dynamicData OPDynamicData
	 * @return int
	 * @throws IOException
	 */
	int insertPointDynamicData(int pointID, OPDynamicData dynamicData) throws IOException;

	/**
	 * 写单个点的实时信息
	 * @param pointID int
	 * @param dynamicData OPDynamicData
	 * @param archive boolean
	 * @return int
	 * @throws IOException
	 */
	int insertPointDynamicData(int pointID, OPDynamicData dynamicData, boolean archive) throws IOException;
	
	/**
	 * 根据动态信息Code更新点动态信息
	 * @param pointID int
	 * @param dynamicData OPDynamicData
	 * @return int
	 * @throws IOException
	 */
	int updatePointDynamicData(int pointID, OPDynamicData dynamicData) throws IOException;

	/**
	 * 根据动态信息Code更新点动态信息
	 * @param pointID int
	 * @param dynamicData OPDynamicData
	 * @param archive boolean
	 * @return int
	 * @throws IOException
	 */
	int updatePointDynamicData(int pointID, OPDynamicData dynamicData, boolean archive) throws IOException;
	
	/**
	 * 根据点完全名获取点动态数据
	 * @param pointName String
	 * @return OPDynamicData
	 * @throws IOException
	 */
	OPDynamicData getPointDynamicData(String pointName) throws IOException;
	
	/**
	 * 根据点完全名获取点动态信息
	 * @param pointNames String[]
	 * @return Map<String, OPDynamicData>
	 * @throws IOException
	 */
	Map<String, OPDynamicData> getPointDynamicDatas(String[] pointNames) throws IOException;
	
	/**
	 * 根据点DBID获取点动态数据
	 * @param pointIDs int[]
	 * @return OPDynamicData[]
	 * @throws IOException
	 */
	OPDynamicData[] getPointDynamicDatasByIds(int[] pointIDs) throws IOException;
	
	/**
	 * 根据点完全名获取点实时数据
	 * @param pointName String[]
	 * @return OPDynamicData[]
	 * @throws IOException
	 */
	OPDynamicData[] getPointDynamicDatas2(String[] pointName) throws IOException;
	
	/**
	 * Reads DData values for the names in calNames in one call.
	 */
	DData[] getDDatas(String[] calNames)throws IOException;
	
	/**
	 * 根据类型名构建历史数据模板
	 * @param typeName String
	 * @return OPHisData
	 */
	OPHisData createHisData(String typeName);
	
	/**
	 * 根据点完全名，起始时间，终止时间，读取频率获取多个点的历史数据
	 * @param pointNames String[]
	 * @param from Date
	 * @param to Date
	 * @param freq int 读取频率
	 * @return Map<String, OPHisData[]>
	 * @throws IOException
	 */
	Map<String, OPHisData[]> getPointHistorys(final String[] pointNames, final Date from, final Date to, final int freq) throws IOException;
	
	
	/**
	 * 根据点完全名，获取多个点某时刻历史数据
	 * @param pointNames String[]
	 * @param time Date
	 * @return Map<String, OPHisData>
	 * @throws IOException
	 */
	Map<String, OPHisData> getPointHistorys(String[] pointNames, Date time) throws IOException;
	
	/**
	 * 根据点完全名，起始时间数组，终止时间数组，读取频率，时间读取模式获取多个点的历史数据
	 * @param pointNames String[]
	 * @param fromDates Date[]
	 * @param toDates Date[]
	 * @param freq int 读取频率
	 * @param mode 时间格式
	 * @return Map<String, OPHisData[]>
	 * @throws IOException
	 */
	Map<String, OPHisData[]> getPointHistorys(final String[] pointNames, final Date[] fromDates, final Date[] toDates, final int freq, final int mode) throws IOException;
	
	/**
	 * 根据点完全名，起始时间，终止时间，读取频率，时间读取模式获取多个点的历史数据
	 * @param pointNames String[]
	 * @param from Date
	 * @param to Date
	 * @param freq int 读取频率
	 * @param mode int 时间格式
	 * @return Map<String, OPHisData[]>
	 * @throws IOException
	 */
	Map<String, OPHisData[]> getPointHistorys(final String[] pointNames, final Date from, final Date to, final int freq, final int mode) throws IOException;

	/**
	 * 根据点完全名，起始时间，终止时间，读取频率，时间读取模式获取多个点的历史数据
	 * @param pointNames String[]
	 * @param from Date
	 * @param to Date
	 * @param freq int 读取频率
	 * @param mode int 时间格式
	 * @return Map<String, Map<Long, OPHisData>>
	 * @throws IOException
	 */
	Map<String, Map<Long, OPHisData>> getPointHistorys2(final String[] pointNames, final Date from, final Date to, final int freq, final int mode) throws IOException;
	
	/**
	 * 获取单个点历史信息
	 * @param pointName String 
	 * @param from Date
	 * @param to Date
	 * @param freq int
	 * @param mode int
	 * @return OPHisData[]
	 * @throws IOException
	 */
	OPHisData[] getPointHistory(String pointName, Date from, Date to, int freq, int mode) throws IOException;

	/**
	 * 获取单个点历史信息
	 * @param pointName String 
	 * @param from Date
	 * @param to Date
	 * @param freq int
	 * @return OPHisData[]
	 * @throws IOException
	 */
	OPHisData[] getPointHistory(String pointName, Date from, Date to, int freq) throws IOException;
	
	/**
	 * 获取单个点某一时刻的历史信息
	 * @param pointName String
	 * @param time Date
	 * @return OPHisData
	 * @throws IOException
	 */
	OPHisData getPointHistoryValue(String pointName, Date time) throws IOException;
	
	/**
	 * 删除历史数据
	 * @param delegate OPHisDeleteDelegate
	 * @return int
	 * @throws IOException
	 */
	int deletePointHistorys(OPHisDeleteDelegate delegate) throws IOException;
	
	/**
	 * 获取多个点的历史统计信息
	 * @param pointNames String[]
	 * @param from Date
	 * @param to Date
	 * @param freq int 读取频率
	 * @return Map<String, OPStatData[]>
	 * @throws IOException
	 */
	Map<String, OPStatData[]> getPointStats(String[] pointNames, Date from, Date to, int freq) throws IOException;
	
	/**
	 * 获取单个点的历史统计信息
	 * @param pointName String
	 * @param from Date
	 * @param to Date
	 * @param freq int 读取频率
	 * @param mode int
	 * @return OPStatData[]
	 * @throws IOException
	 */
	OPStatData[] getPointStat(String pointName, Date from, Date to, int freq, int mode) throws IOException;

	/**
	 * 获取单个点的历史统计信息
	 * @param pointName String
	 * @param from Date
	 * @param to Date
	 * @param freq int 读取频率
	 * @return OPStatData[]
	 * @throws IOException
	 */
	OPStatData[] getPointStat(String pointName, Date from, Date to, int freq) throws IOException;
	
	/**
	 * 获取多个点的历史统计信息
	 * @param pointNames String[]
	 * @param from Date
	 * @param to Date
	 * @param freq int 读取频率
	 * @param mode int
	 * @return Map<String, OPStatData[]>
	 * @throws IOException
	 */
	Map<String, OPStatData[]> getPointStats(String[] pointNames, Date from, Date to, int freq, int mode) throws IOException;
	
	/**
	 * Updates the history of one point by full name. The batch form updatePointHistorys returns
	 * one result per point instead of this single int.
	 */
	int updatePointHistory(String pointName, OPHisData[] historyDatas) throws IOException;
	
	/**
	 * 批量更新历史数据
	 * @param opHistorys Map<String, OPHisData[]>
	 * @return int[]
	 * @throws IOException
	 */
	int[] updatePointHistorys(Map<String, OPHisData[]> opHistorys) throws IOException;
	
	/**
	 * 批量插入历史数据
	 * @param opHistorys Map<String, OPHisData[]>
	 * @return int[]
	 * @throws IOException
	 */
	int[] insertPointHistorys(Map<String, OPHisData[]> opHistorys) throws IOException;
	
	/**
	 * 批量删除历史数据
	 * @param delegates OPHisDeleteDelegate[]
	 * @return int[]
	 * @throws IOException
	 */
	int[] deletePointHistorys(OPHisDeleteDelegate[] delegates) throws IOException;
	
	/**
	 * 获取指定数据库下的所有点静态信息
	 * @param dbName String 数据库名称
	 * @return List<OPStaticInfo>
	 * @throws IOException
	 */
	List<OPStaticInfo> getAllPointStaticInfosByDBName(String dbName) throws IOException;
	
	/**
	 * 获取服务器下的数据库
	 * @return OPDB[]
	 * @throws IOException
	 */
	OPDB[] getDBs() throws IOException;
	
	/**
	 * 根据数据库名字获取下面的节点
	 * @param dbName String
	 * @return OPNode[]
	 * @throws IOException
	 */
	OPNode[] getAllNodesByDBName(String dbName) throws IOException;
	/**
	 * 根据服务器下的节点名称获得节点名字下面的点静态信息
	 * @param nodeName String
	 * @return OPStaticInfo[]
	 * @throws IOException
	 */
	OPStaticInfo[] getAllPointStaticInfosByNodeName(String nodeName) throws IOException;
	
	/**
	 * 根据服务器下的节点名称获得节点名字下的所有点名称点ID对应map
	 * @param nodeName String  节点名称
	 * @return Map<Long, String>
	 * @throws IOException
	 */
	Map<Long, String> getPointNamesMap(String nodeName) throws IOException;
	
	/**
	 * 根据服务器上的节点名获得节点信息
	 * @param nodeName String 节点名
	 * @return OPNode
	 * @throws IOException
	 */
	OPNode getNodeByNodeName(String nodeName) throws IOException;
	
	/**
	 * 根据时间范围请求报警记录列表，并转换为AlarmData格式
	 */
	List<AlarmData> requestAlrmRecord(final Date from, final Date to, final boolean readAll) throws IOException; 
	
	/**
	 * 根据时间范围得到指定点的报警的集合,并组成AlarmData的格式
	 * @throws IOException
	 */
	List<AlarmData> requestAlrmRecord(final int pointId, final Date from, final Date to, final boolean readAll) throws IOException;
	
	/**
	 * Alarm records for the node named nodeName between from and to, returned as AlarmData like
	 * the other overloads.
	 */
	List<AlarmData> requestAlrmRecord(final String nodeName, final Date from, final Date to, final boolean readAll) throws IOException;
	
	/**
	 * Returns the OPSecurityProtocol tied to this connection.
	 */
	public OPSecurityProtocol getOPSecurityProtocol();
}
