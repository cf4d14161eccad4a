/*
 * Tests Query on four in-memory blocks that share one two-field template: filtering by number and
 * keyword conditions joined by AND and OR, and sorting by a compositor chained to a sub-order.
 * Each test rebuilds the blocks, and names() reduces a result to its PN values, so the asserts
 * check both which blocks come back and in what order.
 */
package lanvorio.net.oo.qr;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lanvorio.net.oo.OPBlock;
import lanvorio.net.oo.im.OPDataImpl;
import lanvorio.net.scheme.OPSchemeField;
import lanvorio.net.scheme.OPSchemeNodeTemplate;

import org.junit.Test;

public class QueryTest {

	/** A field as the metadata reply carries it (see OPSchemeField). */
	private static OPSchemeField field(String name, int type, int offset, int length) throws IOException {
		// Writes the name, an empty string, a zero byte, the type, offset and length, a zero short
		// and two empty strings, then parses these bytes back through OPSchemeField.read with
		// GB2312, so the field is built the way a received one is.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (String s : new String[] { name, "" })
			out.writeUTF(s);
		out.writeByte(0);
		out.writeByte(type);
		out.writeInt(offset);
		out.writeInt(length);
		out.writeShort(0);
		out.writeUTF("");
		out.writeUTF("");
		OPSchemeField f = new OPSchemeField();
		f.read(new DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())), "GB2312");
		return f;
	}

	private static List<OPBlock> blocks() throws IOException {
		// AV takes bytes 0 to 3 and PN bytes 4 to 11, so the 12-byte record each block gets below
		// holds both; the type codes are passed as they stand.
		OPSchemeNodeTemplate t = new OPSchemeNodeTemplate(32, "AX");
		t.put("AV", field("AV", 4, 0, 4));
		t.put("PN", field("PN", 5, 4, 8));
		t.setTotalLength(12);
		List<OPBlock> list = new ArrayList<OPBlock>();
		// Row order matters because results are compared as lists, and AV 5 appears twice so the
		// sort test has a tie to break.
		Object[][] rows = { { 5, "pump1" }, { 20, "Fan2" }, { 5, "fan1" }, { 12, "valve" } };
		for (Object[] row : rows) {
			OPDataImpl b = new OPDataImpl();
			b.setFieldTemplate(t);
			b.setBytes(new byte[12]);
			b.putValue("AV", row[0]);
			b.putValue("PN", row[1]);
			list.add(b);
		}
		return list;
	}

	private static List<Object> names(List<OPBlock> list) {
		List<Object> names = new ArrayList<Object>();
		for (OPBlock b : list)
			names.add(b.getValue("PN"));
		return names;
	}

	@Test
	public void filtersByNumberAndKeywordsJoinedByLogic() throws IOException {
		Query<OPBlock> q = new Query<OPBlock>();
		// Only fan1 (AV 5) and valve (AV 12) pass both; Fan2 matches a keyword but AV 20 fails the
		// bound, and pump1 matches no keyword.
		Condation fans = Condation.createCondationStringByKeyWords("PN", "fan, valve");
		Condation small = Condation.createCondationNumber("AV", Condation.LESS_EQUAL_THAN, 12);
		q.setCondation(Condation.createCondationLogic(fans, Condation.AND, small));
		assertEquals(Arrays.asList("fan1", "valve"), names(q.exec(blocks())));

		// pump1 passes on its keyword although AV 5 is not above 15, so "PUMP" matches regardless
		// of case; Fan2 passes on AV 20; both keep their input order.
		q.setCondation(Condation.createCondationLogic(Condation.createCondationNumber("AV", Condation.GREATE_THAN, 15.0),
				Condation.OR, Condation.createCondationStringByKeyWords("PN", "PUMP")));
		assertEquals(Arrays.asList("pump1", "Fan2"), names(q.exec(blocks())));

		// a condition that cannot be checked drops the block, not the query
		q.setCondation(Condation.createCondationNumber("AV", 5, 1.0));
		assertEquals(0, q.exec(blocks()).size());
	}

	@Test
	public void sortsByChainedCompositors() throws IOException {
		// AV descending gives 20 and 12, then a tie at 5, which the PN sub-order breaks as fan1
		// before pump1.
		Compositor<OPBlock> byValue = new Compositor<OPBlock>();
		byValue.setFieldName("AV");
		byValue.setDesc(true);
		Compositor<OPBlock> byName = new Compositor<OPBlock>();
		byName.setFieldName("PN");
		byValue.setSubOrder(byName);
		Query<OPBlock> q = new Query<OPBlock>();
		q.setOrder(byValue);
		List<OPBlock> input = blocks();
		assertEquals(Arrays.asList("Fan2", "valve", "fan1", "pump1"), names(q.exec(input)));
		// exec returns a new ordering and leaves the input list as it was built.
		assertEquals("pump1", input.get(0).getValue("PN"));
	}
}
