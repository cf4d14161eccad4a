/*
 * Builds comma-separated text from the point static information that an IOPConnect returns.
 * exportDB looks up every node of a database and joins the exportOPNode output of each one.
 * exportOPNode writes one header row of field names, taken from a field template, and then one row
 * per point. exportOPPoint writes a header and a single row. Header and rows both walk the
 * template's field map, so columns line up only while each point's map yields its keys in the same
 * order as the map used for the header. Any exception is printed and the method returns null.
 */
package lanvorio.io;

import java.util.Iterator;
import java.util.Map;

import lanvorio.net.IOPConnect;
import lanvorio.net.OPNode;
import lanvorio.net.OPStaticInfo;
import lanvorio.net.exception.business.NoFieldDefinedException;
import lanvorio.net.exception.business.NoFieldException;
import lanvorio.net.scheme.OPSchemeField;
import lanvorio.net.scheme.OPSchemeNodeTemplate;

public class CVSExporter implements IOPExporter {

	@Override
	public StringBuffer exportDB(IOPConnect soc, String dbN) {
		try {
			OPNode[] ns = soc.getAllNodesByDBName(dbN);
			if(ns == null)
				return null;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < ns.length; i++) {
				// The node's full name is the database name, a dot and the node's PN; for example
				// "D1" and "N7" give "D1.N7". That is the name form exportOPNode expects.
				sb.append(exportOPNode(soc, dbN + "." + ns[i].getValue("PN")));
			}
			return sb;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public StringBuffer exportOPNode(IOPConnect soc, String nodePN) {
		try {
			OPStaticInfo[] sis = soc.getAllPointStaticInfosByNodeName(nodePN);
			if(sis == null)
				return null;
			StringBuffer sb = new StringBuffer();
			// The header comes from the first point's template alone; a node with no points gives
			// an empty buffer.
			if (sis.length > 0)
				appendHead(sis[0].getFieldTemp(), sb);
			
			for (int i = 0; i < sis.length; i++) {
				appendBody(sis[i], sb);
			}

			return sb;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public StringBuffer exportOPPoint(IOPConnect soc, String pName) {
		try {
			StringBuffer sb = new StringBuffer();
			OPStaticInfo si = soc.getPointStaticInfo(pName);
			
			// Unlike the node export, there is no null check on si. A missing point ends in a
			// NullPointerException here, which is caught, so the method returns null.
			appendHead(si.getFieldTemp(), sb);
			appendBody(si, sb);
			return sb;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	private void appendHead(OPSchemeNodeTemplate t, StringBuffer sb){

		// Writes each field's name followed by a comma, then drops the last comma and ends the
		// row; fields named ID and PN give "ID,PN\n".
		Map m = t.getFieldMap();
		for (Iterator ite = m.keySet().iterator(); ite.hasNext();) {
			String key = (String) ite.next();
			OPSchemeField f = (OPSchemeField) m.get(key);
			sb.append(f.getName()+",");
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append("\n");
	}
	private void appendBody(OPStaticInfo si, StringBuffer sb)throws NoFieldException, NoFieldDefinedException{
		Map m = si.getFieldTemp().getFieldMap();
		for (Iterator iterator = m.keySet().iterator(); iterator
				.hasNext();) {
			String key = (String) iterator.next();
			// The value is fetched by the field's name rather than by the map key, so the same
			// name the header printed selects the column.
			Object value = si.getValue(((OPSchemeField)m.get(key)).getName());
			// Only String values are wrapped in double quotes, and binary values are written as
			// their hex text. Other values are written through string concatenation.
			if(value instanceof String)
				value = "\"" + value + "\"";
			else if(value instanceof byte[])
				value = new String((byte[]) value);
			sb.append(value + ",");
		}
		// Strips the comma left after the last value, mirroring appendHead so that every row ends
		// in a single "\n".
		sb.deleteCharAt(sb.length() - 1);
		sb.append("\n");
	}

}
