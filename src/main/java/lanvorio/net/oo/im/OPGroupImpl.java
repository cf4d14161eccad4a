package lanvorio.net.oo.im;

import lanvorio.net.oo.OPDatabase;
import lanvorio.net.oo.OPGroup;
import lanvorio.net.oo.OPObject;
import lanvorio.net.security.Group;

/**
 * A security group; its fields are ID and PN (the name).
 */
public class OPGroupImpl extends SecurityBlockImpl implements OPGroup {

	OPServerImpl server;
	Group group;

	public OPGroupImpl(OPServerImpl server, Group group) {
		this.server = server;
		this.group = group;
	}

	public Object getValue(String fieldCode) {
		if (OPObject.FIELD_ID.equals(fieldCode))
			return getID();
		if (OPObject.FIELD_PN.equals(fieldCode))
			return getName();
		return null;
	}

	public Integer getID() {
		return group.getId();
	}

	public String getName() {
		return group.getName();
	}

	/**
	 * A node group is named after a node of the database.
	 */
	public boolean isNode() {
		return server.getNode(OPDatabase.DB_NAME + OPObject.NAME_SPLITER + getName()) != null;
	}

	public String toString() {
		return super.toString() + "[ID=" + getID() + ",PN=" + getName() + "]";
	}
}
