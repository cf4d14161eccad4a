package example;

import java.util.Date;

import lanvorio.net.OPConnect;
import lanvorio.net.OPDynamicData;
import lanvorio.net.OPHisData;
import lanvorio.net.OPNode;
import lanvorio.net.OPStaticInfo;

/**
 * The README's example: connects, creates node BOILER and its point TEMP (or finds them), writes a
 * few values, and prints the current value and the history it reads back.
 *
 *   java -cp target/classes:target/test-classes example.Example [host] [port] [user] [password]
 */
public class Example {
	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "localhost";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8200;
		OPConnect con = new OPConnect(host, port, args.length > 2 ? args[2] : "guest", args.length > 3 ? args[3] : "");
		if (con.getDataBaseMetaData() == null) {
			System.out.println("the server refused the login");
			return;
		}

		OPNode node = con.getNodeByNodeName("W3.BOILER");
		if (node == null)
			node = con.insertNode(con.createNode(0, "boiler"));
		OPStaticInfo point = con.getPointStaticInfo("W3.BOILER.TEMP");
		if (point == null)
			point = con.insertPointStaticInfo(con.createStaticInfo(node.getID(), "temp", "AX"));

		long now = con.getServerTime() / 1000;
		for (int i = 0; i < 5; i++) {
			OPDynamicData value = con.createDynamicData("AX");
			value.putValue("TM", now - 40 + 10 * i);
			value.putValue("AV", 60 + 2.5 * i);
			con.insertPointDynamicData(point.getID(), value);
		}

		OPDynamicData current = con.getPointDynamicData("W3.BOILER.TEMP");
		System.out.println("current: " + current.getAV() + " at " + new Date(current.getTime()));
		for (OPHisData h : con.getPointHistory("W3.BOILER.TEMP", new Date((now - 60) * 1000), new Date(now * 1000), 0, 1))
			System.out.println("history: " + h.getAV() + " at " + new Date(h.getTime()));
		con.close();
	}
}
