package lanvorio.net.same;

import java.io.InputStream;

public class ResourceUtils {
	/**
	 * Opens a resource on the class path by its absolute name, e.g. "/lanvorio/net/resource/errorcode.xml";
	 * null when there is none.
	 */
	public static InputStream getJarResourceInputStream(String name) {
		return ResourceUtils.class.getResourceAsStream(name);
	}
}
