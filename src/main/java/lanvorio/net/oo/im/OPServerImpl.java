/*
 * Maps the object-style OPConnection interface onto pooled low-level links held by an
 * OPSessionConnects. Most methods borrow one IOPConnect with getConnect, send one or more
 * requests, wrap the reply as implementation objects that point back to this server, and hand the
 * link back through freeConnect in a finally block. Single lookups mostly return null when no link
 * is available, no record exists or an IOException is printed. Writes, point and history calls
 * wrap failures in OPException instead. Node and point insert and update send records in the
 * collection's iteration order and copy the returned records back onto the same objects by
 * position.
 */
package lanvorio.net.oo.im;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import lanvorio.net.AlarmData;
import lanvorio.net.IOPConnect;
import lanvorio.net.OPDynamicData;
import lanvorio.net.OPHisData;
import lanvorio.net.OPHisDeleteDelegate;
import lanvorio.net.OPNetConst;
import lanvorio.net.OPNode;
import lanvorio.net.OPSessionConnects;
import lanvorio.net.OPStatData;
import lanvorio.net.OPStaticInfo;
import lanvorio.net.OPSumStatData;
import lanvorio.net.oo.DBNode;
import lanvorio.net.oo.DBPoint;
import lanvorio.net.oo.OPAlarmData;
import lanvorio.net.oo.OPConnection;
import lanvorio.net.oo.OPData;
import lanvorio.net.oo.OPDatabase;
import lanvorio.net.oo.OPDatabaseMetadata;
import lanvorio.net.oo.OPException;
import lanvorio.net.oo.OPHistory;
import lanvorio.net.oo.OPHistoryStat;
import lanvorio.net.oo.OPHistoryStats;
import lanvorio.net.oo.OPObject;
import lanvorio.net.oo.OPSecurity;
import lanvorio.net.scheme.OPDataBaseMetaData;
import lanvorio.net.scheme.OPSchemeNodeTemplate;

public class OPServerImpl implements OPConnection {
	
	/**
	 * Supplies pooled links plus host, port and user. It must be set through setConnects before
	 * any other call, because every accessor below dereferences it without a null check.
	 */
	OPSessionConnects connects;

	public OPSessionConnects getConnects() {
		return connects;
	}

	public void setConnects(OPSessionConnects connects) {
		this.connects = connects;
	}

	public String getHost() {
		// Host, port and user are read from the current session holder on every call rather than
		// cached, so replacing the holder changes them at once.
		return getConnects().getHost();
	}

	public int getPort() {
		return getConnects().getPort();
	}

	public String getUserName() {
		return getConnects().getUser();
	}

	public void initialize() {

	}

	public Date getServerTime() throws OPException {
		// A null link means none could be obtained. This method reports that as an OPException
		// rather than returning null.
		IOPConnect connect = getConnects().getConnect();
		if (connect != null) {
			try {
				long time = connect.getServerTime();
				// new Date(long) reads the returned value as milliseconds since the epoch.
				return new Date(time);
			} catch (IOException e) {
				throw new OPException(e);
			} finally {
				// Releasing in finally returns the link to the pool on both success and failure.
				// Every method here that borrows a link follows this pattern.
				getConnects().freeConnect(connect);
			}
		} else
			throw new OPException("Can not connect real-time database.");
	}

	/**
	 * Synchronized on this server. It fetches the scheme metadata over a borrowed link and wraps
	 * it, or returns null when no link is available. No exception is caught, so anything the link
	 * throws propagates after the link is freed.
	 */
	public synchronized OPDatabaseMetadata getDatabaseMetadata() {
		IOPConnect connect = getConnects().getConnect();
		if (connect != null)
			try {
				OPDataBaseMetaData template = connect.getDataBaseMetaData();
				OPDatabaseMetadataImpl impl = new OPDatabaseMetadataImpl();
				impl.setTemplate(template);
				return impl;
			} finally {
				getConnects().freeConnect(connect);
			}
		else
			return null;
	}

	public String toString() {
		String info = super.toString();
		// Building the text calls getInfomation, so toString costs a server round trip for the
		// metadata.
		return info + "[" + getInfomation() + "]";
	}

	public String getInfomation() {
		// With no link the metadata is null and the version prints as the word null. For example,
		// host h, port 1 and user u give "h:1@u vnull".
		OPDatabaseMetadata metadata = getDatabaseMetadata();
		return getHost() + ":" + getPort() + "@" + getUserName() + " v"
				+ (metadata == null ? null : metadata.getProtocolVersion());
	}

	/**
	 * Database DB_ID is the default.
	 */
	public OPDatabase getDatabase() {
		return getDatabase(OPDatabase.DB_ID);
	}

	/**
	 * Looks up one database record by ID. A missing record, a missing link and a printed
	 * IOException all end in null, so a null result does not say which case happened.
	 */
	public OPDatabase getDatabase(int db_ID) {
		IOPConnect connect = getConnects().getConnect();
		if (connect != null)
			try {
				OPStaticInfo staticInfo = connect.getPointStaticInfo(db_ID);
				if (staticInfo == null)
					return null;

				OPDatabaseImpl db = new OPDatabaseImpl();
				// The wrapper keeps a back reference to this server so it can issue its own
				// requests later.
				db.setServer(this);
				db.setStaticInfo(staticInfo);
				return db;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				getConnects().freeConnect(connect);
			}

		return null;
	}

	/**
	 * Same flow as the lookup by ID, keyed by the database name.
	 */
	public OPDatabase getDatabase(String dbName) {
		IOPConnect connect = getConnects().getConnect();
		if (connect != null)
			try {
				OPStaticInfo staticInfo = connect.getPointStaticInfo(dbName);
				if (staticInfo == null)
					return null;

				OPDatabaseImpl db = new OPDatabaseImpl();
				db.setServer(this);
				db.setStaticInfo(staticInfo);
				return db;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				getConnects().freeConnect(connect);
			}

		return null;
	}

