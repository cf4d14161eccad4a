/*
 * Defines an exception that carries a wrapped exception, a numeric error code or a plain message,
 * and for batch operations the per-key results. A static initializer fills two lookup tables:
 * operation codes to names, and error codes to descriptions read from errorcode.xml. getMessage
 * and getErrorDescription render a code as "code(description)" from that table. The static factory
 * methods build message-only exceptions. The two createBatchOperate variants also store the keys,
 * the operation name and a key-to-error map, which getLog later walks.
 */
package lanvorio.net.oo;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import lanvorio.net.OPNetConst;
import lanvorio.net.oo.im.Configurations;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * 操作异常，包括错误代码与错误的文字说明。<br>
 * <br>
 * 记录的错误代码范围如下：<br>
 * Java错误(范围:1000-1999)<br>
 * JavaRT错误(范围:2000-2999)<br>
 * NetRT错误(范围:3000-3999)<br>
 * NOS错误(范围:4000-4999)<br>
 */
public class OPException extends Exception
{
	private static final long serialVersionUID = 5342655040150396950L;

	/**
	 * Element and attribute names expected in errorcode.xml: each code element supplies its
	 * numeric id and its description.
	 */
	private static final String TAG_CODE = "code";
	private static final String ATTR_ID = "id";
	private static final String ATTR_DESC = "des";

	/** 是否调试模式 */
	private static final boolean DEBUG = true;

	/** 错误代码与描述对照表 */
	private static final HashMap<Integer, String> mapErrorCode2Desc = new HashMap<Integer, String>();

	/** 操作代码与名称对照表 */
	private static final HashMap<Integer, String> mapOP2Desc = new HashMap<Integer, String>();

	/**
	 * Because DEBUG is a compile-time true, every call prints the stack trace to standard error.
	 */
	public static void log(Exception ex)
	{
		if( DEBUG )
		{
			ex.printStackTrace();
		}
	}

