/*
 * Reads a block-structured text file line by line and applies each block to the connection. A
 * start line such as <INSERT OBJECT="POINT" PARENT="N1"> sets the command, the object kind and the
 * parent. Each data line after it is parsed by readData into positional fields and key=value
 * properties, and these are collected. The closing "</" line runs the whole batch: INSERT or
 * UPDATE creates nodes or points and inserts them, and DELETE deletes by full name. The state is
 * then reset. Property keys pass through DialectMap, so long lowercase aliases become two-letter
 * field codes.
 */
package lanvorio.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lanvorio.net.IOPConnect;
import lanvorio.net.OPNode;
import lanvorio.net.OPStaticInfo;
import lanvorio.net.utils.UUtils;

public class OPFImporter implements IOPImporter {
	
	/**
	 * Alias to field code, for example "desc" to "ED" and "low" to "BV". Keys that are not listed
	 * pass through getDialectKey unchanged, so "ED" stays "ED".
	 */
	private static final Map<String, String> DialectMap;
	private static final String BLANK_STRING = "";
	private static final char BLANK = ' ';
	private static final char QUOTE = '\"';
	private static final char COMMA = ',';
	private static final char EQUAL = '=';
	static{
		DialectMap = new HashMap<String, String>();
		
		DialectMap.put("id", "ID");
		DialectMap.put("pt", "PT");
		DialectMap.put("ex", "EX");
		DialectMap.put("alias", "AN");
		DialectMap.put("desc", "ED");
		DialectMap.put("charst", "KR");
		DialectMap.put("fq", "FQ");
		DialectMap.put("dpu", "CP");
		DialectMap.put("hw", "HW");
		DialectMap.put("bit", "BP");
		DialectMap.put("lc", "LC");
		DialectMap.put("ap", "AP");
		DialectMap.put("archived", "AR");
		DialectMap.put("fm", "FM");
		DialectMap.put("eu", "EU");
		DialectMap.put("iv", "IV");
		DialectMap.put("low", "BV");
		DialectMap.put("high", "TV");
		DialectMap.put("ll", "LL");
		DialectMap.put("hl", "HL");
		DialectMap.put("zl", "ZL");
		DialectMap.put("zh", "ZH");
		DialectMap.put("comp", "KZ");
		DialectMap.put("db", "DB");
		DialectMap.put("db_type", "DT");
		DialectMap.put("set", "ST");
		DialectMap.put("reset", "RS");
		
	}
	
	/**
	 * Trims each line so that indentation is ignored. Returns null at end of file, which ends the
	 * loop in importData.
	 */
	public static String readLine(BufferedReader br)throws IOException{
		
		String ln = br.readLine();
		if(ln != null){
			return ln.trim();
		}else
			return null;
	}
	
