/*
 * Checks that parsed start arguments set home and main page and prefix web paths with home.
 */
package lanvorio.net.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JNLPContentTest {

	@Test
	public void parsesStartArgumentsIntoHomeAndWebUrl() {
		JNLPContent.MAINARGS.clear();
		// With no arguments, a path comes back unchanged.
		assertEquals("/index.jsp", JNLPContent.getWebURL("/index.jsp"));

		// Spaces around "=" are trimmed, and the last mainpage given wins.
		JNLPContent.parseArgs(new String[] { "home = http://web:8080", "mainpage=$$page", "verbose", "mainpage=a.jsp",
				"mainpage=main.jsp" });
		assertEquals("http://web:8080", JNLPContent.getHome());
		assertEquals("main.jsp", JNLPContent.getMainPage());
		assertEquals("http://web:8080/index.jsp", JNLPContent.getWebURL("/index.jsp"));
	}
}
