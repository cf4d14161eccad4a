package lanvorio.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import lanvorio.net.OPConnect;
import lanvorio.net.OPNode;
import lanvorio.net.OPStaticInfo;
import lanvorio.net.StandInCase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/** OPF import (job 25), OPF and CSV export (job 26). */
public class ImportExportTest extends StandInCase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the text as GB2312 into a new file of the temporary folder, which the rule removes
	 * after each test.
	 */
	private File file(String text) throws IOException {
		File f = folder.newFile();
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "GB2312");
		w.write(text);
		w.close();
		return f;
	}

	/**
	 * Builds N1 with an AX point P1 that carries ED, EU and TV and a DX point D1, plus an empty
	 * node N2; the exact export texts checked below depend on this set.
	 */
	private void points() throws IOException {
		OPNode n = con.createNode(0, "n1");
		n.putValue("ED", "north hall");
		n = con.insertNode(n);
		OPStaticInfo p = con.createStaticInfo(n.getID(), "p1", "AX");
		p.putValue("ED", "flow");
		p.putValue("EU", "m3/h");
		p.putValue("TV", 250);
		con.insertPointStaticInfo(p);
		con.insertPointStaticInfo(con.createStaticInfo(n.getID(), "d1", "DX"));
		con.insertNode(con.createNode(0, "n2"));
	}

	@Test
	public void importsNodesAndPointsThenDeletes() throws Exception {
		// Field names here come in mixed forms: desc and ED both end up in ED, eu in EU, high in
		// TV and archived in AR, as the assertions show; P2 gives its type as 1, and the DELETE
		// rows end with a comma.
		new OPFImporter().importData(con, file("<INSERT OBJECT=\"NODE\">\nN1,desc=\"north\"\nN2,ED=\"south\"\n</INSERT>\n"
				+ "<INSERT OBJECT=\"POINT\" PARENT=\"N1\">\nP1,AX,ED=\"flow\",eu=\"m3/h\",high=250,archived=0\nP2,1,ED=\"pump on\"\n</INSERT>\n"
				+ "<DELETE OBJECT=\"POINT\" PARENT=\"N1\">\nP2,\n</DELETE>\n<DELETE OBJECT=\"NODE\">\nN2,\n</DELETE>\n"));
		assertEquals("north", con.getNodeByNodeName("W3.N1").getValue("ED"));
		OPStaticInfo p1 = con.getPointStaticInfo("W3.N1.P1");
		assertEquals("m3/h", p1.getValue("EU"));
		// TV comes back as a Float, so the expected value has to be 250f; an Integer 250 would not
		// be equal.
		assertEquals(250f, p1.getValue("TV"));
		assertEquals(0, p1.getValue("AR"));
		assertNull(con.getPointStaticInfo("W3.N1.P2"));
		assertNull(con.getNodeByNodeName("W3.N2"));

		try {
			// An unknown OBJECT fails with FileFormatException, whose message names the row and
			// the command and object that could not be handled.
			new OPFImporter().importData(con, file("<INSERT OBJECT=\"FOLDER\">\nF1,\n</INSERT>\n"));
			fail();
		} catch (FileFormatException e) {
			assertEquals("Error row: 3 ,wrong is: command:INSERT,object:FOLDER", e.getMessage());
		}
	}

	@Test
	public void exportedDatabaseImportsIntoAnEmptyServer() throws Exception {
		points();
		String opf = new OPFExporter().exportDB(con, "W3").toString();
		StandInServer empty = StandInServer.start(0, false);
		try {
			OPConnect other = new OPConnect(empty.getHost(), empty.getPort(), null, null);
			new OPFImporter().importData(other, file(opf));
			// Exporting the imported copy must give identical text, so the export order and
			// formatting have to be the same on both servers.
			assertEquals(opf, new OPFExporter().exportDB(other, "W3").toString());
			assertEquals("DX", other.getPointStaticInfo("W3.N1.D1").getRT());
		} finally {
			empty.stop();
		}
		assertTrue(opf.startsWith("<INSERT OBJECT=\"NODE\">\nN1,ED=\"north hall\"\n</INSERT>"));
		String point = new OPFExporter().exportOPPoint(con, "W3.N1.P1").toString();
		// The point export lists fields that P1 never set, with values such as AR=1, BV=0.0,
		// DB=0.0 and DT=0.
		assertTrue(point.endsWith("PARENT=\"N1\">\nP1,AX,ED=\"flow\",EU=\"m3/h\",AR=1,BV=0.0,TV=250.0,DB=0.0,DT=0\n</INSERT>"));
		// An unknown node gives null rather than empty text.
		assertNull(new OPFExporter().exportOPNode(con, "W3.N9"));
	}

	@Test
	public void exportsCsv() throws Exception {
		points();
		String[] node = new CVSExporter().exportOPNode(con, "W3.N1").toString().split("\n");
		// Three lines: the header and one row each for P1 and D1.
		assertEquals(3, node.length);
		assertTrue(node[0].startsWith("ID,ND,RT,PN,ED,AN,EU,"));
		assertEquals(node[0].split(",").length, node[1].split(",").length);
		assertTrue(node[1].contains(",0,\"P1\",\"flow\",\"\",\"m3/h\","));
		assertTrue(node[1].contains(",0.0,250.0,"));
		assertTrue(node[1].endsWith(",0,00000000"));
		// Exporting the single point gives the same row as the node export, after its own header.
		assertEquals(node[1], new CVSExporter().exportOPPoint(con, "W3.N1.P1").toString().split("\n")[1]);
		assertTrue(new CVSExporter().exportDB(con, "W3").toString().startsWith(node[0] + "\n" + node[1]));
	}

	@Test
	public void keepsTheLastColumnAndSkipsNodesWithoutPoints() throws Exception {
		new OPFImporter().importData(con, file("<INSERT OBJECT=\"NODE\">\nLINE1\nSPARE\nLINE2\nN2\n</INSERT>\n"
				+ "<INSERT OBJECT=\"POINT\" PARENT=\"LINE1\">\nT3_TEMP,AX\n</INSERT>\n"
				+ "<INSERT OBJECT=\"POINT\" PARENT=\"LINE2\">\nT4_ON,DX\n</INSERT>\n<DELETE OBJECT=\"NODE\">\nN2\n</DELETE>\n"));
		assertEquals("AX", con.getPointStaticInfo("W3.LINE1.T3_TEMP").getRT());
		assertNull(con.getNodeByNodeName("W3.N2"));
		CVSExporter csv = new CVSExporter();
		// SPARE has no points and N2 was deleted, so the database export is exactly the LINE1 and
		// LINE2 node exports joined.
		assertEquals(csv.exportOPNode(con, "W3.LINE1").toString() + csv.exportOPNode(con, "W3.LINE2"), csv.exportDB(con, "W3").toString());
	}
}
