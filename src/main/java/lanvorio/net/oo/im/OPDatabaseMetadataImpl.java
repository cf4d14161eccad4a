/*
 * Adapts a scheme-level database description to the OPDatabaseMetadata interface. setTemplate must
 * be called first, because every getter reads dbtemplate. Metadata wrappers and version objects
 * are built new on each call.
 */
package lanvorio.net.oo.im;

import java.util.Date;

import lanvorio.net.common.Version;
import lanvorio.net.oo.OPDatabaseMetadata;
import lanvorio.net.oo.OPMetadata;
import lanvorio.net.oo.OPVersion;
import lanvorio.net.scheme.OPDataBaseMetaData;
import lanvorio.net.scheme.OPSchemeNodeTemplate;

public class OPDatabaseMetadataImpl implements OPDatabaseMetadata {

	OPDataBaseMetaData	dbtemplate;

	public OPDataBaseMetaData getTemplate() {
		return dbtemplate;
	}

	public void setTemplate(OPDataBaseMetaData t) {
		dbtemplate = t;
	}

	@Override
	public Date getLastModifyDate() {
		return dbtemplate.getLastMofityDate();
	}

	@Override
	public OPMetadata getMetadata(int type, int kind) {
		OPSchemeNodeTemplate template;

		// STYLE_DYNAMIC selects the dynamic template and any other kind the static one. A type with no
		// template gives null. Each call returns a new wrapper.
		if (kind == OPMetadata.STYLE_DYNAMIC) {
			template = dbtemplate.getDynamic(type);
			if (template == null) {
				return null;
			}
			OPMetadataImpl rev = new OPMetadataImpl();
			rev.setTemplate(template);
			return rev;
		} else {
			template = dbtemplate.getStatic(type);
			if (template == null) {
				return null;
			}
			OPMetadataImpl rev = new OPMetadataImpl();
			rev.setTemplate(template);
			return rev;
		}
	}

	@Override
	public OPVersion getProtocolVersion() {
		Version source = dbtemplate.getCommProtocolVersion();
		// Copies all four version components into a new OPVersionImpl instead of exposing the
		// template's Version object.
		OPVersionImpl version = new OPVersionImpl();
		version.setMajor(source.getMajor());
		version.setMinor(source.getMinor());
		version.setReserve(source.getReserve());
		version.setRevisor(source.getRevisor());
		return version;
	}

	@Override
	public OPVersion getDatabaseVersion() {
		Version source = dbtemplate.getSchemeVersion();
		OPVersionImpl version = new OPVersionImpl();
		version.setMajor(source.getMajor());
		version.setMinor(source.getMinor());
		version.setReserve(source.getReserve());
		version.setRevisor(source.getRevisor());
		return version;
	}

	@Override
	public String getEncoding() {
		// The encoding is fixed and does not come from the template.
		return "GB2312";
	}

}