	/**
	 * Only database DB_ID is listed.
	 */
	public List<OPDatabase> getDatabases() {
		List<OPDatabase> list = new Vector<OPDatabase>();
		// The list always holds exactly one entry, which is null when the lookup fails.
		OPDatabase db = this.getDatabase(OPDatabase.DB_ID);
		list.add(db);
		return list;
	}

	/**
	 * Fetches all IDs in one request. Entries the server maps to null are skipped, so the list can
	 * be shorter than the input. Its order follows the returned map's key iteration, not the input
	 * order. Returns null on a missing link or an IOException.
	 */
	public List<OPDatabase> getDatabasesByID(Collection<Integer> db_IDs) {
		IOPConnect connect = getConnects().getConnect();
		if (connect != null) {
			try {
				Map<Integer, OPStaticInfo> infos = connect.getPointStaticInfos(toArrayInt(db_IDs));
				List<OPDatabase> list = new Vector<OPDatabase>();
				for (Integer id : infos.keySet()) {
					OPStaticInfo s = infos.get(id);
					if (s == null)
						continue;
					else {
						OPDatabaseImpl db = new OPDatabaseImpl();
						db.setServer(this);
						db.setStaticInfo(s);
						list.add(db);
					}
				}
				return list;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				getConnects().freeConnect(connect);
			}
		}
		return null;
	}

	/**
	 * Name-keyed counterpart of getDatabasesByID, with the same skipping of null entries,
	 * map-ordered result and null on failure.
	 */
	public List<OPDatabase> getDatabasesByName(Collection<String> dbNames) {
		IOPConnect connect = getConnects().getConnect();
		if (connect != null)
			try {
				String[] names = toArrayString(dbNames);
				Map<String, OPStaticInfo> infos = connect.getPointStaticInfos(names);
				List<OPDatabase> list = new Vector<OPDatabase>();
				for (String name : infos.keySet()) {
					OPStaticInfo s = infos.get(name);
					if (s == null)
						continue;
					else {
						OPDatabaseImpl db = new OPDatabaseImpl();
						db.setServer(this);
						db.setStaticInfo(s);
						list.add(db);
					}
				}

				return list;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				getConnects().freeConnect(connect);
			}

		return null;
	}

	public void deleteDatabase(Collection<OPDatabase> databases) throws OPException {

	}

	public OPDatabase createDatabase(int db_ID, String dbName) {
		return null;
	}

	public void updateDatabase(Collection<OPDatabase> databases) throws OPException {

	}

	public void insertDatabase(Collection<OPDatabase> databases) throws OPException {

	}

	/**
	 * Unboxes in iteration order into an array sized to the collection, so {3, 7} becomes [3, 7].
	 * A null element throws NullPointerException during unboxing.
	 */
	private int[] toArrayInt(Collection<Integer> args) {
		int[] i_args = new int[args.size()];
		int index = 0;
		for (int arg : args) {
			i_args[index++] = arg;
		}
		return i_args;
	}

	/**
	 * Copies names in iteration order. A null name stays as a null slot in the array.
	 */
	private String[] toArrayString(Collection<String> args) {
		String[] i_args = new String[args.size()];
		int index = 0;
		for (String arg : args) {
			i_args[index++] = arg;
		}
		return i_args;
	}

	/**
	 * Synchronized on this server. It reads one node's static record by ID and wraps it as a
	 * DBNodeImpl. It returns null for a missing record, a missing link or an IOException.
	 */
	public synchronized DBNode getNode(int node_ID) {
		IOPConnect connect = getConnects().getConnect();
		if (connect != null)
			try {
				OPStaticInfo staticInfo = connect.getPointStaticInfo(node_ID);
				if (staticInfo == null)
					return null;

				DBNodeImpl node = new DBNodeImpl();
				node.setServer(this);
				node.setStaticInfo(staticInfo);
				return node;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				getConnects().freeConnect(connect);
			}

		return null;
	}

	/**
	 * Same as the ID lookup but keyed by node name. This overload is not synchronized.
	 */
	public DBNode getNode(String node_Name) {
		IOPConnect connect = getConnects().getConnect();
		if (connect != null)
			try {
				OPStaticInfo staticInfo = connect.getPointStaticInfo(node_Name);
				if (staticInfo == null)
					return null;

				DBNodeImpl node = new DBNodeImpl();
				node.setServer(this);
				node.setStaticInfo(staticInfo);
				return node;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				getConnects().freeConnect(connect);
			}

		return null;
	}

	public List<DBNode> getNodes(OPDatabase db) {
		IOPConnect connect = getConnects().getConnect();
		if (connect != null)
			try {
				// Requests every node listed under the literal database name passed here in a
				// single call.
				OPNode[] nodes = connect.getAllNodesByDBName("W3");
				List<DBNode> list = new Vector<DBNode>();
				// A null array from the server is replaced by an empty one, so the result is an
				// empty list rather than an exception.
				for (OPNode op : nodes != null ? nodes : new OPNode[0]) {
					DBNodeImpl node = new DBNodeImpl();
					node.setServer(this);
					// translate turns the OPNode into the static-info form that DBNodeImpl holds.
					node.setStaticInfo(OPNode.translate(op));
					list.add(node);
				}

				return list;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				getConnects().freeConnect(connect);
			}

		return null;
	}

