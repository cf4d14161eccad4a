/*
 * Provides a pooled database connection that wraps one socket taken from a pool and forwards
 * point, history, statistics, node and alarm requests to a V3Protocol built over that socket's
 * streams. setSocket must run first. On a socket's first use it probes whether the server speaks
 * unprompted, wraps the streams, logs in when needed, loads the database metadata once per pool
 * and builds the protocol. On reuse it only rewraps the streams. Request methods check their
 * arguments and log a NetIllegalArgumentException, returning null or -1 instead of throwing; then
 * they call opProtocol inside synchronized(lock). Single-item methods wrap their argument in a
 * one-element array and unwrap the first result.
 */
package lanvorio.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanvorio.net.common.DData;
import lanvorio.net.common.OPInputStream;
import lanvorio.net.common.OPLogger;
import lanvorio.net.common.OPOutputStream;
import lanvorio.net.common.OPPrimeKey;
import lanvorio.net.exception.business.NetIllegalArgumentException;
import lanvorio.net.exception.io.UsersException;
import lanvorio.net.pool.SocketIO;
import lanvorio.net.scheme.OPDataBaseMetaData;
import lanvorio.net.security.OPSecurityProtocol;
import lanvorio.net.utils.OPObjectUtils;
import lanvorio.net.utils.UUtils;
import lanvorio.net.utils.ValidateUtils;

/**
 * opProtocol, in and out stay null until setSocket runs, so setSocket has to precede every
 * protocol-backed call and every create method that passes metaData.
 */
