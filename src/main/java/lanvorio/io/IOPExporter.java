package lanvorio.io;

import lanvorio.net.IOPConnect;

/**
 * 把OPConnect中的数据导出到文件
 *
 */
public interface IOPExporter {
	/**
	 * 导出一个数据库中的所有节点信息
	 * @param soc 连接
	 * @param dbN 数据库名
	 * @return 返回数据信息，null: 没有符合条件的节点，或已经被删除
	 */
	public StringBuffer exportDB(IOPConnect soc, String dbN);
	
	/**
	 * 导出一个OPNode的所有非省略字段的OPStaticInfo信息
	 * @param soc 连接
	 * @param nodePN 节点名
	 * @return 返回数据信息，null: 没有符合条件的节点，或已经被删除
	 */
	public StringBuffer exportOPNode(IOPConnect soc, String nodePN);
	
	/**
	 * 导出一个OPStaticInfo所有非省略字段的数据
	 * @param soc 连接
	 * @param pName SI的名字
	 * @return 返回数据信息，null: 没有符合条件的点，或已经被删除
	 */
	public StringBuffer exportOPPoint(IOPConnect soc, String pName);
}
