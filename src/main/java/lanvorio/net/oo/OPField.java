package lanvorio.net.oo;

import java.util.List;

/**
 * Describes one field of an object's metadata. getValueType returns one of the VALUE_TYPE codes
 * below. The codes are not contiguous, since 6 to 8 have no constant here, so they should not be
 * treated as a range.
 */
public interface OPField
{
	/** 值类型为字节类型 */
	int VALUE_TYPE_BYTE = 0x0001;

	/** 值类型为短整形类型 */
	int VALUE_TYPE_SHORT = 0x0002;

	/** 值类型为整形类型 */
	int VALUE_TYPE_INT = 0x0003;

	/** 值类型为4字节浮点类型 */
	int VALUE_TYPE_FLOAT = 0x0004;

	/** 值类型为单字符类型 */
	int VALUE_TYPE_CHAR = 0x0005;

	/** 值类型为时间类型的数据类型 */
	int VALUE_TYPE_TIME = 0x0009;

	/** 值类型为二进制数据类型 */
	int VALUE_TYPE_BINARY = 0x000A;

	/**
	 * 返回字段名
	 * 
	 * @return 字段名 String类型
	 */
	public String getName();

	/**
	 * 字段描述
	 * 
	 * @return 字段描述 String类型
	 */
	public String getDesc();

	/**
	 * 返回字段值的数据类型
	 * 
	 * @return 字段值的数据类型 Integer类型
	 */
	public Integer getValueType();

	/**
	 * 返回字段默认值
	 * 
	 * @return 字段默认值 String类型
	 */
	public String getDefaultValue();

	/**
	 * 判断是否为唯一值得字段
	 * 
	 * @return true|false 布尔类型
	 */
	public boolean isUnique();

	/**
	 * 判断是否为只读字段
	 * 
	 * @return true|false 布尔类型
	 */
	public boolean isReadOnly();

	/**
	 * 返回字段最大长度
	 * 
	 * @return 字段最大长度 int类型
	 */
	public int getLength();

	/**
	 * 返回本地化字段ID清单
	 * 
	 * @return 本地化字段ID清单 List集合
	 */
	public List<Integer> getPreparedIDs();

	/**
	 * 返回本地化字段值的清单
	 * 
	 * @return 本地化字段值的清单 List集合
	 */
	public List<String> getPreparedValues();

	/**
	 * 返回本地化后的ID
	 * 
	 * @param value
	 *            需要本地化的字符串
	 * @return 本地化后的ID Integer类型
	 */
	public Integer getPreparedID(String value);

	/**
	 * 返回本地化后的字符串
	 * 
	 * @param id
	 *            本地化ID
	 * @return 本地化后的字符串 String类型
	 */
	public String getPreparedValue(int id);
}