	/**
	 * Batch node lookup by ID. Null entries are skipped, order follows the returned map, and a
	 * missing link or IOException gives null.
	 */
	public List<DBNode> getNodesByID(Collection<Integer> nodes_ID) {
		IOPConnect connect = getConnects().getConnect();
		if (connect != null)
			try {
				Map<Integer, OPStaticInfo> infos = connect.getPointStaticInfos(toArrayInt(nodes_ID));
				List<DBNode> list = new Vector<DBNode>();
				for (Integer id : infos.keySet()) {
					OPStaticInfo s = infos.get(id);
					if (s == null)
						continue;
					else {
						DBNodeImpl node = new DBNodeImpl();
						node.setServer(this);
						node.setStaticInfo(s);
						list.add(node);
					}
				}
				return list;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				getConnects().freeConnect(connect);
			}
		return null;
	}

	/**
	 * Batch node lookup by name, with the same skipping, map ordering and null result on failure
	 * as the ID form.
	 */
	public List<DBNode> getNodesByName(Collection<String> nodeNames) {
		IOPConnect connect = getConnects().getConnect();
		if (connect != null)
			try {
				Map<String, OPStaticInfo> infos = connect.getPointStaticInfos(toArrayString(nodeNames));
				List<DBNode> list = new Vector<DBNode>();
				for (String name : infos.keySet()) {
					OPStaticInfo s = infos.get(name);
					if (s == null)
						continue;
					else {
						DBNodeImpl node = new DBNodeImpl();
						node.setServer(this);
						node.setStaticInfo(s);
						list.add(node);
					}
				}

				return list;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				getConnects().freeConnect(connect);
			}

		return null;
	}

	public void deleteNode(Collection<DBNode> nodes) throws OPException {
		String[] array = new String[nodes.size()];
		int index = 0;
		for (DBNode node : nodes) {
			// Names are collected in the collection's iteration order. The same collection is then
			// passed with the result codes to createBatchOperate.
			array[index++] = node.getGlobalName();
		}

		IOPConnect connect = getConnects().getConnect();
		try {
			int[] rs = connect.deletePointStaticInfos(array);
			// Per-node result codes from the batch delete are turned into one exception with
			// operation code REQUEST_CMD_DELETE. A null return means there is nothing to report.
			OPException pe = OPException.createBatchOperate(nodes, OPNetConst.REQUEST_CMD_DELETE, rs);
			if (pe != null)
				throw pe;
		} catch (IOException e) {
			throw new OPException(e);
		} finally {
			getConnects().freeConnect(connect);
		}

	}

	/**
	 * Builds fresh records from each node's bytes, sends them in one update, and writes the
	 * server's returned records back onto the same nodes. Only IOException is wrapped here.
	 */
	public void updateNode(Collection<DBNode> nodes) throws OPException {
		IOPConnect connect = getConnects().getConnect();
		try {
			OPStaticInfo[] staticsArray = toStaticInfos(connect, nodes);
			staticsArray = connect.updatePointStaticInfos(staticsArray);
			// The returned array is matched to nodes by position, so the server must answer in
			// request order with at least one record per node.
			synchroizeNode(staticsArray, nodes);
		} catch (IOException e) {
			throw new OPException(e);
		} finally {
			getConnects().freeConnect(connect);
		}
	}

	/**
	 * Same round trip as updateNode, but through insertPointStaticInfos. Every Exception, runtime
	 * ones included, is wrapped as OPException.
	 */
	public void insertNode(Collection<DBNode> nodes) throws OPException {
		IOPConnect connect = getConnects().getConnect();
		try {
			OPStaticInfo[] staticsArray = toStaticInfos(connect, nodes);
			staticsArray = connect.insertPointStaticInfos(staticsArray);
			synchroizeNode(staticsArray, nodes);
		} catch (Exception e) {
			throw new OPException(e);
		} finally {
			getConnects().freeConnect(connect);
		}
	}

	/**
	 * Builds a node record through the link's factory, writes node_ID into its ID field and wraps
	 * it. Any exception is printed and null is returned.
	 */
	public DBNode createNode(OPDatabase db, int node_ID, String nodeName) {
		IOPConnect connect = getConnects().getConnect();
		try {
			OPNode n = connect.createNode(0, nodeName);
			n.putValue("ID", node_ID);
			OPStaticInfo staticSection = OPNode.translate(n);
			DBNodeImpl result = new DBNodeImpl();
			result.setServer(this);
			result.setStaticInfo(staticSection);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			getConnects().freeConnect(connect);
		}
		return null;
	}

	protected OPStaticInfo[] toStaticInfos(IOPConnect connect, Collection<DBNode> nodes) {
		OPStaticInfo[] result = new OPStaticInfo[nodes.size()];
		int index = 0;
		for (DBNode node : nodes) {
			// Creates a blank record named after the node. The node's raw bytes then overwrite it,
			// so the bytes carry every field value.
			OPNode n = connect.createNode(0, node.getName());
			n.setBytes(node.getBytes());
			OPStaticInfo staticSection = OPNode.translate(n);
			result[index++] = staticSection;
		}
		return result;
	}

	/**
	 * Copies the returned records back by position: the i-th returned record goes to the i-th node
	 * in iteration order. Each node must be a DBNodeImpl or the cast throws ClassCastException. A
	 * shorter result array throws ArrayIndexOutOfBoundsException.
	 */
	protected void synchroizeNode(OPStaticInfo[] resultStatics, Collection<DBNode> nodes) {
		int index = 0;
		for (DBNode node : nodes) {
			byte[] bytes = resultStatics[index++].getBytes();
			DBNodeImpl impl = (DBNodeImpl) node;
			impl.setBytes(bytes);
		}
	}

