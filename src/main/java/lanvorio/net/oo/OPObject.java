package lanvorio.net.oo;

/**
 * Object Programming 的对象，对象的属性值都存放在一个块中。
 * 对象可分为静态管理的对象和动态管理的对象,每个对象有唯一确定的ID
 */

public interface OPObject extends OPBlock
{
	/** 由服务器生成主键 */
	int ID_GENERATE = 0;

	/** 字段名域 */
	char NAME_SPLITER = '.';

	/** 动态对象有ID */
	String FIELD_ID = "ID";

	/** 静态对象有PN */
	String FIELD_PN = "PN";

	/** 基本属性对象描述 */
	String FIELD_ED = "ED";

	/** 扩展属性对象描述 */
	String FIELD_ND = "ND";

	/**
	 * 返回对象ID
	 * 
	 * @return Integer对象
	 */
	public Integer getID();

	/**
	 * 返回对象的名称
	 * 
	 * @return String对象
	 */
	public String getName();

	/**
	 * 返回对象的全名
	 * 
	 * @return String对象
	 */
	public String getGlobalName();

	/**
	 * 返回对象的描述
	 * 
	 * @return String对象
	 */
	public String getDescription();

	/**
	 * 设置对象的描述
	 * 
	 * @param description
	 *            对象的描述信息
	 */
	public void setDescription(String description);

	/**
	 * 返回对象的父亲对象
	 * 
	 * @return OPObject父亲对象
	 */
	public OPObject getParent();

	/**
	 * 刷新对象
	 * 
	 * @throws OPException
	 */
	public void refresh() throws OPException;

	/**
	 * 创建块
	 * 
	 * @return OPData对象
	 */
	public OPData createData();

	/**
	 * Returns the object's data block, as distinct from createData above.
	 * OPException.createNoField reads the PN field through getValue and casts it to String.
	 */
	public OPData getData();
}
