/*
 * Collects what the metadata reply carries and answers template lookups by template id:
 * putFieldTemplate files a static and a dynamic template under one id, and getStatic, getDynamic
 * and hasExField read them back. The versions, the encoding and the change date are plain
 * properties that stay null until set.
 */
package lanvorio.net.scheme;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lanvorio.net.common.Version;

/**
 * What the server says of its database: versions, encoding, last change, and per template id the
 * static and dynamic templates and the EX field (the calculation expression) where it has one.
 */
public class OPDataBaseMetaData {
	private Version commProtocolVersion;
	private Version schemeVersion;
	private String encoding;
	private Date lastMofityDate;
	/**
	 * statics, dynamics and exFields share one key space of template ids; the first two get an
	 * entry on every put, even when the template is null.
	 */
	private Map<Integer, OPSchemeNodeTemplate> statics = new HashMap<Integer, OPSchemeNodeTemplate>();
	private Map<Integer, OPSchemeNodeTemplate> dynamics = new HashMap<Integer, OPSchemeNodeTemplate>();
	private Map<Integer, OPSchemeField> exFields = new HashMap<Integer, OPSchemeField>();

	public void putFieldTemplate(int id, OPSchemeNodeTemplate staticTemplate, OPSchemeNodeTemplate dynamicTemplate,
			OPSchemeField exField) {
		statics.put(id, staticTemplate);
		dynamics.put(id, dynamicTemplate);
		// Only ids that come with an expression field get an entry here, so hasExField is false
		// for the rest and for unknown ids, and a later put with null leaves an earlier entry in
		// place.
		if (exField != null) {
			exFields.put(id, exField);
		}
	}

	public OPSchemeNodeTemplate getStatic(int id) {
		return statics.get(id);
	}

	public OPSchemeNodeTemplate getDynamic(int id) {
		return dynamics.get(id);
	}

	public boolean hasExField(int id) {
		return exFields.containsKey(id);
	}

	public Version getCommProtocolVersion() {
		return commProtocolVersion;
	}

	public void setCommProtocolVersion(Version commProtocolVersion) {
		this.commProtocolVersion = commProtocolVersion;
	}

	public Version getSchemeVersion() {
		return schemeVersion;
	}

	public void setSchemeVersion(Version schemeVersion) {
		this.schemeVersion = schemeVersion;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public Date getLastMofityDate() {
		return lastMofityDate;
	}

	public void setLastMofityDate(Date lastMofityDate) {
		this.lastMofityDate = lastMofityDate;
	}
}