class OPPooledConnect
  implements IOPConnect
{

  /**
   * 输出流
   */
  private DataOutputStream out;

  /**
   * 输入流
   */
  private DataInputStream in;

  /**
   * 元数据
   */
  private OPDataBaseMetaData metaData;

  /**
   * 翻译Java层的请求为网络服务可识别的协议
   */
  private IOPProtocol opProtocol;

  /**
   * Assigned at the start of setSocket, before the lock is taken; its logged-in flag decides
   * whether the probe and login handshake run.
   */
  private SocketIO socketIO;

  /**
   * Guards every exchange on in and out so one thread's request and reply are not interleaved with
   * another's on the same socket; Java monitors are reentrant, so methods that nest locked calls
   * do not deadlock.
   */
  private Object lock = new Object ();

  /**
   * Built at the end of setSocket over the same streams, with the pool's user and null as its last
   * argument.
   */
  private OPSecurityProtocol opSecurityProtocol;

  @Override
  public SocketIO getSocketIO ()
  {
    return socketIO;
  }

  /**
   * Both branches rebuild the streams and the protocol, so a connection handed a different socket
   * drops every wrapper of the previous one.
   */
  public void setSocket (OPPooledConnects opConnects, SocketIO socketIO) throws IOException, UsersException
  {
    this.socketIO = socketIO;
    
    synchronized (lock)
    {
      // A socket not yet logged in gets the full handshake; afterwards it is marked so later
      // holders skip it.
      if (!socketIO.isLogined ())
      {
        //设置是否有权限验证
        if (opConnects.hasACL == null)
        {
          opConnects.hasACL = hasACL (socketIO.getChannel ());
        }
        
        //设置流
        setStream (opConnects, socketIO, true);
        
        // setStream closes the socket and throws on a failed login, so reaching this check means
        // login succeeded or was not required.
        if (socketIO.isConnected ())
        {
          // Metadata is loaded once over the first socket and then shared through the pool by
          // every later connection.
          if (opConnects.metaData == null)
          {
            opConnects.metaData = initMetaData ();
          }
          
          metaData = opConnects.metaData;
          opProtocol = new V3Protocol (in, out, metaData);
        }
        // Marking the socket here makes the next setSocket on it take the reuse branch, skipping
        // probe, login and metadata loading.
        socketIO.login (true);
      }
      else
      {
        //设置流
        setStream (opConnects, socketIO, false);
        // Reused sockets were already authenticated, so setStream gets false and no login exchange
        // happens; the pool's metadata from an earlier first-time setup is reused.
        metaData = opConnects.metaData;
        opProtocol = new V3Protocol (in, out, metaData);
      }
      
      //加密或解密的协议
      opSecurityProtocol = new OPSecurityProtocol (in, out, opConnects.user, null);
    }
  }

  /**
   * With access control an extra OPOutputStream/OPInputStream layer sits between the data streams
   * and the buffers; without it the data streams wrap the buffers directly.
   */
  private void setStream (OPPooledConnects opConnects, SocketIO socketIO, boolean isLogin) throws IOException, UsersException
  {
    if (opConnects.hasACL)
    {
      out = new DataOutputStream (new OPOutputStream (new BufferedOutputStream (socketIO.getOutputStream ())));
      in = new DataInputStream (new OPInputStream (new BufferedInputStream (socketIO.getInputStream ())));
      /*
       * 需要登录时，远程验证用户和密码，失败则关闭连接。
       */
      if (isLogin)
      {
        // A nonzero ret from the login exchange counts as failure; both streams and the socket are
        // closed before throwing, so the UsersException propagates out of setSocket before the
        // socket is marked logged in.
        if (OPObjectUtils.login (in, out, opConnects.user, opConnects.password).ret != 0)
        {
          out.close ();
          in.close ();
          socketIO.close ();
          throw new UsersException ("User:" + opConnects.user + " can't connect the host.");
        }
      }
    }
    else
    {
      // No access control: plain buffered data streams and no login exchange.
      out = new DataOutputStream (new BufferedOutputStream (socketIO.getOutputStream ()));
      in = new DataInputStream (new BufferedInputStream (socketIO.getInputStream ()));
    }
  }

  /**
   * 判断数据流中是否可以判断出“连接服务器的用户必须通过验证”的信息，通过该信息，可以判断是否存在用户验证。
   * @param channel 连接通道
   * @return <code>true</code>/<code>false</code>
   * @throws IOException 发生流的通讯异常时抛出。
   */
  private Boolean hasACL (SocketChannel channel) throws IOException
  {
    // A channel must be non-blocking to register with a Selector, otherwise register throws
    // IllegalBlockingModeException.
    channel.configureBlocking (false);
    Selector selector = Selector.open ();
    channel.register (selector, SelectionKey.OP_READ);
    // Waits at most 100 ms; any readable byte means access control. A server that sends nothing
    // within 100 ms yields false. Selecting reads nothing, so the waiting bytes stay for the login
    // exchange.
    boolean isHasACL = selector.select (100) > 0;
    // Closing the selector deregisters the key; configureBlocking(true) would throw
    // IllegalBlockingModeException while the channel is still registered.
    selector.close ();
    channel.configureBlocking (true);
    // Boxed so the pool can keep it in a field where null means not yet probed.
    return new Boolean (isHasACL);
  }

  /**
   * Reads through the current in and out, so it must run after setStream has wrapped them.
   */
  private OPDataBaseMetaData initMetaData () throws IOException
  {
    return V3Protocol.loadDataBaseMetaData (in, out);
  }

  /**
   * Writes made through the raw streams returned here do not take the lock.
   */
  public DataOutputStream getOutStream ()
  {
    return out;
  }

  public DataInputStream getInStream ()
  {
    return in;
  }

  @Override
  public long getServerTime () throws IOException
  {
    // Even a single-value query holds the lock for the whole request and reply.
    synchronized (lock)
    {
      return opProtocol.getServerTime ();
    }
  }

  @Override
  public OPDataBaseMetaData getDataBaseMetaData ()
  {
    return metaData;
  }

  /**
   * A null or empty array is logged and answered with null instead of an exception; the same holds
   * for the id variant below.
   */
  @Override
  public Map<String, OPStaticInfo> getPointStaticInfos (String[] pointNames)
    throws IOException
  {
    if (pointNames == null || pointNames.length == 0)
    {
      OPLogger.error (new NetIllegalArgumentException ("pointNames", "pointNames is null."));
      return null;
    }
    
    synchronized (lock)
    {
      return opProtocol.getPointStaticInfos (pointNames);
    }
  }

  @Override
  public Map<Integer, OPStaticInfo> getPointStaticInfos (int[] pointIDs)
    throws IOException
  {
    if (pointIDs == null || pointIDs.length == 0)
    {
      OPLogger.error (new NetIllegalArgumentException ("pointIDs", "pointIDs is null."));
      return null;
    }
    
    synchronized (lock)
    {
      return opProtocol.getPointStaticInfos (pointIDs);
    }
  }
  
  /**
   * Goes through the array method, which takes the lock; a null or empty map gives null, and a map
   * lacking the id also gives null through get.
   */
  @Override
  public OPStaticInfo getPointStaticInfo (int pointID) throws IOException
  {
    Map<Integer, OPStaticInfo> map = getPointStaticInfos (new int[] { pointID});
    if (map == null || map.size () == 0)
    {
      return null;
    }
    
    return map.get (pointID);
  }

  /**
   * Checks the single name first so the logged error names that argument rather than the
   * one-element array.
   */
  @Override
  public OPStaticInfo getPointStaticInfo (String pointName) throws IOException
  {
    if (UUtils.isEmpty (pointName))
    {
      OPLogger.error (new NetIllegalArgumentException ("pointName", "pointName is null."));
      return null;
    }
    
    Map<String, OPStaticInfo> map = getPointStaticInfos (new String[] {pointName});
    if (map == null || map.size () == 0)
    {
      return null;
    }
    
    return map.get (pointName);
  }

  /**
   * Same validation as modifyPointStaticInfos; the two differ only in which protocol call they
   * make.
   */
  @Override
  public OPStaticInfo[] updatePointStaticInfos (OPStaticInfo[] infos)
    throws IOException
  {
    if (infos == null || infos.length == 0)
    {
      OPLogger.error (new NetIllegalArgumentException ("OPPointStaticInfo", "OPPointStaticInfo is null."));
      return null;
    }

    synchronized (lock)
    {
      return opProtocol.updatePointStaticInfos (infos);
    }
  }

  @Override
  public OPStaticInfo[] modifyPointStaticInfos (OPStaticInfo[] infos)
      throws IOException
  {
    if (infos == null || infos.length == 0)
    {
      OPLogger.error (new NetIllegalArgumentException ("OPPointStaticInfo", "OPPointStaticInfo is null."));
      return null;
    }

    synchronized (lock)
    {
      return opProtocol.modifyPointStaticInfos (infos);
    }
  }

  /**
   * Takes the lock itself and calls the protocol directly, so the null check on info happens here;
   * a null or empty reply gives null, otherwise the first element.
   */
  @Override
  public OPStaticInfo modifyPointStaticInfo (OPStaticInfo info)
    throws IOException
  {
    if (info == null)
    {
      OPLogger.error (new NetIllegalArgumentException ("OPPointStaticInfo", "OPPointStaticInfo is null."));
      return null;
    }
    synchronized (lock)
    {
      OPStaticInfo[] infos = opProtocol.modifyPointStaticInfos (new OPStaticInfo[]
        { info});
      if (infos == null || infos.length == 0)
      {
        return null;
      }
      return infos[0];
    }
  }
  
  /**
   * Same shape as modifyPointStaticInfo, but calls the protocol's update operation.
   */
  @Override
  public OPStaticInfo updatePointStaticInfo (OPStaticInfo info) throws IOException
  {
	    if (info == null)
	    {
	      OPLogger.error (new NetIllegalArgumentException ("OPPointStaticInfo", "OPPointStaticInfo is null."));
	      return null;
	    }
	    synchronized (lock)
	    {
	      OPStaticInfo[] infos = opProtocol.updatePointStaticInfos (new OPStaticInfo[]
	        { info });
	      if (infos == null || infos.length == 0)
	      {
	        return null;
	      }
	      return infos[0];
	    }
  }

  /**
   * Inserting dynamic data is the same operation as updating it; both end in the protocol's
   * updatePointDynamicData.
   */
  @Override
  public int insertPointDynamicData (int pointID, OPDynamicData dynaData) throws IOException
  {
    return updatePointDynamicData (pointID, dynaData);
  }
  
  @Override
  public int insertPointDynamicData (int pointID, OPDynamicData dynaData,
                                     boolean onlyTimeAndValue) throws IOException
  {
    return updatePointDynamicData (pointID, dynaData, onlyTimeAndValue);
  }

  @Override
  public int updatePointDynamicData (int pointID, OPDynamicData dynaData) throws IOException
  {
    return updatePointDynamicData (pointID, dynaData, false);
  }

  /**
   * Null data returns -1 without touching the socket; otherwise the point id becomes an OPPrimeKey
   * and the protocol's int result is returned unchanged.
   */
  @Override
  public int updatePointDynamicData (int pointID, OPDynamicData dynaData,
                                     boolean onlyTimeAndValue) throws IOException
  {
    if (dynaData == null)
    {
      OPLogger.error (new NetIllegalArgumentException ("OPDynamicData", "data is null."));
      return -1;
    }
    synchronized (lock)
    {
      return opProtocol.updatePointDynamicData (new OPPrimeKey (pointID),
                                                      dynaData, 
                                                      onlyTimeAndValue);
    }
  }

  /**
   * Nodes are inserted as static infos: translated to OPStaticInfo, inserted, and the returned
   * infos translated back.
   */
  @Override
  public OPNode[] insertNodes (OPNode[] nodes) throws IOException
  {
    return OPNode.translate (insertPointStaticInfos (OPNode.translate (nodes)));
  }

  /**
   * Returns only the first element of the batch result.
   */
  @Override
  public OPNode insertNode (OPNode node) throws IOException
  {
    OPNode[] nodes = insertNodes (new OPNode[] { node });
    return nodes[0];
  }

  @Override
  public OPStaticInfo[] insertPointStaticInfos (OPStaticInfo[] infos)
    throws IOException
  {
    if (infos == null || infos.length == 0)
    {
      OPLogger.error (new NetIllegalArgumentException ("OPPointStaticInfo", "OPPointStaticInfo is null."));
      return null;
    }
    synchronized (lock)
    {
      return opProtocol.insertPointStaticInfos (infos);
    }
  }

  /**
   * Returns the first element of the batch insert for the one-element array.
   */
  @Override
  public OPStaticInfo insertPointStaticInfo (OPStaticInfo info)
    throws IOException
  {
    OPStaticInfo[] infos = insertPointStaticInfos (new OPStaticInfo[] { info });
    return infos[0];
  }

  /**
   * Purely local: nothing is sent and no lock is taken, but the new object is bound to metaData.
   * The name must be non-empty and pass ValidateUtils.isPointNameLegal.
   */
  @Override
  public OPStaticInfo createStaticInfo (int parentID, String pointName, int dataType)
  {
    if (UUtils.isEmpty (pointName))
    {
      OPLogger.error (new NetIllegalArgumentException ("name", "name is null."));
      return null;
    }
    
    if (!ValidateUtils.isPointNameLegal (pointName))
    {
      OPLogger.error (new NetIllegalArgumentException ("name:" + pointName, "name is legal."));
      return null;
    }
    return new OPStaticInfo (metaData, parentID, pointName, dataType);
  }

  /**
   * Same name rules as createStaticInfo; builds an OPNode bound to the shared metadata.
   */
  @Override
  public OPNode createNode (int parentID, String nodeName)
  {
    if (UUtils.isEmpty (nodeName))
    {
      OPLogger.error (new NetIllegalArgumentException ("name", "name is null."));
      return null;
    }
    
    if (!ValidateUtils.isPointNameLegal (nodeName))
    {
      OPLogger.error (new NetIllegalArgumentException ("name:" + nodeName, "name is legal."));
      return null;
    }
    return new OPNode (metaData, parentID, nodeName);
  }

  /**
   * Only checks that the type name is non-empty before binding to metadata.
   */
  @Override
  public OPDynamicData createDynamicData (String typeName)
  {
    if (UUtils.isEmpty (typeName))
    {
      OPLogger.error (new NetIllegalArgumentException ("type", "type is null."));
      return null;
    }
    return new OPDynamicData (metaData, typeName);
  }

  /**
   * Checks only that name and type are non-empty; the legality check used by the int-typed variant
   * is not applied here.
   */
  @Override
  public OPStaticInfo createStaticInfo (int parentID, String pointName,
                                        String pointType)
  {
    if (UUtils.isEmpty (pointName))
    {
      OPLogger.error (new NetIllegalArgumentException ("name", "name is null."));
      return null;
    }
    if (UUtils.isEmpty (pointType))
    {
      OPLogger.error (new NetIllegalArgumentException ("type", "type is null."));
      return null;
    }
    return new OPStaticInfo (metaData, parentID, pointName, pointType);
  }

  /**
   * Only checks that the record name is non-empty.
   */
  @Override
  public OPHisData createHisData (String recordName)
  {
    if (UUtils.isEmpty (recordName))
    {
      OPLogger.error (new NetIllegalArgumentException ("type", "type is null."));
      return null;
    }
    return new OPHisData (metaData, recordName);
  }

  /**
   * Names become OPPrimeKeys and the protocol returns one int per key.
   */
  @Override
  public int[] deletePointStaticInfos (String[] pointNames) throws IOException
  {
    if (pointNames == null || pointNames.length == 0)
    {
      OPLogger.error (new NetIllegalArgumentException ("pointNames", "pointNames is null."));
      return null;
    }
    synchronized (lock)
    {
      return opProtocol.deletePointStaticInfos (OPPrimeKey.createOPPrimeKeys (pointNames));
    }
  }

  /**
   * An empty name returns -1; otherwise the first element of the one-key result.
   */
  @Override
  public int deletePointStaticInfo (String pointName) throws IOException
  {
    if (UUtils.isEmpty (pointName))
    {
      OPLogger.error (new NetIllegalArgumentException ("pointNames", "pointNames is null."));
      return -1;
    }
    synchronized (lock)
    {
      return opProtocol.deletePointStaticInfos (new OPPrimeKey[]
        { new OPPrimeKey (pointName) })[0];
    }
  }

  @Override
  public OPDynamicData getPointDynamicData (String pointName)
    throws IOException
  {
    if (UUtils.isEmpty (pointName))
    {
      OPLogger.error (new NetIllegalArgumentException ("pointName", "pointName is null."));
      return null;
    }
    synchronized (lock)
    {
      // Nested entry into the same lock is allowed because monitors are reentrant; the one-element
      // array can never trip the empty check.
      Map<String, OPDynamicData> map = getPointDynamicDatas (new String[]
        { pointName });
      return map.get (pointName);
    }
  }

  @Override
  public Map<String, OPDynamicData> getPointDynamicDatas (String[] pointNames)
    throws IOException
  {
    if (pointNames == null || pointNames.length == 0)
    {
      OPLogger.error (new NetIllegalArgumentException ("pointNames", "pointNames is null"));
      return null;
    }
    synchronized (lock)
    {
      return opProtocol.getPointDynamicDatas (OPPrimeKey.createOPPrimeKeys (pointNames));
    }
  }

  /**
   * Same keys as getPointDynamicDatas, but the protocol returns an array instead of a map.
   */
  @Override
  public OPDynamicData[] getPointDynamicDatas2 (String[] pointNames)
    throws IOException
  {
    if (pointNames == null || pointNames.length == 0)
    {
      OPLogger.error (new NetIllegalArgumentException ("pointNames", "pointNames is null"));
      return null;
    }
    synchronized (lock)
    {
      return opProtocol.getPointDynamicDatas2 (OPPrimeKey.createOPPrimeKeys (pointNames));
    }
  }
  
  /**
   * Timed-out entries get the server's current time and a null value with their quality kept;
   * others keep their own time and AV. Null entries stay null. With three names where the second
   * timed out, ddata[1] holds the server time and a null value.
   */
  @Override
  public DData[] getDDatas (String[] pointNames) throws IOException
  {
    OPDynamicData[] data = getPointDynamicDatas2 (pointNames);
    if (data == null)
      return null;
    DData[] ddata = new DData[data.length];
    // Fetched once per call, after the data read and under a separate lock acquisition, so every
    // timed-out entry shares the same timestamp.
    long time = getServerTime ();
    for (int i = 0; i < data.length; i++)
    {
      OPDynamicData dd = data[i];
      if (dd == null)
      {
        continue;
      }
      else if (dd.isTimeOut ())
      {
        ddata[i] = new DData (new Date (time), null, dd.getQuality ());
      }
      else
      {
        ddata[i] = new DData (new Date (dd.getTime ()), new Double (dd.getAV ()), dd.getQuality ());
      }
    }
    return ddata;
  }
  
  /**
   * Uses the same protocol call as getPointDynamicDatas2, with keys built from ids instead of
   * names.
   */
  @Override
  public OPDynamicData[] getPointDynamicDatasByIds (int[] pointIDs)
    throws IOException
  {
    if (pointIDs == null || pointIDs.length == 0)
    {
      OPLogger.error (new NetIllegalArgumentException ("pointIDs", "pointIDs is null"));
      return null;
    }
    synchronized (lock)
    {
      return opProtocol.getPointDynamicDatas2 (OPPrimeKey.createOPPrimeKeys (pointIDs));
    }
  }

  /**
   * Accepts interval >= 1, from not after to (equal is allowed) and hisTypes up to
   * HISTORY_DATA_PLOT; any failure is logged and returns null.
   */
  @Override
  public Map<String, OPHisData[]> getPointHistorys (String[] pointNames,
                                                    Date from, Date to,
                                                    int hisTypes, int interval)
    throws IOException
  {
    if (pointNames == null || pointNames.length == 0)
    {
      OPLogger.error (new NetIllegalArgumentException ("pointNames", "pointNames is null"));
      return null;
    }
    if (interval < 1)
    {
      OPLogger.error (new NetIllegalArgumentException ("interval", "interval must >= 1"));
      return null;
    }
    if (from == null || to == null || from.after (to))
    {
      OPLogger.error (new NetIllegalArgumentException ("from:" + from + ",to:" + to, "from "
          + from + "and to " + to + " is wrong."));
      return null;
    }
    if (hisTypes > OPNetConst.HISTORY_DATA_PLOT)
    {
      OPLogger.error (new NetIllegalArgumentException ("hisTypes", "hisTypes value must <= 2"));
      return null;
    }
    synchronized (lock)
    {
      return opProtocol.getPointHistorys (OPPrimeKey.createOPPrimeKeys (pointNames), 
                                                from,
                                                to, 
                                                hisTypes, 
                                                interval);
    }
  }
  
  /**
   * Same checks as getPointHistorys, but the protocol result nests one map per point.
   */
  @Override
  public Map<String, Map<Long, OPHisData>> getPointHistorys2 (String[] pointNames,
                                                            Date from, Date to,
                                                            int hisTypes, int interval)
      throws IOException
  {
    if (pointNames == null || pointNames.length == 0)
    {
      OPLogger.error (new NetIllegalArgumentException ("pointNames", "pointNames is null"));
      return null;
    }
    if (interval < 1)
    {
      OPLogger.error (new NetIllegalArgumentException ("interval", "interval must >= 1"));
      return null;
    }
    if (from == null || to == null || from.after (to))
    {
      OPLogger.error (new NetIllegalArgumentException ("from:" + from + ",to:" + to, "from "
          + from + "and to " + to + " is wrong."));
      return null;
    }
    if (hisTypes > OPNetConst.HISTORY_DATA_PLOT)
    {
      OPLogger.error (new NetIllegalArgumentException ("hisTypes", "hisTypes value must <= 2"));
      return null;
    }
    synchronized (lock)
    {
      return opProtocol.getPointHistorys2 (OPPrimeKey.createOPPrimeKeys (pointNames), 
                                                from, 
                                                to, 
                                                hisTypes, 
                                                interval);
    }
  }


  /**
   * Per-point ranges: only checks that both arrays are non-null, not their lengths or ordering.
   */
  @Override
  public Map<String, OPHisData[]> getPointHistorys (String[] pointNames,
                                                    Date[] from, Date[] to,
                                                    int hisTypes, int interval)
    throws IOException
  {
    if (pointNames == null || pointNames.length == 0)
    {
      OPLogger.error (new NetIllegalArgumentException ("pointNames", "pointNames is null"));
      return null;
    }
    if (interval < 1)
    {
      OPLogger.error (new NetIllegalArgumentException ("interval", "interval must >= 1"));
      return null;
    }
    if (from == null || to == null)
    {
      OPLogger.error (new NetIllegalArgumentException ("from:" + from + ",to:" + to, "from "
          + from + "and to " + to + " is wrong."));
      return null;
    }
    if (hisTypes > OPNetConst.HISTORY_DATA_PLOT)
    {
      OPLogger.error (new NetIllegalArgumentException ("hisTypes", "hisTypes value must <= 2"));
      return null;
    }
    synchronized (lock)
    {
      return opProtocol.getPointHistorys (OPPrimeKey.createOPPrimeKeys (pointNames), 
                                                from, 
                                                to, 
                                                hisTypes, 
                                                interval);
    }
  }

  @Override
  public Map<String, OPHisData[]> getPointHistorys (String[] pointNames,
                                                    Date from, Date to,
                                                    int hisTypes)
    throws IOException
  {
    // The interval is derived from the range by UUtils.getInterval before the full validation
    // runs.
    return getPointHistorys (pointNames, from, to, hisTypes, UUtils.getInterval (from, to));
  }

  @Override
  public Map<String, OPHisData> getPointHistorys (String[] pointNames,
                                                  Date time)
    throws IOException
  {
    // Truncates time to whole seconds and asks for span data one second either side at interval 1.
    // For 12:00:05.750 the window is 12:00:04 to 12:00:06.
    Map<String, OPHisData[]> map = getPointHistorys (pointNames, 
                                                     new Date (1000 * (time.getTime () / 1000 - 1)), 
                                                     new Date (1000 * (time.getTime () / 1000 + 1)),
                                                     OPNetConst.HISTORY_DATA_SPAN, 1);
    
    Map<String, OPHisData> retMap = new HashMap<String, OPHisData> ();
    if (map != null && !map.isEmpty ())
    {
      for (String key : pointNames)
      {
        OPHisData[] data = map.get (key);
        // Keeps a point only when exactly three rows come back, taking the middle one as the value
        // at the requested second; other points are left out of the result.
        if (data != null && data.length == 3)
        {
          retMap.put (key, data[1]);
        }
      }
    }
    // Never null: a failed or empty query yields an empty map.
    return retMap;
  }

  @Override
  public OPHisData[] getPointHistory (String pointName, Date from,
                                      Date to, int hisTypes,
                                      int interval) throws IOException
  {
    Map<String, OPHisData[]> map = getPointHistorys (new String[]
      { pointName }, from, to, hisTypes, interval);
    // A null or empty map gives null; otherwise the entry for the name, which may itself be null.
    if (map == null || map.isEmpty ())
    {
      return null;
    }
    return map.get (pointName);
  }

  @Override
  public OPHisData[] getPointHistory (String pointName, Date from,
                                      Date to, int hisTypes)
    throws IOException
  {
    // Same as the previous method, with the interval derived by UUtils.getInterval.
    Map<String, OPHisData[]> map = getPointHistorys (new String[]
      { pointName }, from, to, hisTypes, UUtils.getInterval (from, to));
    if (map == null || map.isEmpty ())
    {
      return null;
    }
    return map.get (pointName);
  }

  @Override
  public OPHisData getPointHistoryValue (String pointName, Date time)
    throws IOException
  {
    // Same one-second-either-side window as the multi-point snapshot; anything other than exactly
    // three rows gives null.
    OPHisData[] data = getPointHistory (pointName, 
                                        new Date (1000 * (time.getTime () / 1000 - 1)), 
                                        new Date (1000 * (time.getTime () / 1000 + 1)),
                                        OPNetConst.HISTORY_DATA_SPAN, 1);
    if (data == null || data.length != 3)
    {
      return null;
    }
    return data[1];
  }

  @Override
  public Map<String, OPStatData[]> getPointStats (String[] pointNames,
                                                  Date from, Date to,
                                                  int statType, int interval)
    throws IOException
  {
    if (pointNames == null || pointNames.length == 0)
    {
      OPLogger.error (new NetIllegalArgumentException ("pointNames", "pointNames is null."));
      return null;
    }
    // Stricter than the history queries: interval must exceed 1, so 1 is rejected here though
    // accepted there.
    if (interval <= 1)
    {
      OPLogger.error (new NetIllegalArgumentException ("interval", "Interval can't <= 1"));
      return null;
    }
    if (from == null || to == null || from.after (to))
    {
      OPLogger.error (new NetIllegalArgumentException ("from:" + from + ",to:" + to, "from "
          + from + "and to " + to + " is wrong."));
      return null;
    }
    // Statistic types must be above HISTORY_DATA_PLOT, while history types must be at or below it,
    // so the two ranges never overlap.
    if (statType <= OPNetConst.HISTORY_DATA_PLOT)
    {
      OPLogger.error (new NetIllegalArgumentException ("hisTypes", "hisTypes value must > 2"));
      return null;
    }
    synchronized (lock)
    {
      return opProtocol.getPointStats (OPPrimeKey.createOPPrimeKeys (pointNames),
                                             from, 
                                             to, 
                                             statType, 
                                             interval);
    }
  }

  @Override
  public Map<String, OPStatData[]> getPointStats (String[] pointNames,
                                                  Date from, Date to,
                                                  int statType)
    throws IOException
  {
    // If UUtils.getInterval yields 1 or less, the full method rejects the call and returns null.
    return getPointStats (pointNames, from, to, statType, UUtils.getInterval (from, to));
  }

  @Override
  public OPStatData[] getPointStat (String pointName, Date from,
                                    Date to, int statType, int interval)
    throws IOException
  {
    // A null or empty map gives null; otherwise the entry for the single name.
    Map<String, OPStatData[]> map = getPointStats (new String[]
      { pointName }, from, to, statType, interval);

    if (map == null || map.isEmpty ())
    {
      return null;
    }
    return map.get (pointName);
  }

  @Override
  public OPStatData[] getPointStat (String pointName, Date from,
                                    Date to, int statType)
    throws IOException
  {
    Map<String, OPStatData[]> map = getPointStats (new String[]
      { pointName }, from, to, statType, UUtils.getInterval (from, to));

    if (map == null || map.isEmpty ())
    {
      return null;
    }
    return map.get (pointName);
  }

  @Override
  public int[] insertPointHistorys (Map<String, OPHisData[]> map)
    throws IOException
  {
    // Unlike updatePointHistorys, the map is passed to the protocol without a null or empty check.
    synchronized (lock)
    {
      return opProtocol.insertPointHistorys (map);
    }
  }

  @Override
  public int[] updatePointHistorys (Map<String, OPHisData[]> map)
    throws IOException
  {
    // A null or empty map is logged and answered with null.
    if (map == null || map.size () == 0)
    {
      OPLogger.error (new NetIllegalArgumentException ("map", "map can't be null."));
      return null;
    }
    synchronized (lock)
    {
      return opProtocol.updatePointHistorys (map);
    }
  }

  @Override
  public int updatePointHistory (String pointName, OPHisData[] datas)
    throws IOException
  {
    // Builds a one-entry map and returns the first per-point result.
    synchronized (lock)
    {
      Map<String, OPHisData[]> map = new HashMap<String, OPHisData[]> ();
      map.put (pointName, datas);
      int[] ret = opProtocol.updatePointHistorys (map);
      return ret[0];
    }
  }
  
  @Override
  public int[] deletePointHistorys (OPHisDeleteDelegate[] pointHisDeleteDelegates) throws IOException
  {
    synchronized (lock)
    {
      return opProtocol.deletePointHistorys (pointHisDeleteDelegates);
    }
  }
  
  @Override
  public int deletePointHistorys (OPHisDeleteDelegate pointHisDeleteDelegate) throws IOException
  {
    // Wraps the delegate in a one-element array and returns the first result.
    return deletePointHistorys (new OPHisDeleteDelegate[] { pointHisDeleteDelegate})[0];
  }

  @Override
  public OPDB[] getDBs () throws IOException
  {
    synchronized (lock)
    {
      return opProtocol.getDBs ();
    }
  }
  
  /**
   * The database name becomes an OPPrimeKey, as the node name does in the two lookups below.
   */
  @Override
  public OPNode[] getAllNodesByDBName (String dbName) throws IOException
  {
    synchronized (lock)
    {
      return opProtocol.getAllNodesByDBName (new OPPrimeKey (dbName));
    }
  }
  
  @Override
  public OPNode getNodeByNodeName (String nodeName) throws IOException
  {
    synchronized (lock)
    {
      return opProtocol.getNodeByNodeName (new OPPrimeKey (nodeName));
    }
  }
  
  @Override
  public OPStaticInfo[] getAllPointStaticInfosByNodeName (String nodeName) throws IOException
  {
    synchronized (lock)
    {
      return opProtocol.getAllPointStaticInfosByNodeName (new OPPrimeKey (nodeName));
    }
  }
  
  @Override
  public Map<Long, String> getPointNamesMap (String nodeName) throws IOException
  {
    synchronized (lock)
    {
      return opProtocol.getPointNamesMap (new OPPrimeKey (nodeName));
    }
  }
  
  @Override
  public List<OPStaticInfo> getAllPointStaticInfosByDBName (String dbName) throws IOException
  {
    // Holds the lock across the node listing and every per-node query, so no other request runs on
    // this socket in between. Each node's static infos are fetched under the qualified name dbName
    // + "." + its PN value; for database W3 and node AX that is "W3.AX".
    synchronized (lock)
    {
      List<OPStaticInfo> list = new ArrayList<OPStaticInfo> ();
      OPNode[] nodes = getAllNodesByDBName (dbName);
      
      for (int i = 0; nodes != null && i < nodes.length; i++)
      {
        list.addAll (Arrays.asList (getAllPointStaticInfosByNodeName (dbName + "." + nodes[i].getValue ("PN"))));
      }
      return list;
    }
  }
  
  @Override
  public List<AlarmData> requestAlrmRecord (Date from, Date to, boolean readAll) throws IOException
  {
    List<AlarmData> list;
    
    synchronized (lock)
    {
      // Delegates with point id 0 under the lock; the nested call takes the same lock again.
      list = requestAlrmRecord (0, from, to, readAll);
    }
    
    return list;
  }
  
  @Override
  public List<AlarmData> requestAlrmRecord (int pointId, Date from, Date to, boolean readAll)
      throws IOException
  {
    List<AlarmData> list;
    synchronized (lock)
    {
      // The point id becomes an OPPrimeKey; the name variant below does the same with the point
      // name.
      list = opProtocol.requestAlrmRecord (new OPPrimeKey (pointId), from, to, readAll);
    }
    return list;
  }
  
  @Override
  public List<AlarmData> requestAlrmRecord (String pointName, Date from, Date to, boolean readAll)
      throws IOException
  {
    List<AlarmData> list;
    synchronized (lock)
    {
      list = opProtocol.requestAlrmRecord (new OPPrimeKey (pointName), from, to, readAll);
    }
    return list;
  }

  @Override
  public OPSecurityProtocol getOPSecurityProtocol ()
  {
    // Set by setSocket; null until then.
    return opSecurityProtocol;
  }
}
