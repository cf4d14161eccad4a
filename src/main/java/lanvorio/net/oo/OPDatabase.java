package lanvorio.net.oo;

import java.util.List;

/**
 * 数据库对象,保存了某一个子系统中的数据源的描述信息.
 * <p>
 * 具有分层树状结构
 *
 */
public interface OPDatabase extends OPObject {
	
	/**
	 * 默认DB_NAME
	 */
	public static final String DB_NAME = "W3";

	/**
	 * Numeric ID 0, declared beside the default name DB_NAME ("W3").
	 */
	public static final int DB_ID = 0;
	/**
	 * 返回所有数据节点
	 */
	List<DBNode> getNodes() throws OPException;

	/**
	 * 获取其所属数据库节点
	 *
	 * @param id 节点ID
	 * @return 数据节点
	 */
	DBNode getNode(int id) throws OPException;
	
	/**
	 * 获取其所属数据库节点
	 *
	 * @param nodeName 节点名称
	 * @return 数据节点
	 */
	DBNode getNode(String nodeName) throws OPException;

	/**
	 * 在连接上创建节点对象
	 */
	DBNode createNode(int id,String pn);

	/**
	 * 在连接上创建节点对象
	 */
	DBNode createNode(String pn);
	
	/**
	 * 在连接上创建节点对象
	 */
	DBNode createNode();
	
	/**
	 * 删除数据节点
	 */
	void delete(DBNode node) throws OPException;
	
	/**
	 * 插入数据节点
	 */
	void insert(DBNode node) throws OPException;
	
	/**
	 * 更新数据节点
	 */
	void update(DBNode node) throws OPException;

	/**
	 * 刷新所有节点
	 */
	void refreshNodes() throws OPException;

}
