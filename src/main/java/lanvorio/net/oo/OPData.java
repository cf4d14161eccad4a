/*
 * Dynamic value block that adds typed value, time and status accessors to OPBlock. Field codes are
 * unprefixed, and adding PREFIX gives dotted names, e.g. "DATA." + "AV" = "DATA.AV", matching
 * DBPoint.FIELDV_AV.
 */
package lanvorio.net.oo;

import java.util.Date;

/**
 * 动态数据.
 *
 */
public interface OPData extends OPBlock {

	/**
	 * 数据字段常量
	 */
	public static final String PREFIX = "DATA.";
	public static final String FIELD_AV = "AV";
	public static final String FIELD_AS = "AS";
	public static final String FIELD_TM = "TM";
	public static final String FIELDV_AV_N = "AV_N";
	public static final String FIELDV_AS_BIN = "AS_BIN";
	public static final String FIELDV_AS_HEX = "AS_HEX";

	public OPStatus getStatus();

	public Double getValue();

	public Date getDateTime();

	public void setValue(Double value);

	public void setDateTime(Date dateTime);

	public void setStatus(OPStatus status);

}
