package lanvorio.net.oo;

/**
 * Four-part version number whose compatibility with another version is decided by isCompatibility.
 */
public interface OPVersion
{
	/**
	 * 返回修订版本号
	 * @return int 整形
	 */
	public int getRevisor();

	/**
	 * 返回主版本号
	 * @return int 整形
	 */
	public int getMajor();

	/**
	 * 返回次要版本号
	 * @return int 整形
	 */
	public int getMinor();
	
	/**
	 * 返回保留版本号
	 * @return int 整形
	 */
	public int getReserve();
	
	/**
	 * 判断版本号是否兼容
	 * @param another 另一个OPVersion对象
	 * @return boolean 布尔类型
	 */
	public boolean isCompatibility(OPVersion another);
}
