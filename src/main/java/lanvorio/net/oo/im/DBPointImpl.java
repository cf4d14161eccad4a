/*
 * Implements a database point as a record whose fields are addressed by short codes, with each
 * typed getter and setter mapped to one code through inherited helpers. Live status, time and
 * value come from getData and are null when no data is attached, while the parent node and the
 * global name are looked up through the server. Static helpers convert between record types and
 * metadata IDs and rebuild a point from a raw block. The calculation expression is kept only in a
 * Java field, outside the record bytes.
 */
package lanvorio.net.oo.im;

import java.text.DecimalFormat;
import java.util.Date;

import lanvorio.net.oo.DBNode;
import lanvorio.net.oo.DBPoint;
import lanvorio.net.oo.OPBlock;
import lanvorio.net.oo.OPData;
import lanvorio.net.oo.OPMetadata;
import lanvorio.net.oo.OPStatus;

public class DBPointImpl extends OPObjectImpl implements DBPoint {

	/**
	 * 计算表达式
	 */
	String ex = "";

	public DBPointImpl() {
		super();
	}

	@Override
	public Integer getAlarmLevel() {
		return getValueInt("AP");
	}

	@Override
	public Integer getAlarmType() {
		return getValueInt("LC");
	}

	@Override
	public String getAliasName() {
		return getValueString("AN");
	}

	@Override
	public Double getBottomValue() {
		return getValueDouble("BV");
	}

	@Override
	public Date getChangeTime() {
		return getValueDate("CT");
	}

	@Override
	public Integer getChannel() {
		return getValueInt("BP");
	}

	@Override
	public String getCharacteristic() {
		return getValueString("KR");
	}

	@Override
	public Integer getCompressType() {
		return getValueInt("KZ");
	}

	@Override
	public Integer getController() {
		return getValueInt("CP");
	}

	@Override
	public Double getDeadband() {
		return getValueDouble("DB");
	}

	@Override
	public Integer getDeadbandType() {
		return getValueInt("DT");
	}

	@Override
	public String getDeadbandTypeText() {
		int DT = getDeadbandType();
		// Turns the stored code into display text through the DT field's prepared values, and a
		// missing DT value throws NullPointerException on unboxing.
		return getMetadata().getField("DT").getPreparedValue(DT);
	}

	@Override
	public Integer getDisplayFormat() {
		return getValueInt("FM");
	}

	@Override
	public String getEngineeringUnit() {
		return getValueString("EU");
	}

	@Override
	public String getExpression() {
		return ex;
	}

	@Override
	public Integer getFlag() {
		return getValueInt("FL");
	}

	@Override
	public Integer getFrequence() {
		return getValueInt("FQ");
	}

	@Override
	public Integer getHighHighLimit() {
		return getValueInt("ZH");
	}

	@Override
	public Integer getHighLimit() {
		return getValueInt("HL");
	}

	@Override
	public Double getInitialValue() {
		return getValueDouble("IV");
	}

	@Override
	public Integer getLocation() {
		return getValueInt("HW");
	}

	@Override
	public Integer getLowLimit() {
		return getValueInt("LL");
	}

	@Override
	public Integer getLowLowLimit() {
		return getValueInt("ZL");
	}

	@Override
	public Integer getRecordType() {
		return getValueInt("RT");
	}

	@Override
	public String getResetDescription() {
		return getValueString("RS");
	}

	@Override
	public String getSetDescription() {
		return getValueString("ST");
	}

	@Override
	public Double getTopValue() {
		return getValueDouble("TV");
	}

	@Override
	public Integer getPointSource() {
		return getValueInt("PT");
	}

	@Override
	public Boolean isArchive() {
		// Compares the unboxed AR value with 1, so any other stored number reads as not archived.
		return getValueInt("AR") == 1;
	}

	@Override
	public void setAlarmLevel(int AP) {
		putValue("AP", AP);
	}

	@Override
	public void setAlarmType(int LC) {
		putValue("LC", LC);
	}

	@Override
	public void setAliasName(String AN) {
		putValue("AN", AN);
	}

	@Override
	public void setArchive(boolean AR) {
		int value = 0;
		if (AR) {
			value = 1;
		}
		putValue("AR", value);
	}

