/*
 * Describes one schema field by delegating its properties to an OPSchemeField template. It also
 * adds a lookup between numeric ids and display values parsed from the template's value range.
 * setTemplate must run before any getter and fills three structures together: an id-to-entry map,
 * a value-to-entry map, and a list that keeps the range's order. The static maps translate between
 * value-type names and the OPField type constants.
 */
package lanvorio.net.oo.im;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import lanvorio.net.oo.OPField;
import lanvorio.net.oo.OPMetadata;
import lanvorio.net.scheme.OPSchemeField;

public class OPFieldImpl implements OPField {

	/**
	 * Holds one id=value pair from a field's value range.
	 */
	public static class IDValueImpl {
		int		id;
		String	value;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String toString() {
			return super.toString() + "[" + "ID=" + id + "\t" + ",Value=" + value + "]";
		}
	}

	OPSchemeField							template;
	private Map<Integer, IDValueImpl>		mapID2IDValued;
	private Map<String, IDValueImpl>		mapValue2IDValued;
	private List<IDValueImpl>				idValues;

	/**
	 * Both "bytes" and "binary" map to VALUE_TYPE_BINARY.
	 */
	static final Map<String, Integer>		MAP_RT2ID	= new HashMap<String, Integer>();

	static final Map<Integer, String>	MAP_ID2RT	= new HashMap<Integer, String>();
	static {
		MAP_RT2ID.put("bytes", VALUE_TYPE_BINARY);
		MAP_RT2ID.put("byte", VALUE_TYPE_BYTE);
		MAP_RT2ID.put("char", VALUE_TYPE_CHAR);
		MAP_RT2ID.put("float", VALUE_TYPE_FLOAT);
		MAP_RT2ID.put("int", VALUE_TYPE_INT);
		MAP_RT2ID.put("short", VALUE_TYPE_SHORT);
		MAP_RT2ID.put("time", VALUE_TYPE_TIME);
		MAP_RT2ID.put("binary", VALUE_TYPE_BINARY);
		// The second BINARY entry replaces the first, so the binary type's name reads "binary".
		MAP_ID2RT.put(VALUE_TYPE_BINARY, "bytes");
		MAP_ID2RT.put(VALUE_TYPE_BYTE, "byte");
		MAP_ID2RT.put(VALUE_TYPE_CHAR, "char");
		MAP_ID2RT.put(VALUE_TYPE_FLOAT, "float");
		MAP_ID2RT.put(VALUE_TYPE_INT, "int");
		MAP_ID2RT.put(VALUE_TYPE_SHORT, "short");
		MAP_ID2RT.put(VALUE_TYPE_TIME, "time");
		MAP_ID2RT.put(VALUE_TYPE_BINARY, "binary");

	}

	public OPFieldImpl() {
	}

	public OPSchemeField getTemplate() {
		return template;
	}

	public void setTemplate(OPSchemeField template) {
		this.template = template;
		String vr = template.getValueRange();
		// With a null or empty range the three structures stay null, and the prepared-value
		// getters return null.
		if (vr != null && !vr.equals("")) {
			mapID2IDValued = new HashMap<Integer, IDValueImpl>();
			mapValue2IDValued = new HashMap<String, IDValueImpl>();
			idValues = new Vector<IDValueImpl>();
			// value range is a comma separated list of id=value pairs
			String[] s = vr.split("\\,");
			for (String idValue : s) {
				int index = idValue.indexOf('=');
				Integer id = Integer.valueOf(idValue.substring(0, index));
				String value = idValue.substring(index + 1);
				IDValueImpl iv = new IDValueImpl();
				iv.setId(id);
				iv.setValue(value);
				// Duplicate ids or values keep the last pair in the maps, while the list keeps
				// every pair.
				mapID2IDValued.put(id, iv);
				mapValue2IDValued.put(value, iv);
				idValues.add(iv);
			}
		}
	}

	@Override
	public String getName() {
		return template.getName();
	}

	@Override
	public String getDesc() {
		return template.getDesc();
	}

	public int getStyle() {
		return template.getStyle();
	}

	@Override
	public Integer getValueType() {
		return template.getValueType();
	}

	public int getOffset() {
		return template.getOffset();
	}

	@Override
	public int getLength() {
		return template.getLength();
	}

	@Override
	public boolean isUnique() {
		return template.isUnique();
	}

	public boolean isAccess() {
		return template.isAccess();
	}

	@Override
	public String getDefaultValue() {
		return template.getDefaultValue();
	}

	public String getValueRange() {
		return template.getValueRange();
	}

	public boolean isStatic() {
		return getStyle() == OPMetadata.STYLE_STATIC;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<Field name=\"");
		sb.append(getName());
		sb.append("\" desc=\"");
		sb.append(getDesc());
		sb.append("\" style=\"");
		sb.append(getStyle());
		sb.append("\" type=\"");
		// An unknown value type prints as null.
		sb.append(MAP_ID2RT.get(getValueType()));
		sb.append("\" offset=\"");
		sb.append(getOffset());
		sb.append("\" length=\"");
		sb.append(getLength());
		sb.append("\" unique=\"");
		sb.append(isUnique());
		sb.append("\" access=\"");
		sb.append(isAccess());
		sb.append("\" defaultValue=\"");
		sb.append(getDefaultValue());
		sb.append("\" valueRange=\"");
		sb.append(getValueRange());
		sb.append("\"");
		sb.append("/>");
		return sb.toString();
	}

	@Override
	public Integer getPreparedID(String value) {
		// A null idValues marks a field with no value range.
		if (idValues == null) {
			return null;
		}
		return mapValue2IDValued.get(value).getId();
	}

	@Override
	public String getPreparedValue(int id) {
		if (idValues == null) {
			return null;
		}
		return mapID2IDValued.get(id).getValue();
	}

	@Override
	public List<Integer> getPreparedIDs() {
		if (idValues == null) {
			return null;
		}
		// Ids come in range order, in a list built fresh on each call.
		List<Integer> values = new Vector<Integer>();
		for (IDValueImpl idv : idValues) {
			values.add(idv.getId());
		}
		return values;

	}

	@Override
	public List<String> getPreparedValues() {
		if (idValues == null) {
			return null;
		}
		List<String> values = new Vector<String>();
		for (IDValueImpl idv : idValues) {
			values.add(idv.getValue());
		}
		return values;
	}

	@Override
	public boolean isReadOnly() {
		// Read-only is exactly the inverse of the template's access flag.
		return !isAccess();
	}

}
