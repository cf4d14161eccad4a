/*
 * Wraps a fixed-length byte record laid out by node template 0x10 from the metadata and converts
 * it to and from OPStaticInfo. The name-based constructor allocates a zero-filled buffer of the
 * template's total length and writes ND and the upper-cased PN into it. The byte-based
 * constructors adopt a given buffer as it is. The translate overloads carry the charset, template
 * and byte array over between the two types, so both read the record through the same template.
 */
package lanvorio.net;

import java.util.Set;

import lanvorio.net.common.Block;
import lanvorio.net.scheme.OPDataBaseMetaData;
import lanvorio.net.scheme.OPSchemeNodeTemplate;

public class OPNode extends Block {

	public static final int NODE_TEMPLATE_ID = 0x10;              // 节点模板编号

	/**
	 * Exceptions from putValue are printed and swallowed. A null PN throws inside the try after ND
	 * is already written, so the node still exists with ND set and PN unset.
	 */
	OPNode(OPDataBaseMetaData metaData, int ND, String PN) {
		OPSchemeNodeTemplate fieldTemp = metaData.getStatic(new Integer(NODE_TEMPLATE_ID));
		init(metaData.getEncoding(), fieldTemp, new byte[fieldTemp.getTotalLength()]);
		try {
			putValue("ND", ND);
			putValue("PN", PN.toUpperCase());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	OPNode(OPDataBaseMetaData metaData, byte[] bytes) {
		this(metaData.getEncoding(), metaData.getStatic(new Integer(NODE_TEMPLATE_ID)), bytes);
	}

	OPNode(String charsetName, OPSchemeNodeTemplate fieldTemp, byte[] bytes) {
		init(charsetName, fieldTemp, bytes);
	}

	private void init(String charsetName, OPSchemeNodeTemplate fieldTemp, byte[] bytes) {
		// templateID is fixed at 0x10 whatever template object is passed in, so a record from
		// another template is still tagged as a node.
		templateID = NODE_TEMPLATE_ID;
		this.charsetName = charsetName;
		this.fieldTemp = fieldTemp;
		this.bytes = bytes;
	}

	public int getID() {
		// Unboxing throws NullPointerException if the ID field has no value, and
		// ClassCastException if it is not an Integer.
		return (Integer) getFieldValue("ID");
	}
	
	public String toString() {
		Set fieldSet = getFieldTemp().getFieldMap().keySet();
		StringBuffer tmp = new StringBuffer("OPDBNode:");
		for (String name : (Set<String>)fieldSet) {
			Object value = getValue(name);
			tmp.append(name + ":" + value + ", ");
		}
		return tmp.toString();

	}

	public static final OPNode translate(OPStaticInfo pi) {
		return new OPNode(pi.getCharsetName(), pi.getFieldTemp(), pi.getBytes());
	}

	/**
	 * The result has the same length and order as the input; a null element stays null.
	 */
	public static final OPNode[] translate(OPStaticInfo [] pi) {
		OPNode[] n = new OPNode[pi.length];
		for (int i = 0; i < pi.length; ++i) {
			OPStaticInfo t = pi[i];
			if (t != null)
				n[i] = new OPNode(t.getCharsetName(), t.getFieldTemp(), t.getBytes());
		}
		return n;
	}

	/**
	 * A null node or a failed read of ND or PN is printed and gives null. On success, the new
	 * OPStaticInfo writes the same ND and upper-cased PN back into the record.
	 */
	public static final OPStaticInfo translate(OPNode n) {
		try {
			int ND = (Integer) n.getValue("ND");
			String PN = (String) n.getValue("PN");
			return new OPStaticInfo(NODE_TEMPLATE_ID, ND, PN, n.getFieldTemp(), n.getCharsetName(), n.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A null or failing element is printed and leaves null at its index. The output therefore
	 * keeps the input's length and order.
	 */
	public static final OPStaticInfo[] translate(OPNode[] n) {
		OPStaticInfo[] rv = new OPStaticInfo[n.length];
		for (int i =0; i< n.length; ++i) {
			OPNode t = n[i];
			try {
				int ND = (Integer) t.getValue("ND");
				String PN = (String) t.getValue("PN");
				rv[i] = new OPStaticInfo(NODE_TEMPLATE_ID, ND, PN, t.getFieldTemp(), t.getCharsetName(), t.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rv;
	}
}
