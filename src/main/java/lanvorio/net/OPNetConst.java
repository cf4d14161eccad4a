/*
 * Shared constants for the network client: value-type template ids, command codes, URL selectors,
 * request flags, and history and statistics modes. It also holds a few mutable static settings for
 * configuration paths and logging.
 */
package lanvorio.net;

import java.text.SimpleDateFormat;

public class OPNetConst
{
	public static final SimpleDateFormat DATAFORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
	
	public final static String ERROR_CODE_XML_URL = "/lanvorio/net/resource/errorcode.xml";
	
	/**
	 * These fields are not final, so they can be reassigned at runtime; the final constants below
	 * cannot.
	 */
	public static String NET_CONFIG_XML_URL = "config/net.xml";
	
	public static String NET_CONFIG_SOURCE = "";
	
	public static boolean PRINT_LOG = false;
	
	public static boolean PRINT_POOL_LOG = true;
	
	/**
	 * Each value type pairs a small ordinal with a template id exactly 32 higher: AX 0/32, DX
	 * 1/33, I2 2/34, I4 3/35, R8 4/36. HistoryTranslate interpolates only the AX and R8 ids and
	 * carries the previous value for the others.
	 */
	public final static byte RT_AX_TYPE = 0;
	public final static byte RT_AX_TYPE_ID = 32;
	public final static byte RT_DX_TYPE = 1;
	public final static byte RT_DX_TYPE_ID = 33;
	public final static byte RT_I2_TYPE = 2;
	public final static byte RT_I2_TYPE_ID = 34;
	public final static byte RT_I4_TYPE = 3;
	public final static byte RT_I4_TYPE_ID = 35;
	public final static byte RT_R8_TYPE = 4;
	public final static byte RT_R8_TYPE_ID = 36;
	
	public final static byte SYSTEM_TYPE_ID = 17;
	
	public final static int CONNECT_START = 0x10203040;
	public final static int CONNECT_END = 0x10203040;
	
	public final static int REQUEST_CMD_SELECT = 110;
	public final static int REQUEST_CMD_UPDATE = 120;
	public final static int REQUEST_CMD_INSERT = 130;
	public final static int REQUEST_CMD_DELETE = 140;
	public final static int REQUEST_CMD_MODIFY = 150;
	
	/**
	 * Each selector is a small number shifted into the top byte, so URL_POINT_HISTORY is 2<<24 =
	 * 0x02000000. The numbers run 0–22, then 32–46 with 42 unused.
	 */
	public final static int URL_POINT_DYNAMIC = 0<<24;
	public final static int URL_POINT_INFO = 1<<24;
	public final static int URL_POINT_HISTORY = 2<<24;
	public final static int URL_GROUP_DYNAMIC = 3<<24;
	public final static int URL_GROUP_PNTINFO = 4<<24;
	public final static int URL_GROUP_HISTORY = 5<<24;
	public final static int URL_GROUP_INFO = 6<<24;
	public final static int URL_NODE_INFO = 7<<24;
	public final static int URL_NODE_CHILD = 8<<24;
	public final static int URL_UNIT_INFO = 9<<24;
	public final static int URL_UNIT_CHILD = 10<<24;
	public final static int URL_ROOT_INFO = 11<<24;
	public final static int URL_ROOT_CHILD = 12<<24;
	public final static int URL_HISTORY_FILE = 13<<24;
	public final static int URL_DIR_SERVICE = 14<<24;
	public final static int URL_FILE_SERVICE = 15<<24;
	public final static int URL_USER_INFO = 16<<24;
	public final static int URL_SECURITY_INFO = 17<<24;
	public final static int URL_LICENSE_INFO = 18<<24;
	public final static int URL_SYSTEM_INFO = 19<<24;
	public final static int URL_CLIENT_INFO = 20<<24;
	public final static int URL_POINT_ID = 21<<24;
	public final static int URL_POINT_HISTORY2 = 22<<24;
	public final static int URL_DB_CONFIG = 32<<24;
	
	public final static int URL_OBJECT_ID = 33<<24;
	public final static int URL_OBJECT_STATIC_INFO = 34<<24;
	public final static int URL_OBJECT_DYNAMIC = 35<<24;
	public final static int URL_CHILD_ID = 36<<24;
	public final static int URL_CHILDPOINT_STATIC_INFO = 37<<24;
	public final static int URL_CHILDPOINT_DYNAMIC = 38<<24;
	public final static int URL_CHILDPOINT_STATIC_INFO_S = 39<<24;
	public final static int URL_OBJECT_FIELD = 40<<24;
	public final static int URL_OBJECT_HISTORY = 41<<24;
	public final static int URL_CHILD_ALARM = 43<<24;
	
	public final static int URL_OPR_ACL_USER = 44<<24;
	public final static int URL_OPR_ACL_GROUP = 45<<24;
	public final static int URL_OPR_ACL_ACCESS = 46<<24;
	
	/**
	 * REQUEST_FLAG_NAME_WITH_TIME is 16, bit 4, and so differs from both the 0 and 1 flags.
	 */
	public final static int REQUEST_FLAG_ID = 0;
	public final static int REQUEST_FLAG_NAME = 1;
	public final static int REQUEST_FLAG_NAME_WITH_TIME = 16;
	
	public final static int RESPONSE_FLAG_ERROR = -1;
	
	/**
	 * IOPProtocol documents mode 0 as a point-in-time read and mode 1 as a time-range read. The
	 * statistics types start at 8 and skip 14.
	 */
	public final static int HISTORY_DATA_SAMPLE = 0;
	public final static int HISTORY_DATA_SPAN = 1;
	public final static int HISTORY_DATA_PLOT = 2;
	public final static int STAT_DATA_FLOW = 8;
	public final static int STAT_DATA_MAX = 9;
	public final static int STAT_DATA_MIN = 10;
	public final static int STAT_DATA_AVG = 11;
	public final static int STAT_DATA_CAVG = 12;
	public final static int STAT_DATA_VARIANCE = 13;
	public final static int STAT_DATA_SUMSTAT = 15;
}
