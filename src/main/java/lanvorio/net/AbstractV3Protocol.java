/*
 * Speaks a framed request/response protocol over a pair of data streams to read and change object
 * static info, dynamic data, history and statistics, and to load the schema metadata needed to
 * decode them. Each operation writes a request between ConnectUtils.beginRequest and endRequest.
 * It then reads the reply between beginResponse and endResponse on the same streams, so calls on
 * one instance must run strictly one after another. The static loadDataBaseMetaData builds the
 * OPDataBaseMetaData that instances hold, and every record reader decodes entries against it using
 * a template ID byte. A template byte of 0xff (-1) marks a failed entry, usually followed by an
 * int error code.
 */
package lanvorio.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanvorio.net.common.OPLogger;
import lanvorio.net.common.OPPrimeKey;
import lanvorio.net.common.Version;
import lanvorio.net.exception.business.DataExistException;
import lanvorio.net.exception.io.NetIOProtocolException;
import lanvorio.net.scheme.OPDataBaseMetaData;
import lanvorio.net.scheme.OPSchemeField;
import lanvorio.net.scheme.OPSchemeNodeTemplate;
import lanvorio.net.utils.ConnectUtils;
import lanvorio.net.utils.OPProtocolUtils;
import lanvorio.net.utils.UUtils;

abstract class AbstractV3Protocol implements IOPProtocol {

	protected DataOutputStream out;
	protected DataInputStream in;
	/**
	 * Every read(in, metaData, templateID) call below decodes against the templates held here, so
	 * this must describe the server behind these streams.
	 */
	protected OPDataBaseMetaData metaData;

	/**
	 * 工具函数
	 * 
	 * @param in
	 * @param out
	 * @return
	 * @throws IOException
	 */
	public static OPDataBaseMetaData loadDataBaseMetaData(DataInputStream in,
			DataOutputStream out) throws IOException {
		// Asks for the database config with zero objects and no payload; the reply carries no
		// object count, hence beginResponseWithoutCount.
		ConnectUtils.beginRequest(out, OPNetConst.REQUEST_CMD_SELECT, OPNetConst.URL_DB_CONFIG,
				OPNetConst.REQUEST_FLAG_NAME, 0);
		ConnectUtils.endRequest(out);

		ConnectUtils.beginResponseWithoutCount(in);

		OPDataBaseMetaData dbmd = new OPDataBaseMetaData();
		Version version = new Version();
		// The reply order is fixed: protocol version, scheme version, encoding, modify time, then
		// the field templates; reading out of order would misalign every later field.
		version.read(in);
		dbmd.setCommProtocolVersion(version);

		version = new Version();
		version.read(in);
		dbmd.setSchemeVersion(version);

		String encoding = in.readUTF();
		dbmd.setEncoding(encoding);

		int lastMofityDate = in.readInt();
		// The server sends seconds as an int; multiplying by 1000L makes the product a long, since
		// 1,700,000,000 * 1000 would overflow int.
		dbmd.setLastMofityDate(new Date(lastMofityDate * 1000L));

		int fieldTemplateCount = in.readInt();
		for (int i = 0; i < fieldTemplateCount; i++) {
			int id = in.readInt();
			String name = in.readUTF();
			OPLogger.log(id + ":" + name);
			// Each template ID gets two templates with the same ID and name, one for static fields
			// and one for dynamic fields, plus an optional EX field kept apart.
			OPSchemeNodeTemplate staticFieldTemplate = new OPSchemeNodeTemplate(
					id, name);
			OPSchemeNodeTemplate dynamicFieldTemplate = new OPSchemeNodeTemplate(
					id, name);
			int staticTemplateLength = 0;
			int dynamicTemplateLength = 0;
			OPSchemeField extField = null;

			int fieldCount = in.readInt();
			for (int j = 0; j < fieldCount; j++) {
				OPSchemeField field = new OPSchemeField();
				// Field strings are decoded with the encoding read above, so that value must be
				// read before any field.
				field.read(in, encoding);
				OPLogger.log("    " + field);

				if (field.isStatic()) {
					String fName = field.getName();
					// A static field named EX is left out of the static template and passed
					// separately to putFieldTemplate; if several arrive, only the last is kept.
					if (!"EX".equals(fName)) {
						staticFieldTemplate.put(fName, field);
						// Overwritten per field, so the total ends as offset + length of the last
						// static field read: fields at offset 0 length 4, then offset 4 length 8,
						// give 12. A template with no such fields keeps 0.
						staticTemplateLength = field.getLength()
								+ field.getOffset();
						String defaultValue = field.getDefaultValue();
						// Only non-empty defaults are recorded.
						if (!UUtils.isEmpty(defaultValue)) {
							staticFieldTemplate.putDefaultValue(fName,
									defaultValue);
						}
					} else {
						extField = field;
					}
				} else {
					dynamicFieldTemplate.put(field.getName(), field);
					// Same rule as the static length: the end of the last dynamic field read.
					dynamicTemplateLength = field.getLength()
							+ field.getOffset();
				}
			}

			staticFieldTemplate.setTotalLength(staticTemplateLength);
			dynamicFieldTemplate.setTotalLength(dynamicTemplateLength);
			dbmd.putFieldTemplate(id, staticFieldTemplate,
					dynamicFieldTemplate, extField);
		}

		ConnectUtils.endResponse(in);

		return dbmd;
	}

