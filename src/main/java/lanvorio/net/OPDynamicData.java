/*
 * Wraps a point's real-time record, laid out by a dynamic template from the database metadata, and
 * exposes its AS status word as named bits. Getters test one bit with isOn, and setters go through
 * setOn and setOff, which rewrite AS with putValue. Bit 15 is timeout and bits 8–9 are quality.
 * Bits 2, 3, 4, 5, 7, 11 and 13 are alarm-low, alarm-high, alarm2, alarm-check, alarm, scan and
 * alarm-ack.
 */
package lanvorio.net;

import lanvorio.net.common.DynamicData;
import lanvorio.net.scheme.OPDataBaseMetaData;
import lanvorio.net.utils.OPProtocolUtils;

public class OPDynamicData extends DynamicData
{
	static final String FIELD_TIMEOUT = "TIMEOUT";
	static final String FIELD_ALMACK = "ALMACK";
	static final String FIELD_SCAN = "SCAN";
	static final String FIELD_QUALITY = "QUAL";
	static final String FIELD_ALARM = "ALARM";
	static final String FIELD_ALMCHK = "ALMCHK";
	static final String FIELD_ALMHIG = "ALMHIG";
	static final String FIELD_ALMLOW = "ALMLOW";
	static final String FIELD_DXV = "DXV";
	static final String FIELDV_QUALITY = "QUAL_";
	
	static final String QUALITY_DESC_TIMEOUT = "Timeout";
	static final String QUALITY_DESC_GOOD = "Good";
	static final String QUALITY_DESC_FAIR = "Fair";
	static final String QUALITY_DESC_POOR = "Poor";
	static final String QUALITY_DESC_BAD = "Bad";
		
	OPDynamicData()
	{
	}
	
	/**
	 * The buffer is a fresh zeroed array of the template's total length, so every AS flag starts
	 * cleared.
	 */
	OPDynamicData(final OPDataBaseMetaData dataBaseMetaData, final String typeName)
	{
		this.templateID = OPProtocolUtils.getTemplateIDFromTypeName(typeName);
		this.charsetName = dataBaseMetaData.getEncoding();
		this.fieldTemp = dataBaseMetaData.getDynamic(new Integer(this.templateID));
		this.bytes = new byte[this.fieldTemp.getTotalLength()];
	}
	
	public String getQualityString()
	{
		if((getAS() & 0x8000)!=0)
			return QUALITY_DESC_TIMEOUT;
		
		// Bits 8–9 are shifted down to 0–3, so AS 0x0300 yields 3. Timeout was checked first, so
		// it wins over any quality value.
		switch((getAS() & 0x300) >> 8)
		{
		case QUALITY_GOOD:
			return QUALITY_DESC_GOOD;
		case QUALITY_NORMAL:
			return QUALITY_DESC_FAIR;
		case QUALITY_WEAK:
			return QUALITY_DESC_POOR;
		case QUALITY_BAD:
			return QUALITY_DESC_BAD;
		}
		
		return "n/a";
	}
	
	public Boolean isAlarmAck()
	{
		return isOn(13);
	}
	
	public Boolean isAlarmCheck()
	{
		return isOn(5);
	}
	
	public Boolean isAlarmLow()
	{
		return isOn(2);
	}
	
	public Boolean isTimeout()
	{
		return isOn(15);
	}
	
	public Boolean isAlarm()
	{
		return isOn(7);
	}
	
	public Boolean isAlarm2()
	{
		return isOn(4);
	}
	
	public Boolean isAlarmHigh()
	{
		return isOn(3);
	}
	
	public void setAlarmAck(boolean flag)
	{
		if(flag) setOn(13);else setOff(13);
	}
	
	public void setAlarmCheck(boolean flag)
	{
		if(flag) setOn(5);else setOff(5);
	}
	
	public void setAlarmHigh(boolean flag)
	{
		if(flag) setOn(3);else setOff(3);
	}
	
	public void setAlarmLow(boolean flag)
	{
		if(flag) setOn(2);else setOff(2);
	}
	
	public void setQuality(String quality)
	{
		// Only the four listed words change AS, and any other string, Fair included, leaves it
		// unchanged. Timeout keeps the existing quality bits.
		if(quality.equalsIgnoreCase("Timeout"))
			setOn(15);
		else if(quality.equalsIgnoreCase("Bad"))
		{
			setOn(8);
			setOn(9);
		}
		else if(quality.equalsIgnoreCase("Poor"))
		{
			setOff(8);
			setOn(9);
		}
		else if(quality.equalsIgnoreCase("Good"))
		{
			setOff(8);
			setOff(9);
		}
	}
	
	public void setTimeout(boolean flag)
	{
		if(flag) setOn(15);else setOff(15);
	}
	
	public void setAlarm2(boolean flag)
	{
		if(flag) setOn(4);else setOff(4);
	}
	
	public String toString()
	{
		StringBuffer str = new StringBuffer();
		str.append(getAS() + "");
		return str.toString();
	}
	
	protected void setOn(int bitIndex)
	{
		putValue("AS", (short)(1 << bitIndex | getAS()));
	}
	
	protected void setOff(int bitIndex)
	{
		// Clearing by subtraction is only correct when the bit is already set, hence the isOn
		// check; for example, AS 0x0300 minus 0x0100 gives 0x0200.
		if(isOn(bitIndex))
			putValue("AS", (short)(getAS() - (1 << bitIndex)));
	}

	public Boolean isScan()
	{
		return isOn(11);
	}
	
	public void setScan(boolean flag)
	{
		if(flag) setOn(11);else setOff(11);
	}
}
