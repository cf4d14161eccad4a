package lanvorio.net.oo;

import java.util.List;

/**
 * 数据节点
 */
public interface DBNode extends OPObject {

	
	/**
	 * 数据节点FIELD CODE
	 */
	public static final String FIELD_LC = "LC";

	/**
	 * 在节点上创建点
	 */
	DBPoint createPoint(int id,String pn,int location);
	/**
	 * Overload without an ID. How the ID is chosen is not fixed by this interface.
	 */
	DBPoint createPoint(String pn,int location);
	
	DBPoint createPoint();
	
	/**
	 * 返回其所属数据库
	 */
	OPDatabase getParent();

	/**
	 * 返回其所属数据库ID
	 */
	Integer getParentID();
	
	/**
	 * 获取其所属的点
	 * @param pointName 点名
	 * @return 点
	 */
	DBPoint getPoint(String pointName) throws OPException;

	/**
	 * 获取其所属的点
	 * @param pointId 点ID
	 * @return 点
	 */
	DBPoint getPoint(int pointId) throws OPException;

	/**
	 * 获取其所属的点
	 * @return 点
	 */
	List<DBPoint> getPoints() throws OPException;

	@Override
	String getGlobalName();
	
	/**
	 * 在该节点创建点
	 */
	void insert(DBPoint point) throws OPException;
	/**
	 * Batch form of the single-point insert. The same pairing holds for update and delete below.
	 */
	void insert(List<DBPoint> points) throws OPException;
	
	/**
	 * 在该节点更新点
	 */
	void update(DBPoint point) throws OPException;
	void update(List<DBPoint> points) throws OPException;
	
	/**
	 * 在该节点删除点
	 * @param point 要删除的点
	 */
	void delete(DBPoint point) throws OPException;
	void delete(List<DBPoint> points) throws OPException;

	/**
	 * 强制刷新所有点
	 */
	void refreshPoints() throws OPException;
	
	/**
	 * 是否支持告警
	 */
	boolean isAlarmSupport();
	/**
	 * Paired with isAlarmSupport above.
	 */
	void setAlarmSupport(boolean alarmSupport);

}
