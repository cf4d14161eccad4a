package lanvorio.net.oo;

import java.util.Date;

/**
 * 数据块,包含多个Field数据
 *
 */
public interface OPBlock {

	/**
	 * 特殊常量
	 */
	public static final String UNKNOWN = "n/a";
	/**
	 * Fixed marker strings beside UNKNOWN ("n/a"). Compare them with equals, since a string read
	 * from a block need not be the same instance.
	 */
	public static final String ERROR = "err";
	public static final String YES = "Yes";
	public static final String NO = "No";

	/**
	 * 根据标签获取数据块中的值
	 * @param fieldCode
	 * @return
	 */
	Object getValue(String fieldCode);

	/**
	 * 更新数据块中的数据
	 * @param fieldCode
	 * @param value
	 */
	void putValue(String fieldCode,Object value);

	/**
	 * 获取数据块元数据
	 * @return
	 */
	OPMetadata getMetadata();

	/**
	 * 数据转换成数据流
	 */
	byte[] getBytes();

	/**
	 * 获取某一字段的值(String)
	 * @param fieldCode 字段标签
	 * @return 字段值(String)
	 */
	String getValueString(String fieldCode);

	/**
	 * 获取某一字段的值(double)
	 * @param fieldCode 字段标签
	 * @return 字段值(double)
	 */
	Double getValueDouble(String fieldCode);

	/**
	 * 获取某一字段的值(int)
	 * @param fieldCode 字段标签
	 * @return 字段值(int)
	 */
	Integer getValueInt(String fieldCode);

	/**
	 * 获取某一字段的值(Date)
	 * @param fieldCode 字段标签
	 * @return 字段值(Date)
	 */
	Date getValueDate(String fieldCode);

	/**
	 * 获取某一字段的值(Byte)
	 * @param fieldCode 字段标签
	 * @return 字段值(Byte)
	 */
	Byte getValueByte(String fieldCode);

	/**
	 * 获取某一字段的值(byte[])
	 * @param fieldCode 字段标签
	 * @return 字段值(byte[])
	 */
	byte[] getValueBytes(String fieldCode);

}
