/*
 * Implements a database node on top of the generic record object: fields are read and written by
 * short codes through inherited helpers, and point lookups and changes are delegated to the owning
 * server. createPoint only builds a new point locally from the server's static metadata and field
 * defaults; the caller must pass it to insert for it to reach the server. The single-item insert
 * and delete wrap the point in a one-element list and reuse the list form.
 */
package lanvorio.net.oo.im;

import java.util.List;
import java.util.Vector;

import lanvorio.net.IOPConnect;
import lanvorio.net.oo.DBNode;
import lanvorio.net.oo.DBPoint;
import lanvorio.net.oo.OPDatabase;
import lanvorio.net.oo.OPException;
import lanvorio.net.oo.OPField;
import lanvorio.net.oo.OPMetadata;

public class DBNodeImpl extends OPObjectImpl implements DBNode {

	public DBNodeImpl() {
		super();
	}

	@Override
	public DBPoint createPoint() {
		return createPoint("", 0);
	}

	@Override
	public DBPoint createPoint(int ID, String PN, int RT) {
		IOPConnect connect = server.getConnects().getConnect();
		try {
			// Metadata must be set and the byte array sized to its total length before any
			// putValue, because field writes land in that array.
			int metadataContentId = DBPointImpl.getMetadataID(RT);
			OPMetadataImpl metadata = (OPMetadataImpl) server.getDatabaseMetadata().getMetadata(metadataContentId, OPMetadata.STYLE_STATIC);

			DBPointImpl point = new DBPointImpl();
			// 获取到node所在服务器，并注入到点对象中
			point.setServer(server);
			point.setMetadata(metadata);
			point.setBytes(new byte[metadata.getTotalLength()]);

			// 填充基础数据
			point.putValue("ND", getID());
			point.putValue("ID", ID);
			point.putValue("PN", PN);
			point.putValue("RT", RT);

			// Defaults are applied after ND, ID, PN and RT, so a non-blank default declared for
			// one of those fields overwrites the value just set.
			for (OPField fld : metadata.getFields()) {

				String fieldValue = fld.getDefaultValue().trim();
				if (fieldValue == null || "".equals(fieldValue)) {
					continue;
				}

				Object val = null;

				// Byte, short and int defaults all parse to Integer, float defaults to Double, and
				// char defaults stay as text; a default that fails to parse throws, and the catch
				// turns that into a null return.
				switch (fld.getValueType()) {
				case OPField.VALUE_TYPE_BYTE:
				case OPField.VALUE_TYPE_SHORT:
				case OPField.VALUE_TYPE_INT:
					val = Integer.parseInt(fieldValue);
					break;
				case OPField.VALUE_TYPE_FLOAT:
					val = Double.parseDouble(fieldValue);
					break;
				case OPField.VALUE_TYPE_CHAR:
					val = fieldValue;
					break;
				}
				point.putValue(fld.getName(), val);

			}
			return point;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection taken at the start is given back on both success and failure.
			server.getConnects().freeConnect(connect);
		}
		return null;
	}

	@Override
	public DBPoint createPoint(String PN, int RT) {
		return createPoint(0, PN, RT);
	}

	@Override
	public void insert(DBPoint point) throws OPException {
		List<DBPoint> list = new Vector<DBPoint>();
		list.add(point);
		insert(list);
	}

	@Override
	public void delete(List<DBPoint> points) throws OPException {
		server.deletePoint(points);
	}

	@Override
	public void update(List<DBPoint> points) throws OPException {
		server.updatePoint(points);
	}

	@Override
	public void insert(List<DBPoint> points) throws OPException {
		server.insertPoint(points);
	}

	@Override
	public DBPoint getPoint(int ID) throws OPException {
		DBPoint point = server.getPoint(ID);
		return point;
	}

	@Override
	public DBPoint getPoint(String PN) throws OPException {
		//需要先获取节点的全名，注意，这里不能直接获取PN的值
		String gn = getGlobalName() + '.' + PN;
		DBPoint point = server.getPoint(gn);
		return point;
	}

	@Override
	public void delete(DBPoint point) throws OPException {
		List<DBPoint> points = new Vector<DBPoint>();
		points.add(point);
		delete(points);
	}

	@Override
	public void refresh() {
		try {
			server.refresh(this);
		} catch (OPException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update(DBPoint point) throws OPException {
		List<DBPoint> points = new Vector<DBPoint>();
		points.add(point);
		server.updatePoint(points);
	}

	@Override
	public List<DBPoint> getPoints() throws OPException {
		List<DBPoint> result = server.getPoints(this);
		return result;
	}

	@Override
	public boolean isAlarmSupport() {
		// Unboxes the LC value, so a missing value throws NullPointerException; only exactly 1
		// counts as enabled.
		return getValueInt("LC") == 1;
	}

	@Override
	public void setAlarmSupport(boolean isAlarm) {
		int value = 0;
		if (isAlarm) {
			value = 1;
		}
		putValue("LC", value);
	}

	@Override
	public OPDatabase getParent() {
		Integer ND = getParentID();
		OPDatabase parent = server.getDatabase(ND.intValue());
		return parent;
	}

	@Override
	public String getGlobalName() {
		// Built as the parent database name, a dot, then this node's name, and the parent is
		// fetched from the server on every call.
		String gn = getParent().getName() + '.' + getName();
		return gn;
	}

	@Override
	public Integer getParentID() {
		return getValueInt("ND");
	}

	@Override
	public void refreshPoints() throws OPException {
		server.refreshPoints(this);
	}

}
