package lanvorio.net.oo;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 服务器连接,用户可以通过该连接访问数据
 *
 */
public interface OPConnection {

	/**
	 * 服务器地址
	 */
	String getHost();

	/**
	 * 服务器端口
	 */
	int getPort();

	/**
	 * 连接用户
	 */
	String getUserName();

	/**
	 * 获取服务器的当前时间
	 */
	Date getServerTime() throws OPException;

	/**
	 * 连接的数据库元数据信息
	 */
	OPDatabaseMetadata getDatabaseMetadata();

	/**
	 * 获取默认数据库
	 */
	OPDatabase getDatabase();

	/**
	 * 获取指定ID的数据库
	 *
	 * @param id 数据库ID
	 * @return 数据库对象
	 */
	OPDatabase getDatabase(int id);

	/**
	 * 获取指定名称的数据库
	 *
	 * @param name 数据库名称
	 * @return 数据库对象
	 */
	OPDatabase getDatabase(String name);

	/**
	 * 获取指定连接的所有数据库
	 *
	 * @return 数据库list
	 */
	List<OPDatabase> getDatabases();

	/**
	 * 获取指定id的所有数据库
	 *
	 * @return 数据库list
	 */
	List<OPDatabase> getDatabasesByID(Collection<Integer> dbIDs);

	/**
	 * 获取指定name的所有数据库
	 *
	 * @return 数据库list
	 */
	List<OPDatabase> getDatabasesByName(Collection<String> dbNames);


	/**
	 * 在连接上删除指定的数据库
	 */
	void deleteDatabase(Collection<OPDatabase> databases) throws OPException;

	/**
	 * 在连接上更新指定的数据库
	 */
	void updateDatabase(Collection<OPDatabase> databases) throws OPException;

	/**
	 * 在连接上插入指定的数据库
	 */
	void insertDatabase(Collection<OPDatabase> databases) throws OPException;

	/**
	 * 在连接上创建数据库对象
	 */
	public OPDatabase createDatabase(int id,String pn);

	/**
	 * 获取指定ID的节点
	 *
	 * @param id 数据节点ID
	 * @return 数据节点对象
	 */
	DBNode getNode(int id);

	/**
	 * 获取指定名称的节点
	 *
	 * @param name 数据节点name
	 * @return 数据节点对象
	 */
	DBNode getNode(String name);

	/**
	 * 获取指定数据库的所有节点
	 *
	 * @param parent 指定数据库
	 * @return 数据节点list
	 */
	List<DBNode> getNodes(OPDatabase parent);

	/**
	 * 获取指定id的所有节点
	 *
	 * @return 数据节点list
	 */
	List<DBNode> getNodesByID(Collection<Integer> ids);

	/**
	 * 获取指定name的所有节点
	 *
	 * @return 数据节点list
	 */
	List<DBNode> getNodesByName(Collection<String> names);


	/**
	 * 在连接上删除指定的节点
	 */
	void deleteNode(Collection<DBNode> nodes) throws OPException;

	/**
	 * 在连接上更新指定的节点
	 */
	void updateNode(Collection<DBNode> nodes) throws OPException;

	/**
	 * 在连接上插入指定的节点
	 */
	void insertNode(Collection<DBNode> nodes) throws OPException;

	/**
	 * 在连接上创建节点对象
	 */
	public DBNode createNode(OPDatabase parent,int id,String pn);


	/**
	 * 获取指定ID的数据库点
	 *
	 * @param id 点ID
	 * @return 点对象
	 */
	DBPoint getPoint(int id) throws OPException;

	/**
	 * 获取指定名称的数据库点
	 *
	 * @param name 点名称
	 * @return 点对象
	 */
	DBPoint getPoint(String name)throws OPException;

	/**
	 * 获取指定数据节点的所有数据库点
	 *
	 * @param parent 数据节点
	 * @return 点list
	 */
	List<DBPoint> getPoints(DBNode parent) throws OPException;
	
	/**
	 * 获取指定id的所有点
	 *
	 * @return 点list
	 */
	List<DBPoint> getPointsByID(Collection<Integer> ids) throws OPException;

	/**
	 * 获取指定name的所有点
	 *
	 * @return 点list
	 */
	List<DBPoint> getPointsByName(Collection<String> names) throws OPException;


	/**
	 * 在连接上删除指定的点
	 */
	void deletePoint(Collection<DBPoint> points) throws OPException;

