/*
 * Represents the database root, a fixed-name object with no parent, and forwards every node
 * operation to the server returned by getServer. Single-node insert, update and delete wrap the
 * node in a one-element list and silently ignore null.
 */
package lanvorio.net.oo.im;

import java.util.List;
import java.util.Vector;

import lanvorio.net.oo.DBNode;
import lanvorio.net.oo.OPData;
import lanvorio.net.oo.OPDatabase;
import lanvorio.net.oo.OPException;
import lanvorio.net.oo.OPObject;

public class OPDatabaseImpl extends OPObjectImpl implements OPDatabase {

	@Override
	public void delete(DBNode value) throws OPException {
		if (value == null) {
			return;
		}
		// The server calls take lists, so one node is sent as a list of one.
		List<DBNode> nodes = new Vector<DBNode>();
		nodes.add(value);
		getServer().deleteNode(nodes);
	}

	@Override
	public void update(DBNode value) throws OPException {
		if (value == null) {
			return;
		}
		List<DBNode> nodes = new Vector<DBNode>();
		nodes.add(value);
		getServer().updateNode(nodes);
	}

	@Override
	public void insert(DBNode value) throws OPException {
		if (value == null) {
			return;
		}
		List<DBNode> nodes = new Vector<DBNode>();
		nodes.add(value);
		getServer().insertNode(nodes);
	}

	@Override
	public DBNode createNode(int id, String name) {
		return getServer().createNode(this, id, name);
	}

	@Override
	public DBNode createNode(String name) {
		// The server gives the ID. The no-argument form also passes a null name.
		return createNode(ID_GENERATE, name);
	}

	@Override
	public DBNode createNode() {
		return createNode(ID_GENERATE, null);
	}

	@Override
	public List<DBNode> getNodes() throws OPException {
		return getServer().getNodes(this);
	}

	@Override
	public DBNode getNode(int id) throws OPException {
		return getServer().getNode(id);
	}

	@Override
	public DBNode getNode(String name) throws OPException {
		// Names below the root are qualified with the root name, so "X" is looked up as "W3.X".
		return getServer().getNode(getName() + '.' + name);
	}

	@Override
	public String getGlobalName() {
		return "W3";
	}

	@Override
	public String getName() {
		return "W3";
	}

	@Override
	public OPObject getParent() {
		return null;
	}

	@Override
	public void refreshNodes() throws OPException {
		getServer().refreshNodes(this);
	}

	@Override
	public OPData getData() {
		// The data is looked up by the root's fixed global name.
		String gn = getGlobalName();
		OPData od = getServer().getData(gn);
		return od;
	}
}
