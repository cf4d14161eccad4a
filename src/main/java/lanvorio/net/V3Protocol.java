/*
 * Answers the point, node, history, statistics and alarm queries it overrides over the shared in
 * and out streams, mostly by passing straight to the inherited select, modify, insert and delete
 * helpers. The few methods that use the wire directly follow one pattern:
 * ConnectUtils.beginRequest writes a header, the arguments follow, and endRequest closes the
 * request. The reply is then read between beginResponse and endResponse on the same connection.
 * Each call writes and then blocks on its own reply, so a second call started before the first has
 * read its reply would read the wrong bytes. Seconds on the wire are converted to Java
 * milliseconds and back.
 */
package lanvorio.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lanvorio.net.common.OPPrimeKey;
import lanvorio.net.scheme.OPDataBaseMetaData;
import lanvorio.net.utils.ConnectUtils;
import lanvorio.net.utils.OPProtocolUtils;
import lanvorio.net.utils.UUtils;

public class V3Protocol extends AbstractV3Protocol {
	public V3Protocol(DataInputStream in, DataOutputStream out,
			OPDataBaseMetaData metaData) {
		super(in, out, metaData);
	}

	@Override
	public long getServerTime() throws IOException {
		// The time query sends no arguments after the header, and the header values 0, 1, 0 are
		// passed as they stand.
		ConnectUtils.beginRequest(out, OPNetConst.REQUEST_CMD_SELECT, 0, 1, 0);
		ConnectUtils.endRequest(out);

		// The reply has no record count, only two ints. The first is the server time in seconds.
		// The second is read and discarded so that endResponse finds the stream where it expects.
		ConnectUtils.beginResponseWithoutCount(in);
		int seconds = in.readInt();
		in.readInt();
		ConnectUtils.endResponse(in);

		// Widening to long before multiplying keeps large second counts from overflowing int, e.g.
		// 1,700,000,000 s becomes 1,700,000,000,000 ms.
		return ((long) seconds) * 1000;
	}

	@Override
	public Map<String, OPStaticInfo> getPointStaticInfos(String[] names)
			throws IOException {
		return selectStaticInfo(names);
	}

	@Override
	public Map<Integer, OPStaticInfo> getPointStaticInfos(int[] ids)
			throws IOException {
		return selectStaticInfo(ids);
	}

	@Override
	public OPStaticInfo[] updatePointStaticInfos(OPStaticInfo[] staticInfos)
			throws IOException {
		return updateStaticInfo(staticInfos);
	}

	@Override
	public OPStaticInfo[] modifyPointStaticInfos(OPStaticInfo[] staticInfos)
			throws IOException {
		return modifyStaticInfo(staticInfos);
	}

	@Override
	public OPStaticInfo[] insertPointStaticInfos(OPStaticInfo[] staticInfos)
			throws IOException {
		return insertStaticInfo(staticInfos);
	}

	@Override
	public int[] deletePointStaticInfos(OPPrimeKey[] pks) throws IOException {
		return deleteStaticInfo(pks);
	}

	/**
	 * Both update and insert call modifyDynamic, so the caller's lastTime flag decides the
	 * behaviour, not the method name.
	 */
	@Override
	public int updatePointDynamicData(OPPrimeKey pk, OPDynamicData dynamicData,
			boolean lastTime) throws IOException {
		return modifyDynamic(pk, dynamicData, lastTime);
	}

	@Override
	public Map<String, OPDynamicData> getPointDynamicDatas(OPPrimeKey[] pks)
			throws IOException {
		return selectDynamic(pks);
	}

	@Override
	public OPDynamicData[] getPointDynamicDatas2(OPPrimeKey[] pks)
			throws IOException {
		return selectDynamic2(pks);
	}

	@Override
	public int insertPointDynamicData(OPPrimeKey pk,
			OPDynamicData dynamicData, boolean lastTime) throws IOException {
		return modifyDynamic(pk, dynamicData, lastTime);
	}

	@Override
	public Map<String, OPHisData[]> getPointHistorys(OPPrimeKey[] pks,
			Date startTime, Date endTime, int historyMode, int interval)
			throws IOException {
		// UUtils.getCopyArray spreads the single start and end dates to the number of keys, so the
		// same selectHistory used by the array overload can serve this one. The second argument,
		// 0, is passed as it stands.
		return selectHistory(pks, 0, historyMode, UUtils.getCopyArray(
				startTime, pks.length), UUtils.getCopyArray(endTime,
				pks.length), interval);
	}

	@Override
	public Map<String, OPHisData[]> getPointHistorys(OPPrimeKey[] pks,
			Date[] startTime, Date[] endTime, int historyMode, int interval)
			throws IOException {
		return selectHistory(pks, 0, historyMode, startTime, endTime, interval);
	}

	@Override
	public Map<String, Map<Long, OPHisData>> getPointHistorys2(
			OPPrimeKey[] pks, Date startTime, Date endTime, int historyMode,int interval)
			throws IOException {
		return selectHistory2(pks, 0, historyMode, UUtils.getCopyArray(
				startTime, pks.length), UUtils.getCopyArray(endTime,
				pks.length), interval);
	}