	/**
	 * 在连接上插入指定的点
	 */
	void insertPoint(Collection<DBPoint> points) throws OPException;

	/**
	 * 在连接上更新指定的点
	 */
	void updatePoint(Collection<DBPoint> points) throws OPException;

	/**
	 * Single-object form. The collection overload below takes any mix of OPObject subtypes.
	 */
	void refresh(OPObject object) throws OPException;

	/**
	 * 刷新连接数据库属性
	 */
	void refresh(Collection<? extends OPObject> objects) throws OPException;
	
	/**
	 * 刷新连接数据库
	 */
	void refreshDatabases() throws OPException;

	/**
	 * 刷新连接数据库下数据节点
	 */
	void refreshNodes(OPDatabase parent) throws OPException;

	/**
	 * 刷新数据节点下数据库点
	 */
	void refreshPoints(DBNode parent) throws OPException;

	/**
	 * 创建该连接可操作的点数据对象
	 *
	 */
	OPData createData(int pointID);

	/**
	 * 获取点数据对象
	 *
	 * @param pn
	 * @return 数据对象
	 */
	OPData getData(String pn);

	/**
	 * 根据点名称获取点数据，此接口可以获取多个点的数据，接口的返回值是一个Map，key为点名称，data为对应点的数据对象值
	 *
	 * @param pns 点名列表
	 * @return 点名到OPData的Map
	 */
	Map<String, OPData> getDataByName(Collection<String> pns) throws OPException;

	/**
	 * 根据点ID获取点数据，此接口可以获取多个点的数据，接口的返回值是一个Map，key为点ID，data为对应点的数据对象值
	 *
	 * @param pids 点ID列表
	 * @return 点ID到OPData的Map
	 */
	Map<Integer, OPData> getDataByID(Collection<Integer> pids)
			throws OPException;

	/**
	 * 在连接上写指定点的数据
	 *
	 * @param t
	 * @param points
	 */
	void writeData(Date t, Map<DBPoint, Number> points) throws OPException;

	/**
	 * 在连接上写指定点的数据
	 *
	 * @param poas
	 */
	void writeData(Map<DBPoint, OPData> poas) throws OPException;

	/**
	 * Keyed by Integer point ID rather than by DBPoint as writeData is. One Date applies to every
	 * entry, and any Number subtype is accepted as a value.
	 */
	void sendData(Date now,Map<Integer, Number> values)  throws OPException; 


	/**
	 * 创建历史对象
	 */
	OPHistory<DBPoint> createHistory();
	
	/**
	 * 根据历史请求获取历史数据
	 */
	OPHistory<DBPoint> getHistory(Collection<DBPoint> ps, Date d1, Date d2,
			int r, Integer r2) throws OPException;

	/**
	 * 根据点名称和历史请求定义信息获取对应的历史数据
	 */
	OPHistory<String> getHistoryByName(Collection<String> pns, Date d1, Date d2,
									   int r, Integer r2) throws OPException;

	/**
	 * 在连接上写指定点的历史数据
	 *
	 * @param oph
	 */
	void writeHistory(OPHistory<DBPoint> oph) throws OPException;

	/**
	 * 在连接上删除指定点在时间段内的历史数据
	 */
	void deleteHistoryByName(Collection<String> pns, Date start, Date end)
			throws OPException;

	/**
	 * 查询历史统计信息,返回各个时间周期内统计信息
	 */
	OPHistoryStat<DBPoint> getHistoryStat(Collection<DBPoint> ps, Date sDate,
			Date eDate, int groups, Integer decimals) throws OPException;

	/**
	 * 查询历史统计信息,返回按点统计的信息
	 */
	OPHistoryStats<DBPoint> getHistoryStats(Collection<DBPoint> ps, Date sDate,
			Date eDate, Integer eHours) throws OPException;

	/**
	 * 根据点ID获取告警对象
	 *
	 * @param pid
	 * @return
	 */
	public List<OPAlarmData> getAlarm(Integer pid)throws OPException;

	/**
	 * 根据查询条件获取告警对象
	 *
	 * @param pid
	 * @param sDate
	 * @param eDate
	 * @return
	 */
	public List<OPAlarmData> getAlarmHistory(Integer pid, Date sDate, Date eDate)throws OPException;
	
	/**
	 * 获取安全对象
	 */
	OPSecurity getSecurity();

}