	/**
	 * Point lookup by ID. Unlike the node lookups, failures are thrown as OPException and only a
	 * missing record gives null.
	 */
	public DBPoint getPoint(int point_ID) throws OPException {
		IOPConnect connect = getConnects().getConnect();
		try {
			OPStaticInfo staticInfo = connect.getPointStaticInfo(point_ID);
			if (staticInfo == null)
				return null;

			DBPointImpl point = new DBPointImpl();
			point.setStaticInfo(staticInfo);
			// The calculation expression is carried separately from the static record, so it is
			// copied onto the point explicitly.
			point.setExpression(staticInfo.getCalcExpression());
			point.setServer(this);
			return point;
		} catch (Exception e) {
			throw new OPException(e);
		} finally {
			getConnects().freeConnect(connect);
		}
	}

	/**
	 * Name-keyed counterpart of getPoint by ID, with the same exception wrapping and null only for
	 * a missing record.
	 */
	public DBPoint getPoint(String point_Name) throws OPException {
		IOPConnect connect = getConnects().getConnect();
		try {
			OPStaticInfo staticInfo = connect.getPointStaticInfo(point_Name);
			if (staticInfo == null)
				return null;

			DBPointImpl point = new DBPointImpl();
			point.setStaticInfo(staticInfo);
			point.setExpression(staticInfo.getCalcExpression());
			point.setServer(this);
			return point;
		} catch (Exception e) {
			throw new OPException(e);
		} finally {
			getConnects().freeConnect(connect);
		}
	}

	public List<DBPoint> getPoints(DBNode node) throws OPException {
		IOPConnect connect = getConnects().getConnect();
		try {
			// A null node returns null. A link has already been borrowed at this point and is
			// still released by the finally block.
			if (node == null)
				return null;

			// Points are listed by the node's global name. A null reply gives null, not an empty
			// list.
			OPStaticInfo[] infos = connect.getAllPointStaticInfosByNodeName(node.getGlobalName());
			if (infos == null)
				return null;

			return toPoints(infos);
		} catch (Exception e) {
			throw new OPException(e);
		} finally {
			getConnects().freeConnect(connect);
		}
	}

	public List<DBPoint> getPointsByID(Collection<Integer> points_ID) throws OPException {
		IOPConnect connect = getConnects().getConnect();
		try {
			// The map values are passed in the map's iteration order. IDs the server maps to null
			// are dropped by toPoints.
			Map<Integer, OPStaticInfo> map = connect.getPointStaticInfos(toArrayInt(points_ID));
			Collection<OPStaticInfo> infos = map.values();
			return toPoints(infos.toArray(new OPStaticInfo[0]));
		} catch (Exception e) {
			throw new OPException(e);
		} finally {
			getConnects().freeConnect(connect);
		}
	}

	public List<DBPoint> getPointsByName(Collection<String> points_Name) throws OPException {
		IOPConnect connect = getConnects().getConnect();
		try {
			// Name-keyed form of the batch point lookup, with the same ordering and dropping of
			// null entries.
			Map<String, OPStaticInfo> map = connect.getPointStaticInfos(toArrayString(points_Name));
			Collection<OPStaticInfo> infos = map.values();
			return toPoints(infos.toArray(new OPStaticInfo[0]));
		} catch (Exception e) {
			throw new OPException(e);
		} finally {
			getConnects().freeConnect(connect);
		}
	}

	/**
	 * Deletes points by global name in one request and turns the per-point result codes into at
	 * most one exception.
	 */
	public void deletePoint(Collection<DBPoint> points) throws OPException {
		IOPConnect connect = getConnects().getConnect();
		try {
			String[] array = new String[points.size()];
			int index = 0;
			for (DBPoint point : points) {
				array[index++] = point.getGlobalName();
			}
			int[] rs = connect.deletePointStaticInfos(array);
			OPException pe = OPException.createBatchOperate(points, OPNetConst.REQUEST_CMD_DELETE, rs);
			if (pe != null)
				throw pe;
		} catch (Exception e) {
			// This clause catches Exception, so the batch exception thrown just above is also
			// caught here and wrapped in a new OPException.
			throw new OPException(e);
		} finally {
			getConnects().freeConnect(connect);
		}
	}

	/**
	 * toInfos builds the records, the server returns the stored records, and synchronizePoint
	 * copies them back by position.
	 */
	public void insertPoint(Collection<DBPoint> points) throws OPException {
		IOPConnect connect = getConnects().getConnect();
		try {
			OPStaticInfo[] staticsArray = toInfos(points, connect);
			staticsArray = connect.insertPointStaticInfos(staticsArray);
			synchronizePoint(staticsArray, points);
		} catch (Exception e) {
			throw new OPException(e);
		} finally {
			getConnects().freeConnect(connect);
		}
	}

	/**
	 * Same flow as insertPoint, but sending the records through updatePointStaticInfos.
	 */
	public void updatePoint(Collection<DBPoint> points) throws OPException {
		IOPConnect connect = getConnects().getConnect();
		try {
			OPStaticInfo[] infos = toInfos(points, connect);

			infos = connect.updatePointStaticInfos(infos);
			synchronizePoint(infos, points);
		} catch (Exception e) {
			throw new OPException(e);
		} finally {
			getConnects().freeConnect(connect);
		}
	}

	/**
	 * The calculation expression is copied onto the point separately from the static info. An id or
	 * name without static info is skipped.
	 */
	protected List<DBPoint> toPoints(OPStaticInfo[] infos) {
		List<DBPoint> list = new Vector<DBPoint>();
		for (OPStaticInfo info : infos) {
			if (info == null)
				continue;
			DBPointImpl impl = new DBPointImpl();
			impl.setServer(this);
			impl.setStaticInfo(info);
			impl.setExpression(info.getCalcExpression());
			list.add(impl);
		}
		return list;
	}

