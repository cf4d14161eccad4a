package lanvorio.net.oo;

import java.util.List;

/**
 * Object Programming 的对象元数据
 */
public interface OPMetadata
{
	/** 说明对象的单个字段 {@value} 为静态字段 */
	int STYLE_STATIC = 1;

	/** 说明对象的单个字段 {@value} 为动态字段 */
	int STYLE_DYNAMIC = 0;

	/** 说明对象的单个字段 {@value} 位根对象 */
	int OBJECT_ROOT = 0;

	/** 说明对象的单个字段 {@value} 位节点,是由点和属性组成的对象 */
	int OBJECT_NODE = 16;//节点

	/** 说明对象的单个字段 {@value} 是系统节点 */
	int OBJECT_SYSTEMNODE = 17;//节点

	/** 说明对象的单个字段 {@value} 是系统变量,是由变量和属性组成的对象 */
	int OBJECT_SYSTEMVAR = 40;//系统变量-点扩展

	/** 说明对象的单个字段 {@value} 位模拟量点 */
	int OBJECT_AX = 32;

	/** 说明对象的单个字段 {@value} 位数字量点 */
	int OBJECT_DX = 33;

	/** 说明对象的单个字段 {@value} 位2字节整点 */
	int OBJECT_I2 = 34;

	/** 说明对象的单个字段 {@value} 位4字节整点 */
	int OBJECT_I4 = 35;

	/** 说明对象的单个字段 {@value} 位浮点 */
	int OBJECT_R8 = 36;

	/** 说明对象的单个字段 {@value} 位采集器,是由点和属性组成的对象 */
	int OBJECT_COLLECTOR = 48;

	/** 说明对象的单个字段 {@value} 位设备,是由点和属性组成的对象 */
	int OBJECT_DEVICE = 64;

	/* 以下类型不强制要求。 */

	/** 说明对象的单个字段 {@value} 位告警数据 */
	int OBJECT_ALARM_DATA = -1;

	/** 说明对象的单个字段 {@value} 位统计数据 */
	int OBJECT_STAT = -2;//定义统计数据的类型

	/** 说明对象的单个字段 {@value} 位统计数据集 */
	int OBJECT_STATS = -3;//定义统计数据的类型

	/** 说明对象的单个字段 {@value} 位用户对象 */
	int OBJECT_USER = -4;

	/** 说明对象的单个字段 {@value} 位安全组对象 */
	int OBJECT_GROUP = -5;

	/** 说明对象的单个字段 {@value} 位版本对象 */
	int OBJECT_VERSION = -6;

	/** 说明对象的单个字段 {@value} 位AS对象 */
	int OBJECT_AS = -7;

	/**
	 * 返回对象Metadata ID
	 * 
	 * @return Integer对象
	 */
	public Integer getID();

	/**
	 * 返回对象Metadata的名称
	 * 
	 * @return String对象
	 */
	public String getName();

	/**
	 * 返回对象Metadata的字段
	 * 
	 * @return List字段集合
	 */
	public List<OPField> getFields();

	/**
	 * 查询Metadata的字段
	 * 
	 * @param strfieldName
	 *            传入需要查询的字段
	 * @return 返回OPField字段对象
	 */
	public OPField getField(String strfieldName);

	/**
	 * 返回Metadata字段总长度
	 * 
	 * @return 整形数值
	 */
	public int getTotalLength();

	/**
	 * 返回字符集
	 * 
	 * @return 字符集名称
	 */
	public String getCharSet();
}
