package lanvorio.net.oo;

import java.util.Date;

/**
 * 数据库的元数据
 *
 */
public interface OPDatabaseMetadata {

	/**
	 * 访问Server接口版本号
	 */
	OPVersion getProtocolVersion();

	/**
	 * 数据库版本号
	 */
	OPVersion getDatabaseVersion();
	
	/**
	 * 编码
	 */
	String getEncoding();
	
	/**
	 * 最近更新时间
	 */
	Date getLastModifyDate();
	
	/**
	 * 获取指定字段的元数据
	 */
	OPMetadata getMetadata(int type, int kind);
	
}