	/**
	 * Works like synchroizeNode for points. Each point must be a DBPointImpl, and the returned
	 * array must cover every point in iteration order.
	 */
	protected void synchronizePoint(OPStaticInfo[] staticsArray, Collection<DBPoint> points) {
		int index = 0;
		for (DBPoint point : points) {
			byte[] bytes = staticsArray[index++].getBytes();
			DBPointImpl impl = (DBPointImpl) point;
			impl.setBytes(bytes);
		}
	}

	/**
	 * Each record is created from the point's parent ID, name and record type. The point's bytes
	 * are then copied in and the calculation expression set afterwards. The array order matches
	 * the collection's iteration order.
	 */
	protected OPStaticInfo[] toInfos(Collection<DBPoint> points, IOPConnect connect) {
		OPStaticInfo[] staticsArray = new OPStaticInfo[points.size()];
		int index = 0;
		for (DBPoint point : points) {
			byte[] bytes = point.getBytes();
			OPStaticInfo info = connect.createStaticInfo(point.getParentID(),
					point.getName(), point.getRecordType());
			info.setBytes(bytes);
			info.setCalcExpression(point.getExpression());
			staticsArray[index++] = info;
		}
		return staticsArray;
	}

	/**
	 * Builds an empty dynamic record for a record type. The template's total length sizes a
	 * zero-filled buffer, and TM is stamped with the current time. No null check guards the link
	 * here.
	 */
	public OPData createData(int recordType) {
		IOPConnect connect = getConnects().getConnect();
		try {
			OPSchemeNodeTemplate temp = connect.getDataBaseMetaData().getDynamic(recordType);
			OPDataImpl dynData = new OPDataImpl();
			dynData.setFieldTemplate(temp);
			dynData.setBytes(new byte[temp.getTotalLength()]);
			// Whole seconds since the epoch, so 5,999 ms becomes 5. The int cast overflows once
			// the seconds pass Integer.MAX_VALUE.
			int now = (int) (new Date().getTime() / 1000l);
			dynData.putValue("TM", now);
			return dynData;
		} finally {
			getConnects().freeConnect(connect);
		}
	}

	public OPData getData(String globalName) {
		IOPConnect connect = getConnects().getConnect();
		if (connect != null) {
			try {
				// A single-name batch request is used, and the one entry is read back by the same
				// name.
				String[] array = { globalName };
				Map<String, OPDynamicData> opdms = connect.getPointDynamicDatas(array);
				// A null map, or a map without this name, gives null.
				OPDynamicData opdm = opdms == null ? null : opdms.get(globalName);
				if (opdm == null)
					return null;

				OPDataImpl data = new OPDataImpl();
				data.setFieldTemplate(opdm.getFieldTemp());
				data.setBytes(opdm.getBytes());
				return data;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				getConnects().freeConnect(connect);
			}
		}
		return null;
	}

	/**
	 * With no connection, or no values polled yet, the result is an empty map, not an exception.
	 */
	public Map<String, OPData> getDataByName(Collection<String> points) throws OPException {
		Map<String, OPData> result = new HashMap<String, OPData>();
		IOPConnect connect = getConnects().getConnect();
		if (connect != null) {
			try {
				Map<String, OPDynamicData> opdms = connect.getPointDynamicDatas(toArrayString(points));
				if (opdms == null)
					return result;
				// Keys are the names the server returned, so a requested name missing from the
				// reply has no entry in the result.
				for (String point : opdms.keySet()) {
					OPDynamicData opdm = opdms.get(point);
					OPDataImpl data = new OPDataImpl();
					data.setFieldTemplate(opdm.getFieldTemp());
					data.setBytes(opdm.getBytes());
					result.put(point, data);
				}
			} catch (Exception e) {
				throw new OPException(e);
			} finally {
				getConnects().freeConnect(connect);
			}
		}
		return result;
	}

	/**
	 * Results are matched to IDs by position: ids [4, 9] with reply [a, b] give {4→a, 9→b}. A
	 * duplicate ID keeps the last value. A shorter reply or a null entry fails, and that failure
	 * is wrapped as OPException.
	 */
	public Map<Integer, OPData> getDataByID(Collection<Integer> points) throws OPException {
		Map<Integer, OPData> result = new HashMap<Integer, OPData>();
		IOPConnect connect = getConnects().getConnect();
		if (connect != null) {
			try {
				int[] is = toArrayInt(points);
				OPDynamicData[] datas = connect.getPointDynamicDatasByIds(is);
				for (int index = 0; index < is.length; index++) {
					int db_ID = is[index];
					OPDynamicData opdm = datas[index];
					OPDataImpl data = new OPDataImpl();
					data.setFieldTemplate(opdm.getFieldTemp());
					data.setBytes(opdm.getBytes());
					result.put(db_ID, data);
				}
			} catch (Exception e) {
				throw new OPException(e);
			} finally {
				getConnects().freeConnect(connect);
			}
		}
		return result;
	}

	/**
	 * Sends one insert request per point rather than one batch. If a later point fails, earlier
	 * points have already been sent. With no link, nothing happens and no exception is raised.
	 */
	public void writeData(Date now, Map<DBPoint, Number> points) throws OPException {
		IOPConnect connect = getConnects().getConnect();
		if (connect != null) {
			try {
				for (DBPoint point : points.keySet()) {
					String recordType = point.getRecordTypeText();
					Number value = points.get(point);
					OPDynamicData data = connect.createDynamicData(recordType);
					data.putValue("TM", (int) (now.getTime() / 1000));
					// The record type picks the value conversion. AX and R8 store doubles, while
					// DX, I2 and I4 store intValue, which truncates, so 3.7 becomes 3. Any other
					// type gets only TM.
					switch (point.getRecordType()) {
					case DBPoint.RECORD_TYPE_AX:
					case DBPoint.RECORD_TYPE_R8:
						data.putValue("AV", value.doubleValue());
						break;
					case DBPoint.RECORD_TYPE_DX:
					case DBPoint.RECORD_TYPE_I2:
					case DBPoint.RECORD_TYPE_I4:
						data.putValue("AV", value.intValue());
						break;
					default:
						break;
					}

					connect.insertPointDynamicData(point.getID(), data);
				}
			} catch (IOException e) {
				throw new OPException(e);
			} finally {
				getConnects().freeConnect(connect);
			}
		}
	}

