/*
 * Base for server objects whose ID, name and description are the block's "ID", "PN" and "ED" field
 * values. Data lookup, refresh and new data records all go through the server held by the block.
 */
package lanvorio.net.oo.im;

import java.util.Objects;

import lanvorio.net.OPStaticInfo;
import lanvorio.net.oo.OPData;
import lanvorio.net.oo.OPException;
import lanvorio.net.oo.OPMetadata;
import lanvorio.net.oo.OPObject;

public abstract class OPObjectImpl extends OPBlockImpl implements OPObject {

	public String getDescription() {
		return getValueString("ED");
	}

	public Integer getID() {
		return getValueInt("ID");
	}

	public String getName() {
		return getValueString("PN");
	}

	public void setDescription(String description) {
		putValue("ED", description);
	}

	/**
	 * The lookup key comes from getGlobalName, which is null in this class unless a subclass
	 * overrides it.
	 */
	public OPData getData() {
		String globalname = getGlobalName();
		return this.server.getData(globalname);
	}

	public void refresh() throws OPException {
		server.refresh(this);
	}

	/**
	 * The byte array is zero-filled and sized to the total length of this object's type metadata
	 * (its dynamic part).
	 */
	public OPData createData() {
		OPDataImpl data = new OPDataImpl();
		// The data record's layout is found by taking this object's type ID from its own metadata
		// and asking for the dynamic style of that type.
		int typeId = this.getMetadata().getID();
		OPMetadata metadata = this.server.getDatabaseMetadata().getMetadata(
				typeId, OPMetadata.STYLE_DYNAMIC);
		data.setServer(server);
		data.setMetadata(metadata);
		// Example: dynamic metadata with a total length of 24 gives a 24-byte array.
		data.setBytes(new byte[metadata.getTotalLength()]);
		return data;
	}

	public String getGlobalName() {
		return null;
	}

	public OPObject getParent() {
		return null;
	}

	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj instanceof OPObject) {
			OPObject op = (OPObject) obj;
			int id1 = op.getID();
			int id2 = this.getID();
			String pn1 = op.getName();
			String pn2 = this.getName();
			// Two objects count as equal if their IDs match or their names match; one match is
			// enough. Example: ID 5 "A" equals ID 5 "B", and ID 5 "A" equals ID 9 "A".
			return id1 == id2 || Objects.equals(pn1, pn2);
		}
		return false;
	}

	public void setStaticInfo(OPStaticInfo staticInfo) {
		// Both the field template and the bytes are replaced together, so later field reads use
		// the static info's layout and content.
		super.fieldTemp = staticInfo.getFieldTemp();
		this.bytes = staticInfo.getBytes();
	}
}
