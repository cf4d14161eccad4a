package lanvorio.net.same;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class XMLUtils {
	/**
	 * Parses the stream as XML and closes it; a stream that is not XML throws IllegalArgumentException.
	 */
	public static Document parse(InputStream in) {
		try {
			try {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