	/**
	 * Writes full data items one insert at a time. TM comes from the item's own timestamp in
	 * seconds, AV from its value and AS from its status.
	 */
	public void writeData(Map<DBPoint, OPData> datas) throws OPException {
		IOPConnect connect = getConnects().getConnect();
		if (connect != null) {
			try {
				for (DBPoint point : datas.keySet()) {
					String recordType = point.getRecordTypeText();
					OPData value = datas.get(point);
					OPDynamicData data = connect.createDynamicData(recordType);
					data.putValue("TM", (int) (value.getDateTime().getTime() / 1000));
					data.putValue("AV", value.getValue());
					data.putValue("AS", value.getStatus().getValue());
					connect.insertPointDynamicData(point.getID(), data);
				}
			} catch (IOException e) {
				throw new OPException(e);
			} finally {
				getConnects().freeConnect(connect);
			}
		}
	}

	/**
	 * Collects global names and keeps a name-to-point map so reply keys can be turned back into
	 * points. With no link, this throws the disconnected exception instead of returning null.
	 */
	public OPHistory<DBPoint> getHistory(Collection<DBPoint> resources, Date beginningDate,
			Date finalDate, int hisCode, Integer interval) throws OPException {

		OPHistory<DBPoint> result = null;
		IOPConnect connect = getConnects().getConnect();
		if (connect != null) {
			try {
				result = new OPHistoryImpl<DBPoint>();
				String[] points = new String[resources.size()];
				Map<String, DBPoint> map = new HashMap<String, DBPoint>();

				int index = 0;
				// Null points are skipped, but the array keeps its full size, so the trailing
				// slots stay null. For example, [p, null] gives [name of p, null].
				for (DBPoint point : resources) {
					if (point == null)
						continue;
					String pointName = point.getGlobalName();
					map.put(pointName, point);
					points[index++] = pointName;
				}

				int _interval = getInterval(beginningDate, finalDate, interval);
				Map<String, OPHisData[]> datas = connect.getPointHistorys(points, beginningDate,
						finalDate, hisCode, _interval);
				for (String pointName : datas.keySet()) {
					// A reply key that was never requested maps to a null point here.
					DBPoint point = map.get(pointName);
					OPHisData[] opDatas = datas.get(pointName);
					if (opDatas == null)
						continue;

					// Each returned record gets metadata built from its own field template and a
					// back reference to this server.
					for (OPHisData opData : opDatas) {
						OPMetadataImpl metadata = new OPMetadataImpl();
						metadata.setTemplate(opData.getFieldTemp());

						OPDataImpl ent = new OPDataImpl();
						ent.setServer(this);
						ent.setMetadata(metadata);
						ent.setBytes(opData.getBytes());
						result.putData(point, ent);
					}
				}

			} catch (Exception e) {
				throw new OPException(e);
			} finally {
				getConnects().freeConnect(connect);
			}
		} else
			throw OPException.createDiscconected();

		return result;
	}

	/**
	 * Asks for history by name. The loop walks the requested names rather than the reply keys, so
	 * names missing from the reply are skipped.
	 */
	public OPHistory<String> getHistoryByName(Collection<String> resources, Date beginningDate,
			Date finalDate, int hisCode, Integer interval) throws OPException {
		OPHistory<String> result = null;
		IOPConnect connect = getConnects().getConnect();
		if (connect != null) {
			try {
				result = new OPHistoryImpl<String>();
				int _interval = getInterval(beginningDate, finalDate, interval);
				Map<String, OPHisData[]> datas = connect.getPointHistorys(resources
						.toArray(new String[0]), beginningDate, finalDate, hisCode, _interval);
				for (String pointName : resources) {
					OPHisData[] opDatas = datas.get(pointName);
					if (opDatas == null)
						continue;

					for (OPHisData opData : opDatas) {
						OPMetadataImpl metadata = new OPMetadataImpl();
						metadata.setTemplate(opData.getFieldTemp());

						OPDataImpl ent = new OPDataImpl();
						ent.setServer(this);
						ent.setMetadata(metadata);
						ent.setBytes(opData.getBytes());
						result.putData(pointName, ent);
					}
				}
			} catch (Exception e) {
				throw new OPException(e);
			} finally {
				getConnects().freeConnect(connect);
			}
		} else
			throw OPException.createDiscconected();
		return result;
	}

	public OPHistory<DBPoint> createHistory() {
		return new OPHistoryImpl<DBPoint>();
	}

	/**
	 * An explicit interval wins. Otherwise the whole span in seconds is used, each date truncated
	 * separately: 1,500 ms to 3,400 ms gives 3 - 1 = 2.
	 */
	private int getInterval(Date beginningDate, Date finalDate, Integer interval) {
		if (interval != null)
			return interval.intValue();

		long beginningSeconds = beginningDate.getTime() / 1000;
		long finalSeconds = finalDate.getTime() / 1000;
		return (int) (finalSeconds - beginningSeconds);
	}