	@Override
	public void setBottomValue(double BV) {
		putValue("BV", BV);
	}

	@Override
	public void setCalcType(int KT) {
		putValue("KT", KT);
	}

	@Override
	public void setChannel(int BP) {
		putValue("BP", BP);
	}

	@Override
	public void setCharacteristic(String KR) {
		putValue("KR", KR);
	}

	@Override
	public void setCompressType(int KZ) {
		putValue("KZ", KZ);
	}

	@Override
	public void setController(int CP) {
		putValue("CP", CP);
	}

	@Override
	public void setDeadband(double DB) {
		putValue("DB", DB);
	}

	@Override
	public void setDeadbandType(int DT) {
		putValue("DT", DT);
	}

	@Override
	public void setDisplayFormat(int FM) {
		putValue("FM", FM);
	}

	@Override
	public void setEngineeringUnit(String EU) {
		putValue("EU", EU);
	}

	@Override
	public void setExpression(String ex) {
		this.ex = ex;
	}

	@Override
	public void setFlag(Integer flag) {
		putValue("FL", flag);
	}

	@Override
	public void setFrequence(int FQ) {
		putValue("FQ", FQ);
	}

	@Override
	public void setHighHighLimit(int ZH) {
		putValue("ZH", ZH);
	}

	@Override
	public void setHighLimit(int HL) {
		putValue("HL", HL);
	}

	@Override
	public void setInitialValue(double IV) {
		putValue("IV", IV);
	}

	@Override
	public void setLocation(int HW) {
		putValue("HW", HW);
	}

	@Override
	public void setLowLimit(int LL) {
		putValue("LL", LL);
	}

	@Override
	public void setLowLowLimit(int ZL) {
		putValue("ZL", ZL);
	}

	@Override
	public void setPointSource(int PT) {
		putValue("PT", PT);
	}

	@Override
	public void setResetDescription(String RS) {
		putValue("RS", RS);
	}

	@Override
	public void setSetDescription(String ST) {
		putValue("ST", ST);
	}

	@Override
	public void setTopValue(double TV) {
		putValue("TV", TV);
	}

	@Override
	public Integer getCalcType() {
		return getValueInt("KT");
	}

	@Override
	public String getArchiveText() {
		int AR = 1;
		if (isArchive()) {
			AR = 0;
		}
		return getMetadata().getField("AR").getPreparedValue(AR);
	}

	@Override
	public String getCompressTypeText() {
		int KZ = getCompressType();
		return getMetadata().getField("KZ").getPreparedValue(KZ);
	}

	@Override
	public String getPointSourceText() {
		int PT = getPointSource();
		return getMetadata().getField("PT").getPreparedValue(PT);
	}

	@Override
	public String getRecordTypeText() {
		int RT = getRecordType();
		return getMetadata().getField("RT").getPreparedValue(RT);
	}

	@Override
	public DBNode getParent() {
		// Unboxes ND and asks the server for that node on every call; no node reference is kept.
		int ND = getParentID();
		DBNode node = server.getNode(ND);
		return node;
	}

	@Override
	public Integer getParentID() {
		return getValueInt("ND");
	}

	@Override
	public String getGlobalName() {
		DBNode node = getParent();
		String nd_gn = node.getGlobalName();
		// For parent node DB.N1 and point name P1 this gives DB.N1.P1.
		String gn = nd_gn + '.' + getName();
		return gn;
	}

	@Override
	public boolean equals(Object obj) {

		if (obj == null) {
			return false;
		}

		if (this == obj) {
			return true;
		}

		if (obj instanceof DBPoint) {
			DBPoint other = (DBPoint) obj;
			int myID = getID();
			String myGN = getGlobalName();
			int otherID = other.getID();
			String otherGN = other.getGlobalName();
			// Equal only when the IDs match and the global names match ignoring case, and both
			// sides resolve their parents through the server to build those names.
			return (myID == otherID) && myGN.equalsIgnoreCase(otherGN);
		} else {
			return false;
		}

	}