	/**
	 * 
	 * @param in
	 * @param out
	 */
	public AbstractV3Protocol(DataInputStream in, DataOutputStream out,
			OPDataBaseMetaData metaData) {
		// The streams are stored as given and shared with whoever opened them; nothing here reads
		// or writes until an operation is called.
		this.in = in;
		this.out = out;
		this.metaData = metaData;
	}

	protected Map<String, OPStaticInfo> selectStaticInfo(String[] pointNames)
			throws IOException {
		// Names follow the header in order, and the header count equals pointNames.length.
		ConnectUtils.beginRequest(out, OPNetConst.REQUEST_CMD_SELECT, OPNetConst.URL_OBJECT_STATIC_INFO,
				OPNetConst.REQUEST_FLAG_NAME, pointNames.length);

		for (int i = 0; i < pointNames.length; i++) {
			out.writeUTF(pointNames[i]);
		}
		ConnectUtils.endRequest(out);

		int objectCount = ConnectUtils.beginResponse(in);
		Map<String, OPStaticInfo> staticInfoMap = new HashMap<String, OPStaticInfo>();
		// Reply entries are matched to requested names by position, so a reply with more entries
		// than names throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < objectCount; i++) {

			byte templateID = in.readByte();
			if (templateID == (byte) 0xff) {
				String errorString = NetIOProtocolException.getError(in
						.readInt());
				OPLogger.log("pointName:对象不存在:" + pointNames[i] + ",error:"
						+ errorString);
				// A missing object still gets its key, mapped to null, so callers can tell "not
				// found" from "not asked"; duplicate names keep only the last entry.
				staticInfoMap.put(pointNames[i], null);
			} else {
				OPStaticInfo staticInfo = new OPStaticInfo();
				staticInfo.read(in, metaData, templateID);
				staticInfoMap.put(pointNames[i], staticInfo);
			}

		}
		ConnectUtils.endResponse(in);
		return staticInfoMap;
	}

	protected Map<Integer, OPStaticInfo> selectStaticInfo(int[] pointIDs)
			throws IOException {
		// Same exchange as the name variant, but with REQUEST_FLAG_ID and int IDs; each entry is
		// keyed by the requested ID at the same position.
		ConnectUtils.beginRequest(out, OPNetConst.REQUEST_CMD_SELECT, OPNetConst.URL_OBJECT_STATIC_INFO,
				OPNetConst.REQUEST_FLAG_ID, pointIDs.length);

		for (int i = 0; i < pointIDs.length; i++) {
			out.writeInt(pointIDs[i]);
		}
		ConnectUtils.endRequest(out);

		int objectCount = ConnectUtils.beginResponse(in);
		Map<Integer, OPStaticInfo> staticInfoMap = new HashMap<Integer, OPStaticInfo>();
		for (int i = 0; i < objectCount; i++) {

			byte templateID = in.readByte();
			if (templateID == (byte) 0xff) {
				String errorString = NetIOProtocolException.getError(in
						.readInt());
				OPLogger.log("pointid:对象不存在:" + pointIDs[i] + ",error:"
						+ errorString);
				staticInfoMap.put(new Integer(pointIDs[i]), null);
			} else {
				OPStaticInfo staticInfo = new OPStaticInfo();
				staticInfo.read(in, metaData, templateID);
				staticInfoMap.put(new Integer(pointIDs[i]), staticInfo);
			}
		}
		ConnectUtils.endResponse(in);
		return staticInfoMap;
	}

	protected OPStaticInfo[] insertStaticInfo(OPStaticInfo[] statics)
			throws IOException {
		return modifyStaticInfo(OPNetConst.REQUEST_CMD_INSERT, statics);
	}

	protected OPStaticInfo[] updateStaticInfo(OPStaticInfo[] statics)
			throws IOException {
		return modifyStaticInfo(OPNetConst.REQUEST_CMD_UPDATE, statics);
	}

	protected OPStaticInfo[] modifyStaticInfo(OPStaticInfo[] statics)
			throws IOException {
		return modifyStaticInfo(OPNetConst.REQUEST_CMD_MODIFY, statics);
	}

	/**
	 * Shared by insert, update and modify; only the command ID differs. The reply array is
	 * positional, with null where the server sent the 0xff marker. That failure is logged as a
	 * DataExistException built from the input at the same index, not thrown.
	 */
	private OPStaticInfo[] modifyStaticInfo(int commandID, OPStaticInfo[] statics)
			throws IOException {
		ConnectUtils.beginRequest(out, commandID, OPNetConst.URL_OBJECT_STATIC_INFO,
				OPNetConst.REQUEST_FLAG_NAME, statics.length);
		for (int i = 0; i < statics.length; i++) {
			statics[i].wirte(out, metaData);
		}
		ConnectUtils.endRequest(out);

		int objectCount = ConnectUtils.beginResponse(in);
		OPStaticInfo[] sis = new OPStaticInfo[objectCount];
		for (int i = 0; i < objectCount; i++) {

			byte templateID = in.readByte();
			if (templateID == (byte) 0xff) {
				String errorString = NetIOProtocolException.getError(in
						.readInt());
				OPLogger.log(errorString);
				sis[i] = null;
				OPLogger.error(new DataExistException(statics[i].getID(),
						statics[i].getPN()));
			} else {
				OPStaticInfo staticInfo = new OPStaticInfo();
				staticInfo.read(in, metaData, templateID);
				sis[i] = staticInfo;
			}
		}
		ConnectUtils.endResponse(in);
		return sis;
	}

	/**
	 * 删除静态数据
	 * 
	 * @param objs
	 * @return
	 * @throws IOException
	 */
	protected int[] deleteStaticInfo(OPPrimeKey[] objs) throws IOException {
		// The key flag of objs[0] is used for the whole batch, so an empty array throws before
		// anything is sent.
		ConnectUtils.beginRequest(out, OPNetConst.REQUEST_CMD_DELETE, OPNetConst.URL_OBJECT_STATIC_INFO,
				OPProtocolUtils.getPrimeKeyFlag(objs[0]), objs.length);
		OPProtocolUtils.writePrimeKeyFlag(out, objs);
		ConnectUtils.endRequest(out);

		int objectCount = ConnectUtils.beginResponse(in);
		int results[] = new int[objectCount];
		for (int i = 0; i < objectCount; i++) {
			// readByte sign-extends, so 0xff becomes -1 and an int error code follows and replaces
			// it; any other byte is stored as is. Bytes 05 give 5; bytes ff 00 00 00 07 give 7.
			int templateID = in.readByte();
			if (templateID == -1) {
				templateID = in.readInt();
			}
			results[i] = templateID;
		}
		ConnectUtils.endResponse(in);
		return results;
	}

	/**
	 * 响应时无错误号,请求使用PK
	 * 
	 * @param objs
	 * @return
	 * @throws IOException
	 */
	protected Map<String, OPDynamicData> selectDynamic(OPPrimeKey[] objs)
			throws IOException {
		// The key flag of objs[0] is used for the whole batch. Results are keyed by objs[i].name
		// at the same position, so duplicate names keep only the last entry.
		ConnectUtils.beginRequest(out, OPNetConst.REQUEST_CMD_SELECT, OPNetConst.URL_OBJECT_DYNAMIC,
				OPProtocolUtils.getPrimeKeyFlag(objs[0]), objs.length);
		OPProtocolUtils.writePrimeKeyFlag(out, objs);
		ConnectUtils.endRequest(out);

		int objectCount = ConnectUtils.beginResponse(in);
		Map<String, OPDynamicData> dynaminMap = new HashMap<String, OPDynamicData>();
		for (int i = 0; i < objectCount; i++) {
			byte templateID = in.readByte();
			// With protocol minor 0 only the -1 byte is read; from minor 1 an int error code
			// follows and must be consumed to keep the stream aligned.
			if (templateID == -1) {
				// 1.1 版本使用
				if (metaData.getCommProtocolVersion().getMinor() >= 1) {
					String errorString = NetIOProtocolException.getError(in
							.readInt());
					OPLogger.log("Data:对象不存在:" + objs[i] + ",error:"
							+ errorString);
				}
				dynaminMap.put(objs[i].name, null);
			} else {
				OPDynamicData dd = new OPDynamicData();
				dd.read(in, metaData, templateID);
				dynaminMap.put(objs[i].name, dd);
			}
		}

		ConnectUtils.endResponse(in);
		return dynaminMap;
	}

	/**
	 * 响应时无错误号,请求使用PK
	 * 
	 * @param objs
	 * @return
	 * @throws IOException
	 */
	protected OPDynamicData[] selectDynamic2(OPPrimeKey[] objs)
			throws IOException {
		// Same exchange as selectDynamic, but returned as a positional array, so entries whose
		// objects share a name are all kept.
		ConnectUtils.beginRequest(out, OPNetConst.REQUEST_CMD_SELECT, OPNetConst.URL_OBJECT_DYNAMIC,
				OPProtocolUtils.getPrimeKeyFlag(objs[0]), objs.length);
		OPProtocolUtils.writePrimeKeyFlag(out, objs);
		ConnectUtils.endRequest(out);

		int objectCount = ConnectUtils.beginResponse(in);
		OPDynamicData[] dds = new OPDynamicData[objectCount];
		for (int i = 0; i < objectCount; i++) {
			byte templateID = in.readByte();
			if (templateID == -1) {
				// 1.1 版本使用
				if (metaData.getCommProtocolVersion().getMinor() >= 1) {
					String errorString = NetIOProtocolException.getError(in
							.readInt());
					OPLogger.log("Data:对象不存在:" + i + ",error:" + errorString);
				}
				dds[i] = null;
			} else {
				OPDynamicData dd = new OPDynamicData();
				dd.read(in, metaData, templateID);
				dds[i] = dd;
			}
		}

		ConnectUtils.endResponse(in);
		return dds;
	}

	protected int modifyDynamic(OPPrimeKey obj, OPDynamicData dd, boolean lastTime)
			throws IOException {

		// The key-kind bits from getPrimeKeyFlag are kept and 0x20 is ORed in; a flag of 1 with
		// lastTime becomes 0x21.
		int bit = OPProtocolUtils.getPrimeKeyFlag(obj);
		if (lastTime) {
			bit |= 0x20; // 如果设置此位,则改变LastTime属性
		}
		ConnectUtils.beginRequest(out, OPNetConst.REQUEST_CMD_MODIFY, OPNetConst.URL_OBJECT_DYNAMIC,
				bit, 1);
		// Payload order is template byte, key, then the raw bytes of dd; no length prefix is
		// written here.
		out.writeByte(dd.getTemplateID());
		OPProtocolUtils.writePrimeKeyFlag(out, obj);
		byte[] bs = dd.getBytes();
		out.write(bs);
		ConnectUtils.endRequest(out);

		ConnectUtils.beginResponse(in);
		// The reply carries a single int, returned as is.
		int result = in.readInt();
		ConnectUtils.endResponse(in);
		return result;
	}

	/**
	 * 请求使用名称,响应使用错误号
	 * 
	 * @param objs
	 * @param dataKind
	 * @param historyMode
	 * @param from
	 * @param to
	 * @param interval
	 * @return
	 * @throws IOException
	 */
	protected Map<String, OPHisData[]> selectHistory(OPPrimeKey[] objs,
			int dataKind, int historyMode, Date[] from, Date[] to, int interval)
			throws IOException {
		// The per-object payload is key, historyMode, dataKind, from, to and interval. from and to
		// need at least objs.length entries.
		ConnectUtils.beginRequest(out, OPNetConst.REQUEST_CMD_SELECT, OPNetConst.URL_OBJECT_HISTORY,
				OPProtocolUtils.getPrimeKeyFlag(objs[0]), objs.length);
		// Times go out as whole seconds, so sub-second parts are dropped (1500 ms becomes 1);
		// from[i] and to[i] pair with objs[i].
		for (int i = 0; i < objs.length; i++) {
			OPProtocolUtils.writePrimeKeyFlag(out, objs[i]);
			out.writeInt(historyMode);
			out.writeInt(dataKind);
			int ft = (int) (from[i].getTime() / 1000);
			int tt = (int) (to[i].getTime() / 1000);
			out.writeInt(ft);
			out.writeInt(tt);
			out.writeInt(interval);
		}
		ConnectUtils.endRequest(out);

		Map<String, OPHisData[]> data = new HashMap<String, OPHisData[]>();
		int objectCount = ConnectUtils.beginResponse(in);
		// Reply entries are matched to objs by position.
		for (int i = 0; i < objectCount; i++) {
			byte templateID = in.readByte();
			if (templateID == (byte) -1) {
				int errorCode = in.readInt();
				OPLogger.log("ErrorCode is " + errorCode + ",info:对象不存在:"
						+ objs[i].name);
				data.put(objs[i].name, null);
			} else {
				// Records arrive in chunks: a count, that many records, then the next count, until
				// a count of 0; readOPHisData consumes every chunk.
				int count = in.readInt();
				List<OPHisData> clist = new ArrayList<OPHisData>();
				readOPHisData(clist, templateID, count);
				OPHisData[] dds = clist.toArray(new OPHisData[clist.size()]);
				// The list is reversed before storing, so the result is in the opposite order from
				// the one the server sent.
				UUtils.reverseArray(dds);
				data.put(objs[i].name, dds);
			}
		}
		ConnectUtils.endResponse(in);
		return data;
	}

	/**
	 * Recurses once per chunk and appends in stream order: counts 3, 2, 0 (the 3 read by the
	 * caller) add five records. A first count of 0 returns without reading anything.
	 */
	private void readOPHisData(List<OPHisData> data, byte templateID, int count)
			throws IOException {
		if (count == 0) {
			return;
		} else {
			for (int i = 0; i < count; i++) {
				OPHisData hd = new OPHisData();
				hd.read(in, metaData, templateID);
				data.add(hd);
			}
			count = in.readInt();
			readOPHisData(data, templateID, count);
		}
	}

	/**
	 * Same request as selectHistory, but each object's records go into a map keyed by getTime(),
	 * so order is lost and records with equal times keep only the last one read.
	 */
	protected Map<String, Map<Long, OPHisData>> selectHistory2(
			OPPrimeKey[] objs, int dataKind, int historyMode, Date[] from,
			Date[] to, int interval) throws IOException {
		ConnectUtils.beginRequest(out, OPNetConst.REQUEST_CMD_SELECT, OPNetConst.URL_OBJECT_HISTORY,
				OPProtocolUtils.getPrimeKeyFlag(objs[0]), objs.length);
		for (int i = 0; i < objs.length; i++) {
			OPProtocolUtils.writePrimeKeyFlag(out, objs[i]);
			out.writeInt(historyMode);
			out.writeInt(dataKind);
			int ft = (int) (from[i].getTime() / 1000);
			int tt = (int) (to[i].getTime() / 1000);
			out.writeInt(ft);
			out.writeInt(tt);
			out.writeInt(interval);
		}
		ConnectUtils.endRequest(out);

		Map<String, Map<Long, OPHisData>> data = new HashMap<String, Map<Long, OPHisData>>();
		int objectCount = ConnectUtils.beginResponse(in);
		for (int i = 0; i < objectCount; i++) {
			byte templateID = in.readByte();
			if (templateID == (byte) -1) {
				int errorCode = in.readInt();
				OPLogger.log("ErrorCode is " + errorCode + ",info:对象不存在:"
						+ objs[i].name);
				data.put(objs[i].name, null);
			} else {
				int count = in.readInt();
				Map<Long, OPHisData> clist = new HashMap<Long, OPHisData>();
				readOPHisData2(clist, templateID, count);
				data.put(objs[i].name, clist);
			}
		}
		ConnectUtils.endResponse(in);
		return data;
	}

	private void readOPHisData2(Map<Long, OPHisData> data, byte templateID,
			int count) throws IOException {
		if (count == 0) {
			return;
		} else {
			for (int i = 0; i < count; i++) {
				OPHisData hd = new OPHisData();
				hd.read(in, metaData, templateID);
				data.put(hd.getTime(), hd);
			}
			count = in.readInt();
			readOPHisData2(data, templateID, count);
		}
	}

	/**
	 * 读取累计量
	 * 
	 * @param objs
	 * @param dataKind
	 * @param statType
	 * @param from
	 * @param to
	 * @param interval
	 * @return
	 * @throws IOException
	 */
	protected Map<String, OPStatData[]> selectStat(OPPrimeKey[] objs,
			int dataKind, int statType, Date from, Date to, int interval)
			throws IOException {
		// Uses the history URL; statType fills the slot historyMode has in selectHistory, and one
		// from/to pair serves every object.
		ConnectUtils.beginRequest(out, OPNetConst.REQUEST_CMD_SELECT, OPNetConst.URL_OBJECT_HISTORY,
				OPProtocolUtils.getPrimeKeyFlag(objs[0]), objs.length);
		// Computed once in whole seconds and written for every object.
		int ft = (int) (from.getTime() / 1000);
		int tt = (int) (to.getTime() / 1000);
		for (int i = 0; i < objs.length; i++) {
			OPProtocolUtils.writePrimeKeyFlag(out, objs[i]);
			out.writeInt(statType);
			out.writeInt(dataKind);
			out.writeInt(ft);
			out.writeInt(tt);
			out.writeInt(interval);
		}
		ConnectUtils.endRequest(out);

		Map<String, OPStatData[]> data = new HashMap<String, OPStatData[]>();
		int objectCount = ConnectUtils.beginResponse(in);
		// statType STAT_DATA_SUMSTAT answers with OPSumStatData records; any other value answers
		// with OPStatData.
		// Both use the chunked count format.
		if (statType == OPNetConst.STAT_DATA_SUMSTAT) {
			// 统计量
			for (int i = 0; i < objectCount; i++) {
				byte templateID = in.readByte();
				if (templateID == (byte) -1) {
					int errorCode = in.readInt();
					OPLogger.log("ErrorCode is " + errorCode + ",info:对象不存在:"
							+ objs[i].name);
					data.put(objs[i].name, null);
				} else {
					int count = in.readInt();
					List<OPSumStatData> clist = new ArrayList<OPSumStatData>();
					readOPSumStat(clist, templateID, count);
					OPSumStatData[] dds = clist.toArray(new OPSumStatData[clist
							.size()]);
					// As in selectHistory, each chunked list is reversed before it is stored.
					UUtils.reverseArray(dds);
					data.put(objs[i].name, dds);
				}
			}
		} else {
			for (int i = 0; i < objectCount; i++) {
				byte templateID = in.readByte();
				if (templateID == (byte) -1) {
					int errorCode = in.readInt();
					OPLogger.log("ErrorCode is " + errorCode + ",info:对象不存在:"
							+ objs[i].name);
					data.put(objs[i].name, null);
				} else {
					int count = in.readInt();
					List<OPStatData> clist = new ArrayList<OPStatData>();
					readOPStatData(clist, templateID, count);
					OPStatData[] dds = clist.toArray(new OPStatData[clist
							.size()]);
					UUtils.reverseArray(dds);
					data.put(objs[i].name, dds);
				}
			}
		}
		ConnectUtils.endResponse(in);
		return data;
	}

	/**
	 * Same chunk loop as readOPHisData; templateID is passed along, but records are read with
	 * metaData alone.
	 */
	private void readOPSumStat(List<OPSumStatData> data, byte templateID,
			int count) throws IOException {
		if (count == 0) {
			return;
		} else {
			for (int i = 0; i < count; i++) {
				OPSumStatData hd = new OPSumStatData();
				hd.read(in, metaData);
				data.add(hd);
			}
			count = in.readInt();
			readOPSumStat(data, templateID, count);
		}
	}

	/**
	 * Chunk loop for OPStatData, same shape as readOPSumStat.
	 */
	private void readOPStatData(List<OPStatData> data, byte templateID,
			int count) throws IOException {
		if (count == 0) {
			return;
		} else {
			for (int i = 0; i < count; i++) {
				OPStatData hd = new OPStatData();
				hd.read(in, metaData);
				data.add(hd);
			}
			count = in.readInt();
			readOPStatData(data, templateID, count);
		}
	}

	protected int[] modifyHistory(Map<String, OPHisData[]> objs)
			throws IOException {
		// Points are written in the map's iteration order and the result ints come back by
		// position, so callers pair results with that same order.
		int objectCount = objs.size();
		ConnectUtils.beginRequest(out, OPNetConst.REQUEST_CMD_MODIFY, OPNetConst.URL_OBJECT_HISTORY,
				OPNetConst.REQUEST_FLAG_NAME, objectCount);
		for (String pointName : objs.keySet()) {
			OPHisData[] hds = objs.get(pointName);
			out.writeUTF(pointName);
			// The type byte comes from the first record's template ID. An empty array throws
			// ArrayIndexOutOfBoundsException after earlier points have already been written.
			out.writeByte(OPProtocolUtils.getTypeFromTemplateID(hds[0]
					.getTemplateID()));
			// Each point's records are prefixed by their count.
			out.writeInt(hds.length);
			for (int j = 0; j < hds.length; j++) {
				hds[j].write(out);
			}
		}
		ConnectUtils.endRequest(out);

		objectCount = ConnectUtils.beginResponse(in);
		int[] result = new int[objectCount];
		for (int i = 0; i < objectCount; i++) {
			result[i] = in.readInt();
		}

		ConnectUtils.endResponse(in);
		return result;
	}

	protected int[] deleteHistory(OPHisDeleteDelegate[] deletes)
			throws IOException {
		// getFrom and getTo are millisecond values sent as whole seconds, so 90,500 becomes 90.
		int objectCount = deletes.length;
		ConnectUtils.beginRequest(out, OPNetConst.REQUEST_CMD_DELETE, OPNetConst.URL_OBJECT_HISTORY,
				OPNetConst.REQUEST_FLAG_NAME, objectCount);
		for (OPHisDeleteDelegate hdd : deletes) {
			out.writeUTF(hdd.getPoingName());
			out.writeInt((int) (hdd.getFrom() / 1000));
			out.writeInt((int) (hdd.getTo() / 1000));
		}
		ConnectUtils.endRequest(out);

		// One int result comes back per entry, by position.
		objectCount = ConnectUtils.beginResponse(in);
		int[] result = new int[objectCount];
		for (int i = 0; i < objectCount; i++) {
			result[i] = in.readInt();
		}

		ConnectUtils.endResponse(in);
		return result;
	}

	protected void updateObjectField(BlockUpdateDelegate[] bud)
			throws IOException {
	}

	/**
	 * 请求使用PrimeKey
	 */
	protected OPStaticInfo[] selectChildStaticInfo(OPPrimeKey parent)
			throws IOException {
		// Asks for the children of one parent. No 0xff marker is checked, so every reply entry is
		// read as static info.
		ConnectUtils.beginRequest(out, OPNetConst.REQUEST_CMD_SELECT, OPNetConst.URL_CHILDPOINT_STATIC_INFO,
				OPProtocolUtils.getPrimeKeyFlag(parent), 1);
		OPProtocolUtils.writePrimeKeyFlag(out, parent);
		ConnectUtils.endRequest(out);

		int objectCount = ConnectUtils.beginResponse(in);
		OPStaticInfo[] staticInfoArray = new OPStaticInfo[objectCount];
		for (int i = 0; i < objectCount; i++) {
			byte templateID = in.readByte();
			staticInfoArray[i] = new OPStaticInfo();
			staticInfoArray[i].read(in, metaData, templateID);
		}
		ConnectUtils.endResponse(in);
		return staticInfoArray;
	}

	/**
	 * 按zip请求子节点静态信息
	 * 
	 * @param zip
	 * @return
	 * @throws IOException
	 */
	protected OPStaticInfo[] selectChildStaticInfoByZip(String zip)
			throws IOException {
		// Reply handling matches selectChildStaticInfo, but the parent is given as a zip string
		// with the name flag.
		ConnectUtils.beginRequest(out, OPNetConst.REQUEST_CMD_SELECT, OPNetConst.URL_CHILDPOINT_STATIC_INFO_S,
				OPNetConst.REQUEST_FLAG_NAME, 1);
		out.writeUTF(zip);
		ConnectUtils.endRequest(out);

		int objectCount = ConnectUtils.beginResponse(in);
		OPStaticInfo[] staticInfoArray = new OPStaticInfo[objectCount];
		for (int i = 0; i < objectCount; i++) {
			byte templateID = in.readByte();
			staticInfoArray[i] = new OPStaticInfo();
			staticInfoArray[i].read(in, metaData, templateID);
		}
		ConnectUtils.endResponse(in);
		return staticInfoArray;
	}

	/**
	 * 请求使用PrimeKey
	 * 
	 * @param parent
	 * @return
	 * @throws IOException
	 */
	protected Map<Long, String> selectChildIDName(OPPrimeKey parent)
			throws IOException {
		ConnectUtils.beginRequest(out, OPNetConst.REQUEST_CMD_SELECT, OPNetConst.URL_CHILD_ID,
				OPProtocolUtils.getPrimeKeyFlag(parent), 1);
		OPProtocolUtils.writePrimeKeyFlag(out, parent);
		ConnectUtils.endRequest(out);

		int objectCount = ConnectUtils.beginResponse(in);
		Map<Long, String> result = new HashMap<Long, String>();
		for (int i = 0; i < objectCount; i++) {
			// IDs arrive as 4-byte ints widened to long; equal IDs keep the last name.
			long id = in.readInt();
			String name = in.readUTF();
			result.put(id, name);
		}
		ConnectUtils.endResponse(in);
		return result;
	}
}
