package lanvorio.net.scheme;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of one record template by name, in the order they were put, with the default values
 * and the record's total length.
 */
public class OPSchemeNodeTemplate {
	private int id;
	private String name;
	private int totalLength;
	private Map<String, OPSchemeField> fieldMap = new LinkedHashMap<String, OPSchemeField>();
	private Map<String, String> defaultValueMap = new LinkedHashMap<String, String>();

	public OPSchemeNodeTemplate(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public void put(String fieldName, OPSchemeField field) {
		fieldMap.put(fieldName, field);
	}

	public OPSchemeField get(String fieldName) {
		return fieldMap.get(fieldName);
	}

	public Map<String, OPSchemeField> getFieldMap() {
		return fieldMap;
	}

	public void putDefaultValue(String fieldName, String value) {
		defaultValueMap.put(fieldName, value);
	}

	public Map<String, String> getDefaultValueMap() {
		return defaultValueMap;
	}

	public int getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(int totalLength) {
		this.totalLength = totalLength;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
