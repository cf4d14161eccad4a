/*
 * A server that caches nodes and their points in memory-mapped files, one file per ID, in a folder
 * named after the connection's host and port. Each file holds a 4-byte record count followed by
 * fixed-size records. A record is a status byte and the struct bytes, and for points also a
 * SIZE_EX expression area. getNodes and getPoints load from a file that already exists; otherwise
 * they fetch from the superclass, write the file and then load it. Loading wraps each non-deleted
 * record's mapped slice in a DBNodeImplMM or DBPointImplMM and indexes points by ID and global
 * name. Inserts append records and raise the count; deletes flag records and remove them from the
 * lists and indexes.
 */
package lanvorio.net.oo.im;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import lanvorio.net.OPSessionConnects;
import lanvorio.net.oo.DBNode;
import lanvorio.net.oo.DBPoint;
import lanvorio.net.oo.OPDatabase;
import lanvorio.net.oo.OPDatabaseMetadata;
import lanvorio.net.oo.OPException;
import lanvorio.net.oo.OPMetadata;
import lanvorio.net.scheme.OPSchemeNodeTemplate;

public class OPServerImplMM extends OPServerImpl {

	/**
	 * Null until the first load; after that it holds only the nodes that are not deleted.
	 */
	protected List<DBNode> nodeCached;
	/**
	 * Maps a node ID to its cached points. The value is null for a node whose point file was
	 * missing at load time.
	 */
	Map<Integer, List<DBPoint>> mapNode2PointCached = new HashMap<Integer, List<DBPoint>>();
	Map<Integer, DBPoint> mapID2Point = new HashMap<Integer, DBPoint>();
	Map<String, DBPoint> mapPN2Point = new HashMap<String, DBPoint>();

	/**
	 * Example: host "h", port 8200 and ID 7 give the cache root, then the folder "h_8200", then
	 * the file "7". Node files and point files share this folder.
	 */
	protected String getCacheFilePath(int id) {
		OPSessionConnects c = this.getConnects();
		String ip = c.getHost();
		String port = c.getPort() + "";
		String cacheFolder = ip + "_" + port;
		return Configurations.getInstance().getCacheFilePath() + File.separator
				+ cacheFolder + File.separator + id;
	}