	@Override
	public Boolean isInSecurityGroup(int groupID) {
		if (groupID < 0) {
			return false;
		}
		try {
			byte[] bytes = getValueBytes("SG");
			// Groups are packed one bit each in the SG bytes, low bit first: group 10 is bit 2 of
			// byte 1.
			int arrayIndex = groupID / 8;
			int bitIndex = groupID % 8;
			// A group past the end of SG throws ArrayIndexOutOfBoundsException, which the catch
			// reports as not in the group.
			return (bytes[arrayIndex] & (0x01 << bitIndex)) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void setInSecurityGroup(int groupID, boolean in) {
		if (groupID < 0) {
			return;
		}
		try {
			byte[] bytes = getValueBytes("SG");
			int arrayIndex = groupID / 8;
			int bitIndex = groupID % 8;

			if (in) {
				// Only the one bit is set or cleared, and then the whole SG array is written back
				// so the change reaches the record.
				bytes[arrayIndex] |= ((byte) (0x01 << bitIndex));
			} else {
				bytes[arrayIndex] &= ((byte) ((~(byte) (0x01 << bitIndex))));
			}

			putValue("SG", bytes);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public OPStatus getStatus() {
		OPData data = getData();
		// Null rather than a failure when no live data is attached.
		return data == null ? null : data.getStatus();
	}

	@Override
	public Date getTime() {
		OPData data = getData();
		return data == null ? null : data.getDateTime();
	}

	@Override
	public Double getValue() {
		OPData data = getData();
		return data == null ? null : data.getValue();
	}

	/**
	 * Builds a point that shares the block's metadata and takes the block's bytes, and a null
	 * block gives null. The block must be an OPBlockImpl or the cast throws ClassCastException.
	 */
	public static DBPointImpl fromBlock(OPBlock block, OPServerImpl server) {
		DBPointImpl result = null;
		if (block != null) {
			OPBlockImpl _block = (OPBlockImpl) block;
			result = new DBPointImpl();
			result.setServer(server);
			result.metadata = _block.metadata;
			result.bytes = _block.getBytes();
		}
		return result;
	}

	/**
	 * Maps a record type to its metadata object ID, and getRecordType is the inverse. An unknown
	 * value returns Integer.MIN_VALUE instead of throwing.
	 */
	public static int getMetadataID(int recordType) {
		switch (recordType) {
		case RECORD_TYPE_AX:
			return OPMetadata.OBJECT_AX;
		case RECORD_TYPE_DX:
			return OPMetadata.OBJECT_DX;
		case RECORD_TYPE_I2:
			return OPMetadata.OBJECT_I2;
		case RECORD_TYPE_I4:
			return OPMetadata.OBJECT_I4;
		case RECORD_TYPE_R8:
			return OPMetadata.OBJECT_R8;
		}
		return Integer.MIN_VALUE;
	}

	public static int getRecordType(int metadataID) {
		switch (metadataID) {
		case OPMetadata.OBJECT_AX:
			return RECORD_TYPE_AX;
		case OPMetadata.OBJECT_DX:
			return RECORD_TYPE_DX;
		case OPMetadata.OBJECT_I2:
			return RECORD_TYPE_I2;
		case OPMetadata.OBJECT_I4:
			return RECORD_TYPE_I4;
		case OPMetadata.OBJECT_R8:
			return RECORD_TYPE_R8;
		}
		return Integer.MIN_VALUE;
	}

	final static DecimalFormat df = new DecimalFormat("#.###");

	/**
	 * Pseudo names are resolved before ordinary fields. A DATA. prefix is stripped and the rest is
	 * looked up on the live data, so DATA.AV asks the data for AV. PN_GLOBAL and ND_ED match
	 * ignoring case and give the global name and the parent node's description. A DATA. name with
	 * no live data yields n/a.
	 */
	@Override
	public String getValueString(String Name) {
		String result = "n/a";

		if (Name.startsWith("DATA.")) {
			Name = Name.substring("DATA.".length());
			OPData data = getData();
			if (data != null) {
				result = data.getValueString(Name);
			}
		} else if (Name.equalsIgnoreCase("PN_GLOBAL")) {
			result = getGlobalName();
		} else if (Name.equalsIgnoreCase("ND_ED")) {
			DBNode node = getParent();
			result = node.getDescription();
		} else {
			result = super.getValueString(Name);
		}
		return result;
	}

}
