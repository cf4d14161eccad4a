/*
 * Declares the contract for a database point as constants plus paired accessors. The constants
 * cover alarm masks, record types, archive, deadband, compression and alarm colour levels,
 * two-letter field codes and dotted dynamic-data names. Getters return boxed Integer, Double or
 * Boolean. The numeric setters take primitives, except setFlag, which takes Integer. Configuration
 * accessors sit alongside live getStatus, getValue and getTime. The parent link runs upward
 * through getParent and getParentID. Text getters for archive, deadband type, compression, point
 * source and record type exist beside their numeric counterparts.
 */
package lanvorio.net.oo;

import java.util.Date;

/**
 * 数据库点,表达对数据库中点的描述信息
 */
public interface DBPoint extends OPObject {

	/**
	 * 报警级别常量
	 */
	public static final int ALARM_AX_NONE = 0;
	/**
	 * The analog alarm values are bit flags L=1, H=2, L2=4 and H2=8. Each combined name is the sum
	 * of its parts, e.g. H2_L2_H_L = 8+4+2+1 = 15. A single limit is tested with (value &
	 * ALARM_AX_H) != 0.
	 */
	public static final int ALARM_AX_L = 1;
	public static final int ALARM_AX_H = 2;
	public static final int ALARM_AX_H_L = 3;
	public static final int ALARM_AX_L2 = 4;
	public static final int ALARM_AX_L2_L = 5;
	public static final int ALARM_AX_L2_H = 6;
	public static final int ALARM_AX_L2_H_L = 7;
	public static final int ALARM_AX_H2 = 8;
	public static final int ALARM_AX_H2_L = 9;
	public static final int ALARM_AX_H2_H = 10;
	public static final int ALARM_AX_H2_H_L = 11;
	public static final int ALARM_AX_H2_L2 = 12;
	public static final int ALARM_AX_H2_L2_L = 13;
	public static final int ALARM_AX_H2_L2_H = 14;
	public static final int ALARM_AX_H2_L2_H_L = 15;

	/**
	 * 开关量报警级别
	 */
	public static final int ALARM_DX_NONE = 0;
	/**
	 * The digital alarm values also combine as bits: ANY is 3, which is TO_0 (1) | TO_1 (2).
	 */
	public static final int ALARM_DX_TO_0 = 1;
	public static final int ALARM_DX_TO_1 = 2;
	public static final int ALARM_DX_ANY = 3;

	/**
	 * 点类型常量
	 */
	public static final int RECORD_TYPE_AX = 0;
	/**
	 * The integer record types run 0 to 4, in the same order as getRecordType documents them.
	 */
	public static final int RECORD_TYPE_DX = 1;
	public static final int RECORD_TYPE_I2 = 2;
	public static final int RECORD_TYPE_I4 = 3;
	public static final int RECORD_TYPE_R8 = 4;

	/**
	 * String codes whose suffixes match the integer record type names above, e.g. RECORD_TYPE_AX
	 * (0) and "AX".
	 */
	public static final String RECORD_TYPE_CODE_AX = "AX";
	public static final String RECORD_TYPE_CODE_DX = "DX";
	public static final String RECORD_TYPE_CODE_I2 = "I2";
	public static final String RECORD_TYPE_CODE_I4 = "I4";
	public static final String RECORD_TYPE_CODE_R8 = "R8";

	/**
	 * 档案类型
	 */
	public static final int ARCHIVE_NO = 0;
	/**
	 * Integer encoding of the archive flag, while setArchive itself takes a boolean and isArchive
	 * returns Boolean.
	 */
	public static final int ARCHIVE_YES = 1;

	/**
	 * 点类型
	 */
	public static final int POINT_TYPE_DES = 0;
	public static final int POINT_TYPE_CALC = 1;

	/**
	 * 死区
	 */
	public static final int DEAD_BAND_PCT = 0;
	/**
	 * Two deadband modes, 0 and 1, for the value passed to setDeadbandType.
	 */
	public static final int DEAD_BAND_ENG = 1;

	/**
	 * 压缩类型
	 */
	public static final int COMPRESS_TYPE_DEADBAND = 0;
	/**
	 * Three compression modes numbered 0 to 2.
	 */
	public static final int COMPRESS_TYPE_LINER = 1;
	public static final int COMPRESS_TYPE_NONES = 2;

