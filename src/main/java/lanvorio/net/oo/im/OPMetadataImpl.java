/*
 * Wraps a scheme node template as record-type metadata: its ID, name and total length come
 * straight from the template, and its fields are built by wrapping the template's scheme fields.
 * The template has to be set with setTemplate before any other method is called.
 */
package lanvorio.net.oo.im;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import lanvorio.net.oo.OPField;
import lanvorio.net.oo.OPMetadata;
import lanvorio.net.scheme.OPSchemeField;
import lanvorio.net.scheme.OPSchemeNodeTemplate;

public class OPMetadataImpl implements OPMetadata {
	OPSchemeNodeTemplate template;

	/**
	 * A name the template does not define gives null; otherwise each call returns a new
	 * OPFieldImpl around the template's field.
	 */
	public OPField getField(String fieldName) {
		OPSchemeField field = template.get(fieldName);
		if (field != null) {
			OPFieldImpl im = new OPFieldImpl();
			im.setTemplate(field);
			return im;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public List<OPField> getFields() {
		Map fieldmap = this.template.getFieldMap();
		List v = new Vector();
		// Field order follows the key-set iteration of the template's field map, so it is whatever
		// order that map keeps.
		for (Iterator i = fieldmap.keySet().iterator(); i.hasNext();) {
			OPFieldImpl im = new OPFieldImpl();
			im.setTemplate((OPSchemeField) fieldmap.get(i.next()));
			v.add(im);
		}
		return v;
	}

	public Integer getID() {
		return template.getId();
	}

	public String getName() {
		return template.getName();
	}

	public int getTotalLength() {
		return this.template.getTotalLength();
	}

	/**
	 * For ID 3 and name "AX" this gives a RecordType element with attributes type="3" and
	 * name="AX", then one tab-indented line per field, then the closing tag.
	 */
	public String toString() {
		String s = "<RecordType type=\"" + getID() + "\" name=\"" + getName()
				+ "\">\n";
		for (OPField f : getFields())
			s += "\t" + f + "\n";
		s += "</RecordType>\n";
		return s;
	}

	/**
	 * The charset is fixed and does not depend on the template; the server uses it to encode point
	 * expressions.
	 */
	public String getCharSet() {
		return "GB2312";
	}

	public OPSchemeNodeTemplate getTemplate() {
		return template;
	}

	public void setTemplate(OPSchemeNodeTemplate template) {
		this.template = template;
	}
}