	/**
	 * Synchronized on this server. It builds one array per point holding a record for each date in
	 * historys.getDates() that has data for that point, then sends every point in a single insert.
	 */
	public synchronized void writeHistory(OPHistory<DBPoint> historys) throws OPException {
		Map<DBPoint, String> map = new HashMap<DBPoint, String>();
		for (DBPoint point : historys.getKeys()) {
			String pointName = point.getGlobalName();
			map.put(point, pointName);
		}
		IOPConnect connect = getConnects().getConnect();
		try {
			Map<String, OPHisData[]> opHistory = new HashMap<String, OPHisData[]>();
			for (DBPoint point : historys.getKeys()) {
				String pointName = map.get(point);
				List<OPHisData> datas = new Vector<OPHisData>();
				for (Date date : historys.getDates()) {
					OPData data = historys.getData(point, date);
					if (data != null) {
						OPHisData hisData = connect.createHisData(point.getRecordTypeText());
						hisData.putValue("AV", data.getValue("AV"));
						hisData.putValue("AS", data.getValue("AS"));
						// TM is taken from the date key of the history, not from the data item's
						// own timestamp.
						hisData.putValue("TM", (int) (date.getTime() / 1000));

						datas.add(hisData);
					}
				}
				// A point with no data on any date still gets an entry, with an empty array.
				opHistory.put(pointName, datas.toArray(new OPHisData[0]));
			}

			int[] results = connect.insertPointHistorys(opHistory);
			// Per-point result codes are turned into one exception with operation code
			// REQUEST_CMD_INSERT. A null return means there is nothing to report.
			OPException pe = OPException.createBatchOperate(historys.getKeys(), OPNetConst.REQUEST_CMD_INSERT, results);
			if (pe != null)
				throw pe;
		} catch (IOException e) {
			throw new OPException(e);
		} finally {
			getConnects().freeConnect(connect);
		}

	}

	public void deleteHistoryByName(Collection<String> resources, Date beginningDate, Date finalDate)
			throws OPException {
		// One delete delegate per name in iteration order. The range is passed as millisecond
		// epoch values.
		OPHisDeleteDelegate[] deletes = new OPHisDeleteDelegate[resources.size()];
		int index = 0;
		for (String globalName : resources) {
			OPHisDeleteDelegate del = new OPHisDeleteDelegate(globalName, beginningDate.getTime(),
					finalDate.getTime());
			deletes[index++] = del;
		}

		IOPConnect connect = getConnects().getConnect();
		try {
			int[] rs = connect.deletePointHistorys(deletes);
			OPException pe = OPException.createBatchOperate(resources, OPNetConst.REQUEST_CMD_DELETE, rs);
			if(pe!=null)
				throw pe;
		} catch (IOException e) {
			throw new OPException(e);
		} finally {
			getConnects().freeConnect(connect);
		}
	}

	public OPHistoryStat<DBPoint> getHistoryStat(Collection<DBPoint> points, Date beginningDate,
			Date finalDate, int statCode, Integer interval) throws OPException {
		// STAT_DATA_SUMSTAT requests all statistics at once, served by getHistoryStats
		if (statCode == OPNetConst.STAT_DATA_SUMSTAT)
			throw new OPException(
					"Please call getHistoryStatsByName(...) function, to stat all.");

		// The map lets reply keys be turned back into points. Null points are skipped, and the
		// names array keeps its full size, so the trailing slots stay null.
		Map<String, DBPoint> cm = new HashMap<String, DBPoint>();
		String[] names = new String[points.size()];

		int index = 0;
		for (DBPoint point : points) {
			if (point == null)
				continue;

			String globalName = point.getGlobalName();
			names[index++] = globalName;
			cm.put(globalName, point);
		}

		OPHistoryStatImpl result = null;
		Map<DBPoint, OPStatImpl[]> datas = new HashMap<DBPoint, OPStatImpl[]>();
		IOPConnect connect = getConnects().getConnect();
		try {
			int _interval = getInterval(beginningDate, finalDate, interval);
			Map<String, OPStatData[]> stats = connect.getPointStats(names, beginningDate,
					finalDate, statCode, _interval);
			// Each reply key is mapped back to its point, and every stat becomes an OPStatImpl
			// with status, value and time.
			for (String key : stats.keySet()) {
				OPStatData[] _stats = stats.get(key);
				OPStatImpl[] sr = new OPStatImpl[_stats.length];
				int index2 = 0;
				for (OPStatData stat : _stats) {
					OPStatImpl ent = new OPStatImpl();
					ent.setStatus(stat.getStatus());
					ent.setValue(stat.getValue());
					// new Date(long) treats the stat time as epoch milliseconds.
					ent.setTime(new Date(stat.getTime()));
					sr[index2++] = ent;
				}
				datas.put(cm.get(key), sr);
			}

			result = new OPHistoryStatImpl<DBPoint>();
			result.setData(datas);
		} catch (IOException e) {
			throw new OPException(e);
		} finally {
			getConnects().freeConnect(connect);
		}
		return result;
	}