	/**
	 * 告警级别
	 */
	public static final int ALARM_LEVEL_RED = 0;
	/**
	 * The colour levels count upward from 0 for red to 3 for green.
	 */
	public static final int ALARM_LEVEL_YELLOW = 1;
	public static final int ALARM_LEVEL_WHITE = 2;
	public static final int ALARM_LEVEL_GREEN = 3;

	/**
	 * 点字段FieldCode
	 */
	public static final String FIELD_CT = "CT";
	public static final String FIELD_LC = "LC";
	public static final String FIELD_KR = "KR";
	public static final String FIELD_AN = "AN";
	public static final String FIELD_FQ = "FQ";
	public static final String FIELD_EU = "EU";
	public static final String FIELD_ND = "ND";
	public static final String FIELD_RT = "RT";
	public static final String FIELD_PT = "PT";
	public static final String FIELD_AP = "AP";
	public static final String FIELD_AR = "AR";
	public static final String FIELD_FL = "FL";
	public static final String FIELD_ST = "ST";
	public static final String FIELD_RS = "RS";
	public static final String FIELD_FM = "FM";
	public static final String FIELD_IV = "IV";
	public static final String FIELD_KT = "KT";
	public static final String FIELD_EX = "EX";
	public static final String FIELD_TV = "TV";
	public static final String FIELD_BV = "BV";
	public static final String FIELD_HL = "HL";
	public static final String FIELD_LL = "LL";
	public static final String FIELD_ZH = "ZH";
	public static final String FIELD_ZL = "ZL";
	public static final String FIELD_DB = "DB";
	public static final String FIELD_DT = "DT";
	public static final String FIELD_KZ = "KZ";
	public static final String FIELD_CP = "CP";
	public static final String FIELD_BP = "BP";
	public static final String FIELD_HW = "HW";
	public static final String FIELD_SG = "SG";

	/**
	 * 点特殊fieldv
	 */
	public static final String FIELDV_PN_GLOBAL = "PN_GLOBAL";
	/**
	 * Each "DATA." name equals OPData.PREFIX joined to an OPData field code, e.g. "DATA." + "AV"
	 * gives FIELDV_AV and "DATA." + "AS_HEX" gives FIELDV_AS_HEX.
	 */
	public static final String FIELDV_ND_ED = "ND_ED";
	public static final String FIELDV_SCAN = "DATA.STATUS.SCAN";
	public static final String FIELDV_QUALITY = "DATA.STATUS.QUAL_";
	public static final String FIELDV_ALMACK = "DATA.STATUS.ALMACK";
	/**
	 * This is not a separate field: it holds exactly the same string as FIELDV_ALMACK.
	 */
	public static final String FIELDV_ALMCHK = FIELDV_ALMACK;
	public static final String FIELDV_ALARM = "DATA.STATUS.ALARM";
	public static final String FIELDV_AV = "DATA.AV";
	public static final String FIELDV_AS = "DATA.AS";
	public static final String FIELDV_TM = "DATA.TM";
	public static final String FIELDV_AV_N = "DATA.AV_N";
	public static final String FIELDV_AS_BIN = "DATA.AS_BIN";
	public static final String FIELDV_AS_HEX = "DATA.AS_HEX";


	// 点ID的最小有效值
	public static final int MINMUM_ID = 1025;

	/**
	 * 中文描述
	 * @return
	 */
	String getAliasName();

	void setAliasName(String aliasName);

	/**
	 * 各级报警类及类型,位解释
	 */
	Integer getAlarmLevel();

	void setAlarmLevel(int alarmLevel);

	/**
	 * 是否建档
	 * @return
	 */
	Boolean isArchive();

	/**
	 * 是否档案用
	 * @param isArchive
	 */
	void setArchive(boolean isArchive);

	/**
	 * 档案类型
	 * @return
	 */
	String getArchiveText();

	/**
	 * IO端口/断面序号/机器号
	 * @return
	 */
	Integer getChannel();

	/**
	 * IO端口/断面序号/机器号
	 * @param channel
	 */
	void setChannel(int channel);

	/**
	 * 模拟值底限
	 */
	Double getBottomValue();

	/**
	 * The bottom and top values are doubles, while the high and low limits further down are
	 * integers.
	 */
	void setBottomValue(double bottomValue);

	/**
	 * F[KZ]
	 * @return
	 */
	Integer getController();

	void setController(int controller);

	/**
	 * 变化时间
	 */
	Date getChangeTime();

	/**
	 * 压缩死区
	 * @return
	 */
	Double getDeadband();

	void setDeadband(double deadband);

