/*
 * Maps numeric protocol error codes to descriptions read once from an XML resource and builds
 * IOException messages from them. The static block fills codeMap when the class loads, so each
 * constructor and getError read the same map; a code missing from the file shows up as "null" in
 * the message.
 */
package lanvorio.net.exception.io;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lanvorio.net.OPNetConst;
import lanvorio.net.same.ResourceUtils;
import lanvorio.net.same.XMLUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NetIOProtocolException extends IOException {

	private static final Map<Integer, String> codeMap = new HashMap();
	
	static {
		parseErrorCode();
	}
	/**
	 * Reads the "id" (parsed as int) and "des" attributes of each element child of an error
	 * element. A repeated id overwrites the earlier entry, and a non-numeric id throws
	 * NumberFormatException.
	 */
	public static void parseErrorCode(){
			// 从jar内的errorcode.xml读取错误码及其描述
			NodeList list = XMLUtils.parse(ResourceUtils.getJarResourceInputStream(OPNetConst.ERROR_CODE_XML_URL))
					.getElementsByTagName("error");
			for (int i = 0; i < list.getLength(); i++) {
				Node n = list.item(i);
				NodeList error = n.getChildNodes();
				for (int j = 0; j < error.getLength(); j++) {
					Node child = error.item(j);
					if (child instanceof Element) {
						Element element = (Element) child;
						String code = element.getAttribute("id");
						String info = element.getAttribute("des");
						codeMap.put(Integer.parseInt(code), info);
					}
				}
			}
	}
	
	
	public static String getError(int code){
		return codeMap.get(code);
	}

	private int errorCode;
	public NetIOProtocolException(int code) {
		// For example, code 5 gives "ErrorCode is 5,info:" followed by its description.
		super("ErrorCode is "+code+",info:"+codeMap.get(code));
		this.errorCode = code;
	}

	public NetIOProtocolException(int code,String str) {
		super("ErrorCode is "+code+",info:"+codeMap.get(code)+","+str);
		this.errorCode = code;
	}
	
	public int getErrorCode(){
		return this.errorCode;
	}
}