	protected void createCacheFile(int id) {
		String path = getCacheFilePath(id);

		File file = new File(path);
		// Parent folders are created first. An existing file is left as it is, and an IOException
		// is only printed.
		file.getParentFile().mkdirs();
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected boolean hasCache(int id) {
		String path = getCacheFilePath(id);
		File file = new File(path);
		return file.exists();
	}

	protected MappedByteBuffer getMappedByteBuffer(int databaseId, int position,
			long size) {
		String path = getCacheFilePath(databaseId);
		MappedByteBuffer byteBuffer = null;

		RandomAccessFile file = null;
		try {
			// A READ_WRITE mapping past the end of the file makes the file longer. The mapping
			// stays valid after the file is closed. If the mapping fails, the method returns null.
			file = new RandomAccessFile(path, "rw");
			byteBuffer = file.getChannel().map(FileChannel.MapMode.READ_WRITE,
					position, size);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (file != null)
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return byteBuffer;
	}

	protected synchronized void downloadNodes(int databaseId) {
		createCacheFile(databaseId);

		int wroteLength = 0;
		// The node list is fetched from the base server for OPDatabase.DB_ID, and the file written
		// is named by databaseId.
		OPDatabase database = super.getDatabase(OPDatabase.DB_ID);
		List<DBNode> ns = super.getNodes(database);

		OPDatabaseMetadata databaseMetadata = getDatabaseMetadata();
		OPMetadata metadata = databaseMetadata.getMetadata(OPMetadata.OBJECT_NODE, OPMetadata.STYLE_STATIC);
		// Example: a static node length of 40 gives 41-byte records, so 3 nodes need 4 + 3 × 41 =
		// 127 bytes.
		int nodeLength = metadata.getTotalLength() + OPObjectUtilsMM.SIZE_STATE;
		int totalLength = OPObjectUtilsMM.SIZE_INTEGER + ns.size() * nodeLength;
		MappedByteBuffer byteBuffer = getMappedByteBuffer(databaseId,
				wroteLength, totalLength);
		byteBuffer.putInt(ns.size());

		for (DBNode n : ns) {
			byteBuffer.put(OPObjectUtilsMM.STAT_NORMAL);
			byteBuffer.put(n.getBytes());
		}
		// Reloading replaces the downloaded objects with views over the file just written.
		loadNodes(databaseId);
	}

	protected synchronized void loadNodes(int databaseId) {
		String path = getCacheFilePath(databaseId);
		File file = new File(path);
		if (file.exists()) {
			nodeCached = new Vector<DBNode>();
			OPMetadataImpl metadataImpl = (OPMetadataImpl) this
					.getDatabaseMetadata().getMetadata(OPMetadata.OBJECT_NODE, OPMetadata.STYLE_STATIC);
			OPSchemeNodeTemplate template = metadataImpl.getTemplate();

			int startIndex = 0;
			MappedByteBuffer countBuffer = getMappedByteBuffer(databaseId, startIndex,
					OPObjectUtilsMM.SIZE_INTEGER);
			// The count is read from the first 4 bytes; each record is then mapped on its own at 4
			// + i × nodeLength.
			int n = countBuffer.getInt(0);
			int nodeLength = template.getTotalLength()
					+ OPObjectUtilsMM.SIZE_STATE;
			int wroteLength = startIndex + OPObjectUtilsMM.SIZE_INTEGER;
			for (int i = 0; i < n; i++) {
				MappedByteBuffer mappedByteBuffer = getMappedByteBuffer(
						databaseId, wroteLength, nodeLength);
				DBNodeImplMM dbNodeImpl = new DBNodeImplMM();
				dbNodeImpl.setMappedByteBuffer(mappedByteBuffer);
				dbNodeImpl.setFieldTemplate(template);
				dbNodeImpl.setServer(this);
				if (!dbNodeImpl.isDeleted()) {
					nodeCached.add(dbNodeImpl);
				}
				// The offset moves on for deleted records too, so later records stay aligned.
				wroteLength += nodeLength;
			}
		}
	}

	public List<DBNode> getNodes(OPDatabase database) {
		int databaseId = database.getID();
		// The file is loaded only once per server instance. Without a file, the nodes are
		// downloaded, which also loads them.
		if (hasCache(databaseId)) {
			if (nodeCached == null) {
				loadNodes(databaseId);
			}
		} else {
			downloadNodes(databaseId);
		}
		return nodeCached;
	}

	/**
	 * Each node is flagged deleted, its cached points dropped from the ID and name index, the node
	 * dropped from the cached list and its point file removed before the server call.
	 */
	public void deleteNode(Collection<DBNode> nodes) throws OPException {
		if (nodes == null || nodes.size() == 0)
			return;

		for (DBNode node : nodes) {
			if (node == null)
				continue;
			// Nodes of other types get no local cleanup, but they are still passed to the server
			// delete.
			if (node instanceof DBNodeImplMM) {
				int nodeId = node.getID();
				DBNodeImplMM dbNodeImplMM = (DBNodeImplMM) node;
				dbNodeImplMM.setDeleted(true);
				List<DBPoint> points = mapNode2PointCached.remove(nodeId);
				if (points != null)
					for (DBPoint point : points) {
						mapID2Point.remove(point.getID());
						mapPN2Point.remove(point.getGlobalName());
					}
				nodeCached.remove(dbNodeImplMM);
				// A node's point file is named by the node's ID.
				String path = getCacheFilePath(nodeId);
				File file = new File(path);
				boolean isDeleted = file.delete();
				if (!isDeleted) {
					// the point cache can't be removed, so mark it as empty
					MappedByteBuffer byteBuffer = getMappedByteBuffer(nodeId,
							0, OPObjectUtilsMM.SIZE_INTEGER);
					byteBuffer.putInt(0, 0);
				}
			}
		}
		super.deleteNode(nodes);
	}

	public void refreshNodes(OPDatabase database) throws OPException {
		downloadNodes(database.getID());
	}

	public void insertNode(Collection<DBNode> nodes) throws OPException {
		int databaseId = OPDatabase.DB_ID;
		// The server insert runs first, so if it throws, the cache file is not touched.
		super.insertNode(nodes);

		OPDatabaseMetadata database = this.getDatabaseMetadata();
		OPMetadata metadata = database.getMetadata(OPMetadata.OBJECT_NODE, OPMetadata.STYLE_STATIC);

		MappedByteBuffer countBuffer = getMappedByteBuffer(databaseId, 0, OPObjectUtilsMM.SIZE_INTEGER);
		int count = countBuffer.getInt(0);
		// The absolute getInt leaves the position at 0, so this relative putInt overwrites the
		// count.
		countBuffer.putInt(count + nodes.size());

		int nodeLength = OPObjectUtilsMM.SIZE_STATE
				+ metadata.getTotalLength();
		// Example: with 3 records of 41 bytes, the first new record starts at 4 + 3 × 41 = 127.
		int startValue = OPObjectUtilsMM.SIZE_INTEGER + count * nodeLength;
		for (DBNode dbNode : nodes) {
			MappedByteBuffer byteBuffer = getMappedByteBuffer(databaseId,
					startValue, nodeLength);
			byteBuffer.position(0);
			byteBuffer.put(OPObjectUtilsMM.STAT_NORMAL);
			byteBuffer.put(dbNode.getBytes());
			DBNodeImplMM dbNodeImplMM = new DBNodeImplMM();
			dbNodeImplMM.setMetadata(metadata);
			dbNodeImplMM.setMappedByteBuffer(byteBuffer);
			dbNodeImplMM.setServer(this);
			// An empty point list is registered so that insertPoint can later append to this
			// node's list.
			mapNode2PointCached.put(dbNodeImplMM.getID(), new Vector<DBPoint>());
			nodeCached.add(dbNodeImplMM);
			startValue += nodeLength;
		}
	}

	/**
	 * A linear search of the cached nodes, which must already have been loaded through getNodes.
	 */
	public synchronized DBNode getNode(int id) {
		for (DBNode node : nodeCached) {
			if (node.getID().intValue() == id)
				return node;
		}
		return null;
	}

	public DBNode getNode(String pn) {
		// Everything up to the last dot is dropped, so "A.B.N1" looks up "N1", and names are
		// compared ignoring case.
		int lastIndexOfD = pn.lastIndexOf('.');
		if (lastIndexOfD >= 0) {
			pn = pn.substring(lastIndexOfD + 1);
		}
		for (DBNode node : nodeCached) {
			if (node.getName().equalsIgnoreCase(pn))
				return node;
		}
		return null;
	}

	public List<DBNode> getNodesByID(Collection<Integer> ids) {
		List<DBNode> result = new Vector<DBNode>();
		// IDs with no cached node are skipped, and the results keep the order of the input.
		for (Integer id : ids) {
			DBNode node = getNode(id.intValue());
			if (node != null)
				result.add(node);
		}
		return result;
	}

	public List<DBNode> getNodesByName(Collection<String> pns) {
		List<DBNode> result = new Vector<DBNode>();
		for (String pn : pns) {
			DBNode node = getNode(pn);
			if (node != null)
				result.add(node);

		}
		return result;
	}

	protected void putEx(DBPoint point, MappedByteBuffer byteBuffer,
			String charset) {
		// The area is always SIZE_EX bytes and zero-filled, so the record length stays fixed. An
		// expression that encodes to more than that makes arraycopy throw, and an unsupported
		// charset leaves the area all zeros.
		byte[] bs = new byte[DBPointImplMM.SIZE_EX];
		String ex = point.getExpression();
		byte[] tmp;
		try {
			tmp = ex.getBytes(charset);
			System.arraycopy(tmp, 0, bs, 0, tmp.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byteBuffer.put(bs);
	}

	protected synchronized void downloadPoints(int nodeID) throws OPException {
		createCacheFile(nodeID);

		int wroteLength = 0;
		// The node comes from the node cache, so nodes must be loaded before points.
		DBNode node = getNode(nodeID);
		List<DBPoint> points = super.getPoints(node);
		OPDatabaseMetadata databaseMetadata = this.getDatabaseMetadata();
		OPMetadata metadata = databaseMetadata.getMetadata(OPMetadata.OBJECT_AX, OPMetadata.STYLE_STATIC);

		// 1 byte STAT + N byte struct + n byte Expression
		int pointLength = metadata.getTotalLength() + OPObjectUtilsMM.SIZE_STATE
				+ DBPointImplMM.SIZE_EX;
		// Example: with a static length of 60 and a SIZE_EX of 64, each record is 125 bytes, so 2
		// points need 4 + 250 = 254 bytes.
		int totalLength = OPObjectUtilsMM.SIZE_INTEGER + points.size() * pointLength;
		MappedByteBuffer byteBuffer = getMappedByteBuffer(nodeID, wroteLength,
				totalLength);

		byteBuffer.putInt(points.size());

		String charset;
		for (DBPoint point : points) {
			byteBuffer.put(OPObjectUtilsMM.STAT_NORMAL);
			byteBuffer.put(point.getBytes());
			charset = metadata.getCharSet();
			putEx(point, byteBuffer, charset);

		}

		// Reloading rebuilds this node's list and indexes from the file just written.
		loadPoints(nodeID);
	}

	protected boolean needUpdateNodes(int id) {
		return true;
	}

	public void initialize() {
		super.initialize();

		OPDatabase database = this.getDatabase(OPDatabase.DB_ID);

		// getNodes loads or downloads the node file. Then every node's points are downloaded
		// again, even if they are cached, which rewrites each point file.
		List<DBNode> models = this.getNodes(database);
		for (DBNode node : models) {
			int id = node.getID();
			try {
				downloadPoints(id);
			} catch (OPException e) {
				// A failure for one node is printed and the loop goes on to the next node.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each record's metadata is chosen from its own type code. Deleted points are neither listed
	 * nor indexed by ID and name. With no file, null is stored for the node.
	 */
	protected synchronized void loadPoints(int nodeID) {
		List<DBPoint> points = null;
		String path = getCacheFilePath(nodeID);
		File file = new File(path);

		if (file.exists()) {
			points = new Vector<DBPoint>();

			OPDatabaseMetadata databaseMetadata = this.getDatabaseMetadata();
			OPMetadataImpl metadataImpl = (OPMetadataImpl) databaseMetadata
					.getMetadata(OPMetadata.OBJECT_AX, OPMetadata.STYLE_STATIC);
			OPSchemeNodeTemplate template = metadataImpl.getTemplate();

			int startIndex = 0;
			MappedByteBuffer countBuffer = getMappedByteBuffer(nodeID, startIndex, OPObjectUtilsMM.SIZE_INTEGER);
			int n = countBuffer.getInt(0);
			// The step between records comes from the OBJECT_AX template length, while each
			// record's metadata is chosen from its own type code.
			int pointLength = template.getTotalLength()
					+ OPObjectUtilsMM.SIZE_STATE + DBPointImplMM.SIZE_EX;
			int wroteLength = startIndex + OPObjectUtilsMM.SIZE_INTEGER;

			for (int i = 0; i < n; i++) {
				MappedByteBuffer mappedByteBuffer = getMappedByteBuffer(nodeID,
						wroteLength, pointLength);
				DBPointImplMM dbPointImpl = new DBPointImplMM();
				dbPointImpl.setMappedByteBuffer(mappedByteBuffer);
				// point type code stored in the record
				int tid = mappedByteBuffer.get(10);
				Integer metadataID = DBPointImpl.getMetadataID(tid);
				OPMetadata metadata = databaseMetadata
						.getMetadata(metadataID, OPMetadata.STYLE_STATIC);
				dbPointImpl.setMetadata(metadata);
				dbPointImpl.setServer(this);
				if (!dbPointImpl.isDeleted()) {
					points.add(dbPointImpl);
					addPointIndex(dbPointImpl);
				}
				wroteLength += pointLength;
			}
		}
		// The map entry is replaced on every call, so records from an earlier load no longer
		// appear in the list.
		mapNode2PointCached.put(nodeID, points);
	}

	protected void addPointIndex(DBPointImplMM point) {
		int id = point.getID();
		String pn = point.getGlobalName();
		// A later point with the same ID or name replaces the earlier one in the index.
		mapID2Point.put(id, point);
		mapPN2Point.put(pn, point);
	}

	public List<DBPoint> getPoints(DBNode node) {
		int nodeId = node.getID();
		List<DBPoint> points = null;

		// With a file present but no list in the map, the points are loaded; without a file they
		// are downloaded. The map is read again afterwards because both paths store their result
		// there.
		if (hasCache(nodeId)) {
			points = mapNode2PointCached.get(nodeId);
			if (points == null) {
				loadPoints(nodeId);
			}
		} else {
			try {
				downloadPoints(nodeId);
			} catch (OPException e) {
				e.printStackTrace();
			}
		}
		return mapNode2PointCached.get(nodeId);
	}

	public void deletePoint(Collection<DBPoint> points) throws OPException {
		if (points == null || points.size() == 0)
			return;

		// The server delete runs first, so if it throws, no local state changes. Deleted points
		// are flagged and leave their node's list and the index.
		super.deletePoint(points);

		for (DBPoint point : points) {
			if (point instanceof DBPointImplMM) {
				DBPointImplMM dbPointImplMM = (DBPointImplMM) point;
				dbPointImplMM.setDeleted(true);
				int id = dbPointImplMM.getID();
				String pn = dbPointImplMM.getGlobalName();
				mapID2Point.remove(id);
				mapPN2Point.remove(pn);
				// The parent node's point list must already be cached.
				mapNode2PointCached.get(dbPointImplMM.getParentID()).remove(dbPointImplMM);
			}
		}
	}

	public void refreshPoints(DBNode node) throws OPException {
		int nodeId = node.getID();
		downloadPoints(nodeId);
	}

	public void insertPoint(Collection<DBPoint> points) throws OPException {
		super.insertPoint(points);

		for (DBPoint dbPoint : points) {
			OPMetadata metadata = dbPoint.getMetadata();
			int parentID = dbPoint.getParentID();
			// Each point is appended to its own parent's file, and that file's count goes up by
			// one for every point.
			MappedByteBuffer countBuffer = getMappedByteBuffer(parentID, 0, OPObjectUtilsMM.SIZE_INTEGER);
			int count = countBuffer.getInt(0);

			countBuffer.putInt(0, count + 1);

			// The record size here comes from the point's own metadata, while loadPoints steps by
			// the OBJECT_AX template length, so the two must be equal for records to line up.
			int pointLength = OPObjectUtilsMM.SIZE_STATE
					+ metadata.getTotalLength() + DBPointImplMM.SIZE_EX;
			int startValue = OPObjectUtilsMM.SIZE_INTEGER + count * pointLength;
			MappedByteBuffer byteBuffer = getMappedByteBuffer(parentID,
					startValue, pointLength);
			byteBuffer.position(0);
			byteBuffer.put(OPObjectUtilsMM.STAT_NORMAL);
			byteBuffer.put(dbPoint.getBytes());
			String charset = metadata.getCharSet();
			putEx(dbPoint, byteBuffer, charset);

			DBPointImplMM dbPointImplMM = new DBPointImplMM();
			dbPointImplMM.setMetadata(metadata);
			dbPointImplMM.setMappedByteBuffer(byteBuffer);
			dbPointImplMM.setServer(this);
			addPointIndex(dbPointImplMM);

			// As with deletePoint, the parent's point list must already be cached.
			mapNode2PointCached.get(parentID).add(dbPointImplMM);
		}
	}

	/**
	 * Only points that have been loaded or inserted and are not deleted can be found.
	 */
	public DBPoint getPoint(int id) {
		return mapID2Point.get(id);
	}

	public DBPoint getPoint(String pn) {
		return mapPN2Point.get(pn);
	}

	public List<DBPoint> getPointsByID(Collection<Integer> ids) {
		List<DBPoint> result = new Vector<DBPoint>();
		for (Integer id : ids) {
			DBPoint point = getPoint(id.intValue());
			if (point != null)
				result.add(point);
		}
		return result;
	}

	public List<DBPoint> getPointsByName(Collection<String> pns) {
		List<DBPoint> result = new Vector<DBPoint>();
		for (String pn : pns) {
			DBPoint point = getPoint(pn);
			if (point != null)
				result.add(point);
		}
		return result;
	}
}