	/**
	 * [DT]
	 */
	Integer getDeadbandType();

	/**
	 * Takes an int code, while getDeadbandTypeText offers the same property as text.
	 */
	void setDeadbandType(int deadbandType);

	/**
	 * 死区类型
	 * @return
	 */
	String getDeadbandTypeText();

	/**
	 * 描述
	 */
	@Override
	String getDescription();

	@Override
	void setDescription(String description);

	/**
	 * 输出显示单位
	 * @return
	 */
	String getEngineeringUnit();

	void setEngineeringUnit(String engineeringUnit);

	/**
	 * F[CP].
	 * @return
	 */
	String getExpression();

	void setExpression(String expression);

	/**
	 * 报警级别(DX)/位域(AX)
	 */
	Integer getFlag();

	/**
	 * This is the only numeric setter here that takes a boxed Integer instead of a primitive.
	 */
	void setFlag(Integer flag);

	/**
	 * F[RS]
	 * @return
	 */
	Integer getDisplayFormat();

	void setDisplayFormat(int displayFormat);

	/**
	 * 扫描频率
	 */
	Integer getFrequence();

	void setFrequence(int frequperiod);

	/**
	 * [HL].输入工程单位限制量
	 */
	Integer getHighLimit();

	/**
	 * The four limits (high, low, high-high, low-low) all use int, unlike the double bottom and
	 * top values.
	 */
	void setHighLimit(int highLimit);

	/**
	 * 点的来源方式
	 */
	Integer getLocation();

	void setLocation(int loc);

	/**
	 * AX点起始/初始(初值)
	 */
	Double getInitialValue();

	void setInitialValue(double value);

	/**
	 * F[KT].模数转换类型
	 * @return
	 */
	String getCharacteristic();

	void setCharacteristic(String sCharacteristic);

	/**
	 * 计算方式
	 */
	Integer getCalcType();

	void setCalcType(int calcType);

	/**
	 * 压缩方式
	 */
	Integer getCompressType();

	/**
	 * Takes an int code, and getCompressTypeText exposes the same property as text.
	 */
	void setCompressType(int compressType);

	/**
	 * 压缩方式
	 */
	String getCompressTypeText();

	/**
	 * 告警类型
	 */
	Integer getAlarmType();

	void setAlarmType(int alarmType);

	/**
	 * [LL].输入工程单位限制量
	 */
	Integer getLowLimit();

	void setLowLimit(int lowLimit);

	/**
	 * Source点所在ND
	 */
	Integer getPointSource();

	void setPointSource(int pointSource);

	/**
	 * Source点所在ND
	 */
	String getPointSourceText();

	/**
	 * 开关点的0值描述
	 */
	String getResetDescription();

	void setResetDescription(String resetDescription);

	/**
	 * 点类型(0:AX,1:DX,2:I2,3:I4,4:R8)
	 */
	Integer getRecordType();

	/**
	 * 点类型
	 */
	String getRecordTypeText();

	/**
	 * 开关点的1值描述
	 * @return
	 */
	String getSetDescription();

	/**
	 * The parameter is named mcDeviceName, yet the javadoc above the getter describes this
	 * property as the text for value 1.
	 */
	void setSetDescription(String mcDeviceName);

	/**
	 * 输出工程单位限制量
	 */
	Double getTopValue();

	void setTopValue(double topValue);

	/**
	 * 高高限
	 */
	Integer getHighHighLimit();

	void setHighHighLimit(int highHighLimit);

	/**
	 * 低低限
	 */
	Integer getLowLowLimit();

	void setLowLowLimit(int lowLowLimit);

	/**
	 * Status of the current value, read alongside getValue and getTime rather than the
	 * configuration fields.
	 */
	OPStatus getStatus();

	/**
	 * 结果
	 */
    Double getValue();

    /**
     * Timestamp of the current value, declared separately from getChangeTime above.
     */
    Date getTime();

	/**
	 * 点是否属于指定安全组（F[SG]）
	 * @return
	 */
    Boolean isInSecurityGroup(int groupID);
	/**
	 * 设置点对安全组（F[SG]）的归属
	 */
	void setInSecurityGroup(int groupID,boolean isInSecurityGroup);

	/**
	 * 所属节点
	 * @return
	 */
	DBNode getParent();

	/**
	 * Owning node's ID as a boxed Integer, returned without going through the DBNode from
	 * getParent.
	 */
	Integer getParentID();

	@Override
	String  getGlobalName();

}
