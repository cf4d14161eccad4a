/*
 * Represents a static point as a fixed-length record laid out by a template chosen from its type,
 * plus an extra UTF string when the metadata reports an EX field for that template. An instance is
 * built in one of three ways: from defaults, by wrapping an existing buffer as OPNode.translate
 * does, or by read. read takes the template id as an argument while wirte writes it first as one
 * byte, so whoever reads wirte's output must consume that byte before calling read. Typed getters
 * read single fields from the buffer.
 */
package lanvorio.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import lanvorio.net.common.Block;
import lanvorio.net.scheme.OPDataBaseMetaData;
import lanvorio.net.scheme.OPSchemeField;
import lanvorio.net.scheme.OPSchemeNodeTemplate;
import lanvorio.net.utils.OPProtocolUtils;

public class OPStaticInfo extends Block {

	private static final String RT = "RT";
	private static final String SG = "SG";
	private static final String ED = "ED";

	public static final String EX = "EX";

	private boolean hasEx;
	private String varchar = "";

	OPStaticInfo() {

	}

	OPStaticInfo(OPDataBaseMetaData metaData, int ND, String PN, String RT) {
		templateID = OPProtocolUtils.getTemplateIDFromTypeName(RT);
		initDefault(metaData, ND, PN, RT);
	}

	OPStaticInfo(OPDataBaseMetaData metaData, int ND, String PN, int RT) {
		templateID = OPProtocolUtils.getTemplateIDFromType(RT);
		initDefault(metaData, ND, PN, RT);
	}

	/**
	 * hasEx stays false here, so a record wrapped this way never writes or prints the extra
	 * string.
	 */
	OPStaticInfo(int templateID, int ND, String PN, OPSchemeNodeTemplate fieldTemp, String charsetName, byte[] bytes) {
		this.templateID = templateID;
		this.charsetName = charsetName;
		this.fieldTemp = fieldTemp;
		this.bytes = bytes;
		try {
			putValue("ND", ND);
			putValue("PN", PN.toUpperCase());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Template defaults are written first, so the ND, PN and RT writes that follow override any
	 * defaults for those fields. A failure partway through is printed and leaves the remaining
	 * fields unset.
	 */
	private void initDefault(OPDataBaseMetaData metaData, int ND, String PN, Object RT) {
		charsetName = metaData.getEncoding();
		fieldTemp = metaData.getStatic(new Integer(templateID));
		bytes = new byte[fieldTemp.getTotalLength()];
		hasEx = metaData.hasExField(new Integer(templateID));

		try {
			Map dvMap = fieldTemp.getDefaultValueMap();
			Set keys = dvMap.keySet();
			for (Iterator itr = keys.iterator(); itr.hasNext();) {
				String name = (String) itr.next();
				putValue(name, (String)dvMap.get(name));
			}
			putValue("ND", ND);
			putValue("PN", PN.toUpperCase());
			putValue("RT", RT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getPN() {
		return (String) getFieldValue("PN");
	}

	public String getRT() {
		// The raw RT value is turned into text and then mapped to a type name. A missing value
		// becomes the text "null" before the lookup.
		return OPProtocolUtils.getTypeNameFromID(getFieldValue(RT) + "");
	}

	public int getID() {
		return (Integer) getFieldValue("ID");
	}

	public String getED() {
		return (String) getFieldValue(ED);
	}

	public int getND() {
		return (Integer) getFieldValue("ND");
	}

	/**
	 * Bits are numbered from the low bit of each byte. For example, i = 10 reads byte 1 with mask
	 * 1 << 2 = 4. A negative i or a missing SG field gives false, and an i beyond the field's
	 * bytes throws ArrayIndexOutOfBoundsException.
	 */
	public boolean getSecurityGroup(int i) {
		if (i < 0) {
			return false;
		}

		OPSchemeField field = fieldTemp.get(SG);
		if (field != null) {
			byte[] securityGroup = Arrays.copyOfRange(bytes, field.getOffset(), field.getOffset() + field.getLength());
			int n = i / 8;
			int m = i % 8;

			return (securityGroup[n] & (1 << m)) > 0;
		}

		return false;
	}

	public void read(DataInputStream dis, OPDataBaseMetaData metaData, int templateID_) throws IOException {

		templateID = templateID_;

		charsetName = metaData.getEncoding();
		fieldTemp = metaData.getStatic(new Integer(templateID));
		int total = fieldTemp.getTotalLength();
		bytes = new byte[total];
		// readFully blocks until all bytes arrive, or throws EOFException if the stream ends
		// first.
		dis.readFully(bytes, 0, total);
		hasEx = metaData.hasExField(new Integer(templateID));
		if (hasEx) {
			// readUTF expects a 2-byte length followed by modified UTF-8, which matches what
			// writeUTF emits in wirte.
			varchar = dis.readUTF();
		}
	}

	public void wirte(DataOutputStream dos, OPDataBaseMetaData metaData) throws IOException {
		dos.writeByte(this.templateID);
		dos.write(bytes);
		if (hasEx) {
			dos.writeUTF(varchar);
		}
	}

	public String getCalcExpression() {
		return varchar;
	}
	
	public void setCalcExpression(String varchar) {
		this.varchar = varchar;
	}

	public byte[] getPntInfo() {
		return bytes;
	}
	
	public String toString() {
		Set fieldSet = fieldTemp.getFieldMap().keySet();
		StringBuffer tmp = new StringBuffer("OPStaticInfo:");
		for (String name : (Set<String>)fieldSet) {
			Object value = getValue(name);
			tmp.append(name + ":" + value + ", ");
		}
		if (hasEx) {
			tmp.append(EX+":" + varchar);
		}
		return tmp.toString();
	}
}