	@Override
	public Map<String, OPStatData[]> getPointStats(OPPrimeKey[] pks,
			Date startTime, Date endTime, int statType, int interval)
			throws IOException {
		// Unlike the history queries, statistics take the single start and end dates directly
		// rather than as per-key arrays.
		return selectStat(pks, 0, statType, startTime, endTime, interval);
	}

	@Override
	public int[] updatePointHistorys(Map<String, OPHisData[]> historys)
			throws IOException {
		return modifyHistory(historys);
	}

	@Override
	public int[] insertPointHistorys(Map<String, OPHisData[]> historys)
			throws IOException {
		// Insert and update both go through modifyHistory, so the two calls send the same request
		// for the same map.
		return modifyHistory(historys);
	}

	@Override
	public int[] deletePointHistorys(OPHisDeleteDelegate[] delegates)
			throws IOException {
		return deleteHistory(delegates);
	}

	@Override
	public OPDB[] getDBs() throws IOException {
		// The database list request is a root-child select by ID with one argument, the fixed int
		// written below.
		ConnectUtils.beginRequest(out, OPNetConst.REQUEST_CMD_SELECT, OPNetConst.URL_ROOT_CHILD,
				OPNetConst.REQUEST_FLAG_ID, 1);
		out.writeInt(0xFFFFFF);
		ConnectUtils.endRequest(out);

		int nCount = ConnectUtils.beginResponse(in);
		// A negative count from the header is rejected before any reading, and a count of zero
		// gives an empty array.
		if (nCount < 0) {
			throw new IOException("invalid count: " + nCount);
		}
		List<OPDB> dbs = new ArrayList<OPDB>();
		for (int i = 0; i < nCount; i++) {
			// Each database record is an int id followed by two modified-UTF strings, read in the
			// order name, then remark.
			int id = in.readInt();
			String name = in.readUTF();
			String remark = in.readUTF();
			dbs.add(new OPDB(id, name, remark));
		}
		ConnectUtils.endResponse(in);

		return dbs.toArray(new OPDB[dbs.size()]);
	}

	@Override
	public OPNode[] getAllNodesByDBName(OPPrimeKey dbID) throws IOException {

		OPStaticInfo[] staticInfos = selectChildStaticInfo(dbID);
		List<OPNode> list = new ArrayList<OPNode>();
		// An empty child list yields null rather than an empty array. A list holding only system
		// nodes yields an empty array.
		if (staticInfos.length <= 0) {
			return null;
		}
		for (int i = 0; i < staticInfos.length; i++) {
			// System nodes (SYSTEM_TYPE_ID) are left out of the node list.
			if (staticInfos[i].getTemplateID() != OPNetConst.SYSTEM_TYPE_ID) {
				list.add(new OPNode(metaData, staticInfos[i].getBytes()));
			}
		}

		return list.toArray(new OPNode[list.size()]);
	}

	@Override
	public OPNode getNodeByNodeName(OPPrimeKey nodeID) throws IOException {
		// Only the key's name is used, so a key built from an id alone looks up a null name here.
		// Null is returned when the map is null or lacks that name.
		Map<String, OPStaticInfo> staticInfos = getPointStaticInfos(new String[] { nodeID.name });
		if (staticInfos == null || staticInfos.get(nodeID.name) == null)
			return null;
		OPStaticInfo staticInfo = staticInfos.get(nodeID.name);
		return new OPNode(metaData, staticInfo.getBytes());
	}

	@Override
	public OPStaticInfo[] getAllPointStaticInfosByNodeName(OPPrimeKey nodeID)
			throws IOException {
		return selectChildStaticInfo(nodeID);
	}

	@Override
	public Map<Long, String> getPointNamesMap(OPPrimeKey nodeID)
			throws IOException {
		return selectChildIDName(nodeID);
	}
	
	@Override
	public List<AlarmData> requestAlrmRecord(OPPrimeKey pk, Date start,
			Date end, boolean readAll) throws IOException {
		ConnectUtils.beginRequest(out, OPNetConst.REQUEST_CMD_SELECT, OPNetConst.URL_CHILD_ALARM,
				OPProtocolUtils.getPrimeKeyFlag(pk), 1);

		// The mode flag is 0 for every record and 1 for the time range whose bounds follow. Start
		// and end are only read when readAll is false, so otherwise they may be null.
		out.writeInt(readAll ? 0 : 1);

		if (!readAll) {
			// The bounds go on the wire as whole seconds cast to int, so any sub-second part is
			// truncated.
			out.writeInt((int) (start.getTime() / 1000));
			out.writeInt((int) (end.getTime() / 1000));
		}

		OPProtocolUtils.writePrimeKeyFlag(out, pk);

		ConnectUtils.endRequest(out);

		int count = ConnectUtils.beginResponse(in);
		if (count < 0) {
			throw new IOException("invalid count: " + count);
		}

		List<AlarmData> records = new ArrayList<AlarmData>();
		for (int i = 0; i < count; i++) {
			// Every alarm record is a fixed 24 bytes, so a count of 3 consumes 72 bytes before
			// endResponse.
			byte[] bytes = new byte[24];
			in.readFully(bytes, 0, 24);
			records.add(new AlarmData(bytes));
		}

		ConnectUtils.endResponse(in);

		return records;
	}
}