	/**
	 * Fetches summary statistics for each point over the range and keys the results back to points
	 * by global name.
	 */
	public OPHistoryStats<DBPoint> getHistoryStats(Collection<DBPoint> points, Date beginningDate,
			Date finalDate, Integer interval) throws OPException {

		Map<String, DBPoint> cm = new HashMap<String, DBPoint>();
		String[] names = new String[points.size()];

		int index = 0;
		for (DBPoint point : points) {
			String globalName = point.getGlobalName();
			names[index++] = globalName;
			cm.put(globalName, point);
		}

		OPHistoryStatsImpl result = null;
		Map<DBPoint, OPStatsImpl[]> datas = new HashMap<DBPoint, OPStatsImpl[]>();
		IOPConnect connect = getConnects().getConnect();
		try {
			int _interval = getInterval(beginningDate, finalDate, interval);
			// Always requests STAT_DATA_SUMSTAT, the all-statistics code that getHistoryStat refuses.
			Map<String, OPStatData[]> stats = connect.getPointStats(names, beginningDate,
					finalDate, OPNetConst.STAT_DATA_SUMSTAT, _interval);
			for (String key : stats.keySet()) {
				OPStatData[] _stats = stats.get(key);
				OPStatsImpl[] sr = new OPStatsImpl[_stats.length];
				int index2 = 0;
				for (OPStatData _stat : _stats) {
					// STAT_DATA_SUMSTAT is expected to return summary records, so each entry is cast to
					// OPSumStatData. Any other subtype throws ClassCastException.
					OPSumStatData stat = (OPSumStatData) _stat;
					OPStatsImpl ent = new OPStatsImpl();
					ent.setAvg(stat.getAvg());
					ent.setBeginning(new Date(stat.getTime()));
					ent.setCavg(stat.getCavg());
					ent.setMax(stat.getMax());
					ent.setMin(stat.getMin());
					ent.setSum(stat.getSum());
					ent.setVariance(stat.getVariance());
					// The times of the last maximum and minimum are also read as epoch
					// milliseconds.
					ent.setLastMaxTime(new Date(stat.getMaxTime()));
					ent.setLastMinTime(new Date(stat.getMinTime()));
					ent.setStatus(stat.getStatus());

					sr[index2++] = ent;
				}
				datas.put(cm.get(key), sr);
			}

			result = new OPHistoryStatsImpl<DBPoint>();
			result.setData(datas);
		} catch (IOException e) {
			throw new OPException(e);
		} finally {
			getConnects().freeConnect(connect);
		}
		return result;
	}

	/**
	 * A null originID becomes 0. The request passes no date bounds and true as the last flag.
	 * getAlarmHistory passes its range with false instead.
	 */
	public List<OPAlarmData> getAlarm(Integer originID) throws OPException {
		IOPConnect connect = getConnects().getConnect();
		try {
			if (originID == null)
				originID = 0;

			List<AlarmData> alarms = connect.requestAlrmRecord(originID, null, null, true);
			return toAlarmData(alarms);
		} catch (IOException e) {
			throw new OPException(e);
		} finally {
			getConnects().freeConnect(connect);
		}
	}

	/**
	 * Same request as getAlarm but bounded by the given dates, with the last flag false.
	 */
	public List<OPAlarmData> getAlarmHistory(Integer originID, Date beginningDate, Date finalDate)
			throws OPException {
		IOPConnect connect = getConnects().getConnect();
		try {
			if (originID == null)
				originID = 0;

			List<AlarmData> alarms = connect.requestAlrmRecord(originID, beginningDate, finalDate,
					false);
			return toAlarmData(alarms);
		} catch (IOException e) {
			throw new OPException(e);
		} finally {
			getConnects().freeConnect(connect);
		}
	}

	/**
	 * Wraps each raw alarm record as an AlarmDataImpl, keeping the list order.
	 */
	private List<OPAlarmData> toAlarmData(List<AlarmData> alarms) {
		List<OPAlarmData> list = new Vector<OPAlarmData>();
		for (AlarmData alarm : alarms) {
			AlarmDataImpl impl = new AlarmDataImpl();
			impl.setData(alarm);
			list.add(impl);
		}
		return list;
	}

	/**
	 * Wraps the single object in a list and uses the batch refresh, so one object costs one
	 * request.
	 */
	public void refresh(OPObject object) throws OPException {
		List<OPObject> objects = new Vector<OPObject>();
		objects.add(object);
		refresh(objects);
	}

	/**
	 * Reloads each object's record, and a point's calculation expression, from the server by ID.
	 */
	public void refresh(Collection<? extends OPObject> objects) throws OPException {
		List<Integer> ids = new Vector<Integer>();
		for (OPObject object : objects) {
			// IDs are collected in iteration order and fetched in one request. Each object then
			// looks up its own ID in the reply.
			ids.add(object.getID());
		}
		IOPConnect connect = getConnects().getConnect();
		try {
			Map<Integer, OPStaticInfo> infos = connect.getPointStaticInfos(toArrayInt(ids));
			// Each object must be an OPObjectImpl, since its raw bytes are replaced by the
			// server's. When an ID is missing, objects handled earlier in the loop have already
			// been updated.
			for (OPObject object : objects) {
				OPStaticInfo info = infos.get(object.getID());
				if (info == null)
					throw new OPException("Object " + object.getID() + " is not on the server.");
				((OPObjectImpl) object).setBytes(info.getBytes());
				if (object instanceof DBPoint)
					((DBPoint) object).setExpression(info.getCalcExpression());
			}
		} catch (IOException e) {
			throw new OPException(e);
		} finally {
			getConnects().freeConnect(connect);
		}
	}

	public void refreshDatabases() throws OPException {
		
	}

	public void refreshNodes(OPDatabase database) throws OPException {
		
	}

	public void refreshPoints(DBNode node) throws OPException {
		
	}

	/**
	 * Resolves IDs to points with one lookup request, then writes through writeData with one
	 * insert per point. IDs the server does not know are dropped without error.
	 */
	public void sendData(Date now, Map<Integer, Number> datas) throws OPException {
		Map<DBPoint, Number> points = new HashMap<DBPoint, Number>();
		for (DBPoint point : getPointsByID(datas.keySet())) {
			// Each value is looked up by the point's ID, so it is paired with the point the server
			// returned for that ID.
			points.put(point, datas.get(point.getID()));
		}
		writeData(now, points);
	}

	/**
	 * Returns a new security wrapper bound to this server on every call.
	 */
	public OPSecurity getSecurity() {
		return new OPSecurityImpl(this);
	}

}
