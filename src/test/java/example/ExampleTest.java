package example;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import standin.StandInServer;

/** The README example, run against a stand-in as the README starts it. */
public class ExampleTest {

	@Test
	public void printsCurrentValueAndHistory() throws Exception {
		StandInServer server = StandInServer.start(0, false);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Example.main(new String[] { server.getHost(), "" + server.getPort() });
			// The second run finds BOILER and TEMP already present, so it takes the lookup
			// branches instead of the inserts.
			Example.main(new String[] { server.getHost(), "" + server.getPort() });
		} finally {
			System.setOut(out);
			server.stop();
		}
		String text = printed.toString();
		// 70.0 is the last of the five values 60 + 2.5 * i, at i = 4; the first run prints first,
		// so the text starts with it.
		assertTrue(text, text.startsWith("current: 70.0 at "));
		// 60.0 and 67.5 are the values written for i = 0 and i = 3.
		assertTrue(text, text.contains("history: 60.0 at ") && text.contains("history: 67.5 at "));
	}
}
