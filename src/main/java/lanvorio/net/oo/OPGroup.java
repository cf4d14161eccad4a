package lanvorio.net.oo;

/**
 * Object Programming 的用户组
 */
public interface OPGroup extends OPBlock
{
	/**
	 * 返回组ID.
	 * @return Integer 整形
	 */
	public Integer getID();

	/**
	 * 返回组名.
	 * @return String 字符串
	 */
	public String getName();

	/**
	 * 是否为节点组.
	 * @return boolean 布尔类型
	 */
	public boolean isNode();
}