	/**
	 * Drops the first and last characters; "\"POINT\"" gives POINT. The input must have at least
	 * two characters, or substring throws.
	 */
	public static String getCenterString(String str)throws IOException{
		return str.substring(1,str.length() - 1);
	}
	/**
	 * 导入文件
	 */
	public void importData(IOPConnect soc, File f)throws IOException, FileFormatException {
		if(f == null || soc == null)
			throw new NullPointerException();
		InputStreamReader isr = null;
		BufferedReader br = null;
		// Counts every physical line, blank ones included, because the loop update still runs
		// after continue. The row in an error message is therefore the file's line number.
		int row = 1;
		try {
			// The file is decoded with the encoding reported by the connection's database
			// metadata.
			isr = new InputStreamReader(new FileInputStream(f), soc.getDataBaseMetaData().getEncoding());
			br = new BufferedReader(isr);
			long t1 = System.currentTimeMillis();
			String command = null;
			String object = null;
			String parent = null;
			// parID is not cleared when a block closes. A POINT block without a PARENT uses the ID
			// from an earlier block, or -1 if there was none.
			int parID = -1;
			List<OPImportData> datas = new ArrayList<OPImportData>();
			for (String line = readLine(br); line != null; line = readLine(br), row++) {
				if (BLANK_STRING.equals(line))
					continue;
				if(line.startsWith("</")) {
					if (command == null || object == null)
						throw new FileFormatException(row, "command:" + command + ",object:" + object);
					// INSERT and UPDATE take the same path: both build new objects and insert the
					// whole batch with a single call.
					if (OPC_INSERT.equals(command) || OPC_UPDATE.equals(command) ) {
						if(OBJ_NODE.equals(object)){
							int len = datas.size();
							OPNode nodes[]= new OPNode[len];
							for (int j = 0; j < len; j++) {
								// Each node is created from its first positional field, its name.
								// Properties are then applied only for keys that the node template
								// defines.
								nodes[j] = soc.createNode(0, datas.get(j).getAtt(0));
								Map<String , String> m = datas.get(j).getPropertys();
								for (Iterator it = m.keySet().iterator(); it.hasNext();) {
									String key = (String) it.next();
									String value = m.get(key);
									key = getDialectKey(key);
									if(nodes[j].getFieldTemp().get(key) != null)// 节点模板中有此字段才赋值，否则忽略此属性
										nodes[j].putValue(key, value);
								}
							}
							soc.insertNodes(nodes);

						}else if(OBJ_POINT.equals(object)){
							int len = datas.size();
							OPStaticInfo sis[] = new OPStaticInfo[len] ;
		
							for (int j = 0; j < len; j++) {
								// The second positional field is the record type. "3" is passed to
								// the int overload as 3, and a non-numeric value such as "AX" is
								// passed to the String overload.
								String rt = datas.get(j).getAtt(1);
								if(UUtils.isNumeric(rt)){
									int r = Integer.parseInt(rt);
									sis[j] = soc.createStaticInfo(parID, datas.get(j).getAtt(0), r);
								}else{
									sis[j] = soc.createStaticInfo(parID, datas.get(j).getAtt(0), rt);
								}
								Map<String , String> m = datas.get(j).getPropertys();
								for (Iterator it = m.keySet().iterator(); it.hasNext();) {
									String key = (String) it.next();
									String value = m.get(key);
									key = getDialectKey(key);
									if(sis[j].getFieldTemp().get(key) != null){// 点模板中有此字段才赋值，否则忽略此属性
										sis[j].putValue(key, value);
										System.out.println("Key:" + key+",value:" + value);
									}
								}
							}
							soc.insertPointStaticInfos(sis);

						}else{
							throw new FileFormatException(row, "command:" + command + ",object:" + object);
						}
					}else if(OPC_DELETE.equals(command)){
						if(OBJ_NODE.equals(object)){							
							String pnStr[] = new String[datas.size()];
							int i = 0;
							for (Iterator iterator = datas.iterator(); iterator.hasNext();) {
								OPImportData data = (OPImportData) iterator.next();
								// Node names get the "W3." prefix and go to the same
								// deletePointStaticInfos call that the point branch uses.
								pnStr[i++] = "W3." + data.getAtt(0);
							}
							soc.deletePointStaticInfos(pnStr);
						}else if(OBJ_POINT.equals(object)){
							String pnStr[] = new String[datas.size()];
							int i = 0;
							for (Iterator iterator = datas.iterator(); iterator.hasNext();) {
								OPImportData data = (OPImportData) iterator.next();
								// A point's full name is W3, the parent and the point name; parent
								// N1 and point P1 give "W3.N1.P1".
								pnStr[i++] = "W3." + parent + "." + data.getAtt(0);
							}
							soc.deletePointStaticInfos(pnStr);
						}
					}else if(OPC_REPLACE.equals(command)){
					}else{
						throw new FileFormatException(row, "command:" + command + ",object:" + object);
					}
					// Reached after every command that is handled, including REPLACE, whose rows
					// are dropped without any call. Resetting here keeps one block's rows and tag
					// values out of the next block.
					command = null;
					object = null;
					parent = null;
					datas = new ArrayList<OPImportData>();
				}else if(line.startsWith("<")){

					// Strips the angle brackets and splits on single spaces. The first token is
					// the command, and each later token is split on "=" into an attribute name and
					// a quoted value.
					String strs[] = line.substring(1, line.length() -1).split(" ");
					command = strs[0];
					for (int i = 1; i < strs.length; i++) {
						String temp[] = strs[i].split("=");
						if(OBJ_KEY.equals(temp[0])){
							object = getCenterString(temp[1]);
						}else if(OBJ_PARENT.equals(temp[0])){
							parent = getCenterString(temp[1]);
							if(!UUtils.isEmpty(parent)){
								// The parent name is resolved to a node ID as soon as the start
								// tag is read, using the "W3." prefix. An empty PARENT leaves
								// parID as it was.
								parID = soc.getNodeByNodeName("W3." + parent).getID();
							}
						}
					}
				}else{
					OPImportData d = readData(line);
					if(d != null)
						datas.add(d);
				}
			}
			long t2 = System.currentTimeMillis();
			System.out.println("Cost time:" + (t2-t1));
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException is printed and rethrown as a FileFormatException carrying the current
			// row. A FileFormatException raised inside the loop passes through unchanged.
			throw new FileFormatException(row, " Exception.");
		} finally{
			// Closes the reader on every exit path, including failure, and closing errors are only
			// printed.
			try {
				if (br != null)
					br.close();
				if (isr != null)
					isr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static final String OPC_INSERT = "INSERT";
	private static final String OPC_UPDATE = "UPDATE";
	private static final String OPC_DELETE = "DELETE";
	private static final String OPC_REPLACE = "REPLACE";
	
	private static final String OBJ_NODE = "NODE";
	private static final String OBJ_POINT = "POINT";
	private static final String OBJ_KEY = "OBJECT";
	private static final String OBJ_PARENT = "PARENT";
	
	private static String getDialectKey(String dk){
		String k = DialectMap.get(dk);
		return (k == null ? dk : k);
	}
	
	/**
	 * Holds the positional fields of one data line (index 0 is the name, index 1 the record type
	 * for points) and its properties, keyed as written in the file.
	 */
	class OPImportData{
		private String atts[] ;
		private Map<String, String > propertys;
		public OPImportData(String as[], Map<String , String > p){
			atts = as;
			propertys = p;
		}
		
		public String getAtt(int index) {
			return atts[index];
		}
		public Map<String , String > getPropertys() {
			return propertys;
		}
		
	}
	/**
	 * 从点的参数行里面读数据
	 */
	private OPImportData readData(String line){
		// Single pass over the characters, with text gathered in sb. Tracing "P1, 3, desc="Flow,
		// in", low=0" gives atts [P1, 3] and properties desc=Flow, in and low=0. The comma inside
		// the quotes does not split the value.
		char buf[] = new char[line.length()];
		line.getChars(0, line.length(), buf, 0);
		List<String> atts = new ArrayList<String>();
		Map<String, String> propertys = new HashMap<String, String>();
		
		StringBuffer sb = new StringBuffer();
		String key = null;
		char c1;
		char c2;
		int lastIndex = buf.length - 1;
		for (int i = 0; i < buf.length; i++) {
			c1 = buf[i];
			switch(c1){
			case EQUAL:
				key = sb.toString().trim();
				sb = new StringBuffer();
				
				i = i + 1;
				c2 = buf[i];
				// Blanks after '=' are skipped, so "low= 0" and "low=0" read the same.
				while(c2 == BLANK)
					c2 = buf[++i];
				
				if(c2 == QUOTE){
					c2 = buf[++i];
					// A backslash is kept and the character after it is copied too, so an escaped
					// quote does not end the value: a\"b is stored as a\"b.
					while(c2 != QUOTE){
						sb.append(c2);
						if(c2 == '\\') {
							sb.append(buf[++i]);
						}
						c2 = buf[++i];
					}
					// After the closing quote, everything up to the next comma is discarded. This
					// step is skipped when the quote is the last character of the line.
					if(i < lastIndex){
						c2 = buf[++i];
						while(c2 != COMMA){
							c2 = buf[++i];
						}
					}
					
				}else{
					// An unquoted value runs to the next comma or line end. The comma is consumed
					// here, so the COMMA case doesn't fire for it.
					while(c2 != COMMA){
						sb.append(c2);	
						if(i < lastIndex)
							c2 = buf[++i];
						else
							break;
					}
				}
				
				// Values are trimmed, quoted ones included. A repeated key overwrites the earlier
				// value in the map.
				propertys.put(key, sb.toString().trim());
				
				sb = new StringBuffer();
				break;
			case COMMA:
				// A positional field is kept only before the first property; one that ends the line
				// is kept below.
				if(key == null)// 属性之前的位置参数
					atts.add(sb.toString().trim());
				sb = new StringBuffer();
				break;
			default: 
				sb.append(c1);
			}
		}
		// A trailing blank field adds nothing, but an empty field between commas, as in "A,,B",
		// adds an empty string.
		if(key == null && sb.toString().trim().length() > 0)
			atts.add(sb.toString().trim());
		String atts2[] = new String[atts.size()];
		atts.toArray(atts2);
		return new OPImportData(atts2, propertys);
	}
	
}
