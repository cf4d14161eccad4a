/*
 * Writes nodes and points as tagged text blocks. Each node becomes an INSERT NODE block holding
 * its PN and its quoted ED. The node's points follow in one INSERT POINT block whose PARENT is the
 * node's PN, one line per point. exportDB joins exportOPNode output for every node of a database,
 * and exportOPPoint puts the owning node's block before a block holding its single point. This is
 * the block layout that OPFImporter parses. Any exception is printed and the method returns null.
 */
package lanvorio.io;

import lanvorio.net.IOPConnect;
import lanvorio.net.OPNode;
import lanvorio.net.OPStaticInfo;
import lanvorio.net.common.IBlock;
import lanvorio.net.exception.business.NoFieldDefinedException;
import lanvorio.net.exception.business.NoFieldException;

/**
 * 导出为OPF文件
 */
public class OPFExporter implements IOPExporter {

	/**
	 * 输出DB下的所有的点
	 */
	public StringBuffer exportDB(IOPConnect soc, String dbName) {
		try {
			StringBuffer sb = new StringBuffer();
			OPNode[] ns = soc.getAllNodesByDBName(dbName);
			if (ns == null)
				return null;
			for (int i = 0; i < ns.length; i++) {
				sb.append(exportOPNode(soc, dbName + "." + ns[i].getValue("PN")));
			}
			return sb;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 定义默认输出的点的字段
	 */
	public static final String[] DefaultPointPropertys = {"ED","EU", "AR", "BV", "TV", "DB", "DT"};

	/**
	 * 输出点
	 */
	public StringBuffer exportOPPoint(IOPConnect soc, String pName) {
		try {
			StringBuffer sb = new StringBuffer();
			OPStaticInfo si = soc.getPointStaticInfo(pName);
			if (si == null)
				return null;
			// The point's ND value names its owning node. That node's static info supplies the
			// node block and the PN used as PARENT.
			OPStaticInfo node = soc.getPointStaticInfo(si.getND());
			opNode(sb, node);
			sb.append("<INSERT OBJECT=\"POINT\" PARENT=\"" + node.getValue("PN") + "\">\n");
			
			opPoint(sb, si, DefaultPointPropertys);
			// No trailing newline is written here, unlike the "\n\n\n" that closes each node
			// section in exportOPNode.
			sb.append("</INSERT>");
			return sb;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 输出节点及其下所有的点
	 */
	public StringBuffer exportOPNode(IOPConnect soc, String nodePN) {
		try {
			StringBuffer sb = new StringBuffer();
			OPNode node = soc.getNodeByNodeName(nodePN);
			if (node == null)
				return null;
			opNode(sb, node);

			OPStaticInfo[] sis = soc.getAllPointStaticInfosByNodeName(nodePN);
			// A node without points still yields its node block, and the empty INSERT POINT block
			// is left out.
			if(sis != null && sis.length > 0){
				sb.append("<INSERT OBJECT=\"POINT\" PARENT=\"" + node.getValue("PN") + "\">\n");
				for (int i = 0; i < sis.length; i++) {
					opPoint(sb, sis[i], DefaultPointPropertys);
				}
				sb.append("</INSERT>\n\n\n");
			}
			return sb;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * One line per point: PN, RT, then the chosen properties. A point with PN P1, ED "Flow" and BV
	 * 0 gives P1,<RT>,ED="Flow",BV=0.
	 */
	private static void opPoint(StringBuffer sb, OPStaticInfo si, String propertys[])throws NoFieldException, NoFieldDefinedException{
		
		sb.append(si.getPN());
		sb.append("," +si.getRT());
		opPointProperty(sb, si, propertys);
		sb.append("\n");
	}

	private static void opPointProperty(StringBuffer sb, OPStaticInfo si, String propertys[])throws NoFieldException, NoFieldDefinedException{

		for (int j = 0; j < propertys.length; j++) {
			String pn = propertys[j];
			Object v = si.getValue(pn);
			// Numbers are written bare and Strings are written in double quotes. Values of any
			// other type, null included, are skipped with no key written, so lines can have
			// different property sets.
			if(v instanceof Number)
				sb.append("," + pn + "=" + si.getValue(pn));
			else if(v instanceof String)
				sb.append("," + pn + "=\"" + si.getValue(pn) + "\"");
		}
	}
	
	private static void opNode(StringBuffer sb, IBlock ni) throws NoFieldException, NoFieldDefinedException{
		sb.append("<INSERT OBJECT=\"NODE\">\n");
		sb.append(ni.getValue("PN"));
		// ED is always quoted, so a null ED is written as "null" by string concatenation.
		sb.append(",ED=\"" + ni.getValue("ED") + "\""  );
		sb.append("\n</INSERT>\n\n");
	}
}