	// 解析错误代码。
	static
	{
		// These entries feed getOperateName; any operation code not listed here resolves to
		// Configurations.UNKNOWN.
		mapOP2Desc.put(OPNetConst.REQUEST_CMD_INSERT, "INSERT");
		mapOP2Desc.put(OPNetConst.REQUEST_CMD_DELETE, "DELETE");
		mapOP2Desc.put(OPNetConst.REQUEST_CMD_MODIFY, "MODIFY");
		mapOP2Desc.put(OPNetConst.REQUEST_CMD_SELECT, "SELECT");
		mapOP2Desc.put(OPNetConst.REQUEST_CMD_UPDATE, "UPDATE");

		// Any failure here is only logged: a missing errorcode.xml, a parse error, a code element
		// without an id or des attribute, or a non-numeric id. The failure stops the load and
		// leaves the error code table partly filled.
		try
		{
			// getResource with a relative name resolves against this class's package, so the file
			// must sit beside OPException on the class path.
			URL url = OPException.class.getResource("errorcode.xml");

			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.openStream());

			NodeList listCodes = doc.getElementsByTagName(TAG_CODE);

			for( int i = 0; i < listCodes.getLength(); i++ )
			{
				Node nodeItem = listCodes.item(i);
				if( nodeItem instanceof Text )
					continue;
				else
				{
					NamedNodeMap attrsErrorCode = nodeItem.getAttributes();
					String strID = attrsErrorCode.getNamedItem(ATTR_ID).getNodeValue();
					String strDescription = attrsErrorCode.getNamedItem(ATTR_DESC).getNodeValue();
					// The id is parsed as a decimal int. If two elements share an id, the later
					// one's description replaces the earlier one, because HashMap.put overwrites.
					int code = Integer.parseInt(strID);

					mapErrorCode2Desc.put(code, strDescription);
				}
			}
		}
		catch( Exception ex )
		{
			OPException.log(ex);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////

	/** Java错误范围,从1000-1999 */
	public static final int ERROR_MASK_JAVA = 1000;

	/** JavaRT错误范围,从2000-2999 */
	public static final int ERROR_MASK_JAVART = 2000;

	/** NetRT错误范围,从3000-3999 */
	public static final int ERROR_MASK_NET = 3000;

	/** NOS错误范围,从4000-4999 */
	public static final int ERROR_MASK_NOS = 4000;

	/**
	 * Zero means no code was set, and getMessage then falls back to the superclass message.
	 */
	int errorNumber;

	/**
	 * When set, this takes precedence over both errorNumber and the constructor message in
	 * getMessage.
	 */
	Exception internalException;

	/**
	 * batchKey, operate and mapKey2Error are filled only by createBatchOperate. getLog treats a
	 * non-null batchKey as the sign of a batch exception.
	 */
	Collection<?> batchKey;

	String operate;

	Map<?, Integer> mapKey2Error;

	public OPException()
	{
	}

	public OPException(Exception internal)
	{
		this.internalException = internal;
	}

	public OPException(int error)
	{
		this.errorNumber = error;
	}

	public OPException(String message)
	{
		super(message);
	}

	public int getErrorNumber()
	{
		return this.errorNumber;
	}

	public void setErrorNumber(int errorNumber)
	{
		this.errorNumber = errorNumber;
	}

	public Exception getInternalException()
	{
		return this.internalException;
	}

	public void setInternalException(Exception ex)
	{
		this.internalException = ex;
	}

	/**
	 * 获取消息
	 */
	public String getMessage()
	{
		// Precedence is the wrapped exception (its message, or its class name if that is null),
		// then the plain message when errorNumber is 0, then the code. For example, code 3001 with
		// no table entry yields "3001(null)".
		if( this.internalException != null )
		{
			if( this.internalException.getMessage() == null )
				return this.internalException.getClass().getName();
			else
				return this.internalException.getMessage();
		}
		else if( errorNumber == 0 )
			return super.getMessage();
		else
			return errorNumber + "(" + mapErrorCode2Desc.get(errorNumber) + ")";
	}

	/**
	 * 返回错误的描述
	 */
	public static String getErrorDescription(int errID)
	{
		// A code missing from the table, for example because errorcode.xml failed to load, renders
		// as "4002(null)".
		return errID + "(" + mapErrorCode2Desc.get(errID) + ")";
	}

	// ////////////////////////////////////////////////////////////////////////////////////////错误常用工厂模式

	/**
	 * 创建方法的参数非法性
	 * 
	 * @param argument
	 *            方法参数名称
	 * @return
	 */
	public static OPException createArgumentIllegal(String argument, String desc)
	{
		// desc is appended directly after "illegal." with no separator, and a null desc appears as
		// the text null.
		String message = "Argument:" + argument + " is illegal." + desc;

		OPException ae = new OPException(message);

		return ae;
	}

	/**
	 * 创建指定名称与类型的字段未找到的异常
	 * 
	 * @param fieldName
	 *            字段名称
	 * @param fieldReturnType
	 *            字段返回类型
	 * @return OPException 操作块异常
	 */
	public static OPException createFieldNotFound(String fieldName, int fieldReturnType)
	{
		String message = "FieldName: " + fieldName + " FieldReturnType:" + fieldReturnType + " is not found.";

		OPException ae = new OPException(message);

		return ae;
	}

	/**
	 * 创建指定名称的字段未找到的异常
	 * 
	 * @param fieldName
	 *            字段名称
	 * @return OPException 操作块异常
	 */
	public static OPException createFieldNotFound(String fieldName)
	{
		String message = "FieldName: " + fieldName + " is not found.";

		OPException ae = new OPException(message);

		return ae;
	}

	/**
	 * 创建操作块字段未找到的异常
	 * 
	 * @param block
	 *            操作块
	 * @param fieldName
	 *            字段名称
	 * @return OPException 操作块异常
	 */
	public static OPException createNoField(OPBlock block, String fieldName)
	{
		// These placeholders remain when the block has no metadata, or when the metadata has no PN
		// field. Otherwise the PN value is cast to String.
		String objName = "???";
		String objRoot = "???";

		OPMetadata e = block.getMetadata();

		if( e != null )
		{
			objName = e.getName();
			if( e.getField(OPObject.FIELD_PN) != null )
				objRoot = (String)block.getValue(OPObject.FIELD_PN);
		}

		String message = objName + ":" + objRoot + " ,field:" + fieldName + " is not found.";

		OPException ae = new OPException(message);

		return ae;

	}

	/**
	 * 创建网络的错误数字
	 * 
	 * @param errorNumber
	 *            错误数字
	 * @return OPException 错误数字异常
	 */
	public static OPException createNetProtocol(int errorNumber)
	{
		String message = "Error:" + getErrorDescription(errorNumber);

		OPException ae = new OPException(message);

		return ae;
	}

	/**
	 * 创建网络的错误数字和附加内容
	 * 
	 * @param errorNumber
	 *            错误数字
	 * @param addation
	 *            附加内容
	 * @return OPException 错误数字异常
	 */
	public static OPException createNetProtocol(int errorNumber, String addation)
	{
		// A comma is prefixed only to non-empty text. A null addation is concatenated as the text
		// null.
		if( addation != null && addation.equals("") == false )
			addation = "," + addation;

		String message = "Error:" + getErrorDescription(errorNumber) + " " + addation;

		OPException ae = new OPException(message);

		return ae;
	}

	/**
	 * 创建字段类型转换异常
	 * 
	 * @param fieldName
	 *            字段名称
	 * @param value
	 *            原为字段值
	 * @param typeName
	 *            需转向的类型名称
	 * @return OPException 字段类型转换异常
	 */
	public static OPException createFieldTypeConvert(String fieldName, Object value, String typeName)
	{
		String s = "字段" + fieldName + "的值为‘" + value + "’；" + "不能被转型为" + typeName + "类型.";

		OPException ae = new OPException(s);

		return ae;
	}

	/**
	 * 创建操作块的操作总数不匹配
	 * 
	 * @param sendTotal
	 *            发送的总操作块数
	 * @param receiveTotal
	 *            接收的总操作块数
	 * @return OPException 操作数不匹配
	 */
	public static OPException createOperatedCount(int sendTotal, int receiveTotal)
	{
		return new OPException("协议错误:传入" + sendTotal + "个对象，实际操作了" + receiveTotal + "个对象。");
	}

	/**
	 * 创建登陆失败
	 * 
	 * @param userName
	 *            登录的用户名
	 * @param errorNumber
	 *            错误数字
	 * @return OPException 登陆失败
	 */
	public static OPException createLoginFail(String userName, int errorNumber)
	{
		return new OPException("User '" + userName + "' login fail code " + getErrorDescription(errorNumber) + "...");
	}

	/**
	 * 创建断开连接
	 * 
	 * @return OPException 断开连接
	 */
	public static OPException createDiscconected()
	{
		return new OPException("Connect to database fail...");
	}

	/**
	 * 创建未执行的功能
	 * 
	 * @return OPException 未执行功能
	 */
	public static OPException createUnimplements()
	{
		return new OPException("unimplement function ...");
	}

	/**
	 * 创建批量操作异常
	 * 
	 * @param keys
	 *            键值
	 * @param operate
	 *            操作
	 * @param mapKey2Error
	 *            错误键值对应表
	 * @return 批量操作错误
	 */
	public static OPException createBatchOperate(Collection<?> keys, String operate, Map<?, Integer> mapKey2Error)
	{
		String msg = "";
		// Only keys with a non-null entry in mapKey2Error add a line of the form
		// "\nOP\t3001(desc)\tat key". Keys without an entry add nothing.
		for( Object key : keys )
		{
			if( mapKey2Error.get(key) != null )
			{
				msg += "\n";
				msg += operate;
				msg += "\t";
				msg += getErrorDescription(mapKey2Error.get(key));
				msg += "\t";
				msg += "at ";
				msg += key;
			}
		}

		OPException ae = new OPException("Batch operate exception ..." + msg);
		ae.batchKey = keys;
		ae.mapKey2Error = mapKey2Error;
		ae.operate = operate;

		return ae;
	}

	/**
	 * 创建批量操作异常
	 * 
	 * @param keys
	 *            键值
	 * @param operate
	 *            操作
	 * @param detects
	 *            各键值对应的错误代码
	 * @return 批量操作错误，没有错误时返回null
	 */
	public static OPException createBatchOperate(Collection<?> keys, int operate, int[] detects)
	{
		// detects is read in the iteration order of keys, so it needs at least keys.size()
		// elements. Zero means success. For example, keys [a, b] with detects {0, 3001} gives the
		// map {b=3001} and one message line.
		int i = 0;
		String msg = "";
		Map<Object, Integer> mapKey2Error = new HashMap<Object, Integer>();
		String strOP = getOperateName(operate);

		for( Object key : keys )
		{
			int error = detects[i++];

			if( error != 0 )
			{
				msg += "\n";
				msg += strOP;
				msg += "\t";
				msg += getErrorDescription(error);
				msg += "\t";
				msg += "at ";
				msg += key;

				mapKey2Error.put(key, error);
			}
		}

		OPException ae = new OPException("Batch operate exception ..." + msg);
		ae.batchKey = keys;
		ae.mapKey2Error = mapKey2Error;
		ae.operate = strOP;

		// Returns null when every detect is zero, so callers must null-check before throwing.
		if( mapKey2Error.size() > 0 )
			return ae;
		else
			return null;
	}

	public static String getOperateName(int operate)
	{
		String result = mapOP2Desc.get(operate);
		if( result == null )
			result = Configurations.UNKNOWN;

		return result;
	}

	public String getLog()
	{
		// Writes one line per key in batchKey order, as "op\tkey\t" followed by either the failure
		// code with its description or "success.".
		if( batchKey != null )
		{
			String errorLog = "";

			for( Object nextKey : this.batchKey )
			{
				errorLog += this.operate;
				errorLog += "\t";
				errorLog += nextKey;
				errorLog += "\t";

				Integer error = this.mapKey2Error.get(nextKey);
				if( error != null )
				{
					errorLog += "fail error code:" + error + "(" + mapErrorCode2Desc.get(error) + ").";
				}
				else
					errorLog += "success.";
				errorLog += "\n";
			}

			return errorLog;
		}

		// Exceptions not built by createBatchOperate return this fixed text instead of a log.
		return "只有批量操作才有错误日志。";
	}
}
