/*
 * Holds one history sample in a byte buffer laid out by a dynamic-field template, and prints time,
 * AV and AS in toString. The metadata constructor looks up the template by type name. The
 * three-argument constructor reuses a caller's charset and template, which is how HistoryTranslate
 * builds interpolated samples that share the source record's layout.
 */
package lanvorio.net;

import lanvorio.net.common.DynamicData;
import lanvorio.net.scheme.OPDataBaseMetaData;
import lanvorio.net.scheme.OPSchemeNodeTemplate;
import lanvorio.net.utils.OPProtocolUtils;

/**
 * 历史数据对象
 *
 */
public class OPHisData extends DynamicData
{
	OPHisData()
	{
	}
	
	OPHisData(final OPDataBaseMetaData dataBaseMetaData, final String typeName)
	{
		this.templateID = OPProtocolUtils.getTemplateIDFromTypeName(typeName);
		this.charsetName = dataBaseMetaData.getEncoding();
		this.fieldTemp = dataBaseMetaData.getDynamic(new Integer(this.templateID));
		this.bytes = new byte[this.fieldTemp.getTotalLength()];
	}
	
	OPHisData(final String typeName, final String charSetName, final OPSchemeNodeTemplate fieldTemp)
	{
		this.templateID = OPProtocolUtils.getTemplateIDFromTypeName(typeName);
		this.charsetName = charSetName;
		this.fieldTemp = fieldTemp;
		this.bytes = new byte[this.fieldTemp.getTotalLength()];
	}
	
	public String toString()
	{
		StringBuffer str = new StringBuffer();
		str.append("DynamicData: time:");
		str.append(OPNetConst.DATAFORMAT.format(getTime()));
		str.append(",AV:");
		str.append(getAV());
		str.append(",AS:");
		str.append(getAS());
		return str.toString();
	}
}
