/*
 * Opens one TCP connection to a server and runs point, value, history, statistics and alarm
 * requests over it by delegating to a V3Protocol built on the same streams. Setup runs in a fixed
 * order: connect, briefly probe whether the server sends data first (which decides whether to log
 * in and wrap the streams), load database metadata, then build the protocol objects. A static
 * per-endpoint cache remembers the probe result so later connections to the same host and port
 * skip the probe. Every exchange with the server runs inside the instance lock, because all
 * requests share a single socket. Most public methods check their arguments first; bad input is
 * logged and yields null or -1 without any server call.
 */
package lanvorio.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lanvorio.net.common.DData;
import lanvorio.net.common.LoginResutl;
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

public class OPConnect implements IOPConnect {
    private static final Map<String, OPDataBaseMetaData> urlMetaDataMap = new HashMap<String, OPDataBaseMetaData>();
    /**
     * Shared by all instances and keyed by the key field. It holds whether the endpoint needed a
     * login, so only the first connection to an endpoint pays the probe delay. It is a concurrent
     * map because constructors on different threads may write to it.
     */
    private static final Map<String, Boolean> urlACLMap = new ConcurrentHashMap<String, Boolean>();
    private String host, user, password;
    private int port, timeout;
    /**
     * Set by initACL. When true, connect wraps the streams in OPOutputStream/OPInputStream and
     * performs a login before anything else is sent.
     */
    private boolean hasACL = false;

    private String key;
    private Socket socket;
    private DataOutputStream out;
    private DataInputStream in;
    private OPDataBaseMetaData metaData;
    /**
     * Serializes request/response exchanges on the shared socket, so two threads never interleave
     * bytes of different requests.
     */
    private Object lock = new Object();
    /**
     * Starts true and is cleared only once the constructor finishes setup. Around server calls it
     * is true while a request is in progress.
     */
    protected boolean isBusy = true;
    private IOPProtocol opProtocol;
    private OPSecurityProtocol opSecurityProtocol;
    /**
     * Filled from the login reply when the endpoint needs a login. Otherwise it is still null when
     * the constructor passes it to OPSecurityProtocol, because setClientAddress cannot run before
     * construction completes.
     */
    private String hostAddress;

    /**
     * The default timeout of 60000 ms becomes the socket read timeout in connect.
     */
    public OPConnect(String host, int port, String user, String password) throws IOException, UsersException {
        this(host, port, 60000, user, password);
    }

    public void setClientAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public String getClientAddress() {
        return hostAddress;
    }

    /**
     * Builds and initializes the connection under the lock, so no other call on this object can
     * exchange data with the server while setup is running.
     */
    public OPConnect(String host, int port, int timeout, String user, String password) throws IOException, UsersException {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
        this.user = user;
        this.password = password;
        this.key = host + port;

        synchronized (lock) {
            isBusy = true;
            connect();
            // A rejected login makes connect close the socket without throwing. In that case
            // metaData, opProtocol and opSecurityProtocol stay null, and the ACL result is not
            // cached.
            if (!socket.isClosed()) {
                // Metadata is read first, because V3Protocol takes it as a constructor argument.
                metaData = initMetaData();
                // The probe result is cached only after a connection has survived login, so the
                // next connection to this endpoint uses this value instead of probing.
                urlACLMap.put(this.key, hasACL);
                opProtocol = new V3Protocol(in, out, metaData);
                opSecurityProtocol = new OPSecurityProtocol(in, out, user, hostAddress);
            }
            isBusy = false;
        }
    }

    public IOPProtocol getOpProtocol() {
        return opProtocol;
    }

    /**
     * Reads the metadata over the already connected streams. It must run after connect, and after
     * login when one is needed, but before any protocol object is built.
     */
    private OPDataBaseMetaData initMetaData() throws IOException {
        return V3Protocol.loadDataBaseMetaData(in, out);
    }

    /**
     * Opens a blocking channel, decides on ACL, then builds streams over the channel's socket.
     * initACL has to come before socket and stream setup because it changes the channel's blocking
     * mode, and the socket's streams need blocking mode.
     */
    private void connect() throws IOException, UsersException {
        SocketChannel sc = null;
        try {
            sc = SocketChannel.open(new InetSocketAddress(host, port));
            initACL(sc);
            socket = sc.socket();
            // The timeout is in milliseconds and applies to blocking reads on this socket.
            socket.setSoTimeout(timeout);
            // Linger on with zero seconds makes close reset the connection at once and discard
            // unsent data, instead of lingering.
            socket.setSoLinger(true, 0);

            // With ACL, the wrapping streams sit between the buffers and the caller, and the login
            // exchange runs before anything else is sent.
            if (hasACL) {
                out = new DataOutputStream(new OPOutputStream(new BufferedOutputStream(socket.getOutputStream())));
                in = new DataInputStream(new OPInputStream(new BufferedInputStream(socket.getInputStream())));

                // The probe does not consume the server's first bytes; they stay in the receive
                // buffer, so the login reads them here.
                LoginResutl login = OPObjectUtils.login(in, out, user, password);
                // The server-reported client address is kept for OPSecurityProtocol.
                hostAddress = login.clientAddress;
                int ret = login.ret;
                // Any nonzero result is treated as rejection. Everything is closed but nothing is
                // thrown, and the constructor detects this through socket.isClosed().
                if (ret != 0) {// "user or password error."
                    out.close();
                    in.close();
                    socket.close();
                    sc.close();
                }
            } else {
                // Without ACL, the streams are only buffered, with no wrapping and no login.
                out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            }
        } catch (IOException e) {
            // On I/O failure, whatever was opened is closed and the original exception is
            // rethrown. A failure while closing is only printed, so it does not hide the original
            // cause.
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
                if (socket != null)
                    socket.close();
                if (sc != null)
                    sc.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            throw e;
        }
    }

    public String getUser() {
        return user;
    }

    /**
     * Taking the lock makes close wait for any request in progress. Closing the socket also closes
     * its streams. The cached ACL flag for the endpoint is kept.
     */
    public void close() throws IOException {
        synchronized (lock) {
            isBusy = true;
            socket.close();
            isBusy = false;
        }
    }

    /**
     * Uses the cached flag when the endpoint was seen before. Otherwise it waits up to 100 ms for
     * the channel to become readable. If any data arrives in that window, the server is taken to
     * speak first, which is treated as requiring login.
     */
    private void initACL(SocketChannel sc) throws IOException {
        Boolean val = urlACLMap.get(this.key);
        if (val == null) {
            // a server with ACL sends data right after connect; probe for it briefly
            sc.configureBlocking(false);
            Selector selector = Selector.open();
            sc.register(selector, SelectionKey.OP_READ);
            // select returns the number of ready keys. Here that is 1 if data arrived within 100
            // ms and 0 otherwise, so hasACL is true only when the server sent something.
            hasACL = selector.select(100) > 0;
            // Closing the selector deregisters the channel. That must happen before
            // configureBlocking(true), because a channel still registered with a selector cannot
            // be switched back to blocking mode.
            selector.close();
            sc.configureBlocking(true);
        } else {
            hasACL = val.booleanValue();
        }
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getTimeout() {
        return timeout;
    }

    public DataOutputStream getOutStream() {
        return out;
    }

    public DataInputStream getInStream() {
        return in;
    }

    /**
     * The flag is read without taking the lock, so it reports the state at the moment of the call.
     */
    public boolean isBusy() {
        return isBusy;
    }

    /**
     * Asks the server for its time over the shared socket, holding the lock for the whole
     * exchange.
     */
    public long getServerTime() throws IOException {
        synchronized (lock) {
            isBusy = true;
            long serverTime = opProtocol.getServerTime();
            isBusy = false;
            return serverTime;
        }
    }

    public OPDataBaseMetaData getDataBaseMetaData() {
        return metaData;
    }

    /**
     * A null or empty array is logged and returns null without contacting the server. The map the
     * server returns is keyed by point name.
     */
    public Map<String, OPStaticInfo> getPointStaticInfos(String[] pointNames) throws IOException {
        if (pointNames == null || pointNames.length == 0) {
            OPLogger.error(new NetIllegalArgumentException("pointNames", "pointNames is null."));
            return null;
        }

        synchronized (lock) {
            isBusy = true;
            Map<String, OPStaticInfo> result = opProtocol.getPointStaticInfos(pointNames);
            isBusy = false;
            return result;
        }
    }

    /**
     * Same as the name-based lookup, but the result is keyed by point ID.
     */
    public Map<Integer, OPStaticInfo> getPointStaticInfos(int[] pointIDs) throws IOException {
        if (pointIDs == null || pointIDs.length == 0) {
            OPLogger.error(new NetIllegalArgumentException("pointIDs", "pointIDs is null."));
            return null;
        }

        synchronized (lock) {
            isBusy = true;
            Map<Integer, OPStaticInfo> result = opProtocol.getPointStaticInfos(pointIDs);
            isBusy = false;
            return result;
        }
    }

    /**
     * Wraps the ID in a one-element array. The int is boxed to Integer for the map lookup. An
     * empty or null result gives null.
     */
    public OPStaticInfo getPointStaticInfo(int pointID) throws IOException {
        Map<Integer, OPStaticInfo> result = getPointStaticInfos(new int[]{pointID});
        if (result == null || result.size() == 0) {
            return null;
        }
        return result.get(pointID);
    }

    /**
     * Checks for an empty name here, before building the array, so the error message names the
     * single parameter.
     */
    public OPStaticInfo getPointStaticInfo(String pointName) throws IOException {
        if (UUtils.isEmpty(pointName)) {
            OPLogger.error(new NetIllegalArgumentException("pointName", "pointName is null."));
            return null;
        }

        Map<String, OPStaticInfo> result = getPointStaticInfos(new String[]{pointName});
        if (result == null || result.size() == 0) {
            return null;
        }
        return result.get(pointName);
    }

    /**
     * Sends the whole array in one protocol call. A null or empty array returns null without a
     * server call.
     */
    public OPStaticInfo[] updatePointStaticInfos(OPStaticInfo[] sis) throws IOException {
        if (sis == null || sis.length == 0) {
            OPLogger.error(new NetIllegalArgumentException("OPPointStaticInfo", "OPPointStaticInfo is null."));
            return null;
        }

        synchronized (lock) {
            isBusy = true;
            OPStaticInfo[] result = opProtocol.updatePointStaticInfos(sis);
            isBusy = false;
            return result;
        }
    }

    /**
     * Forwards to the protocol's modify operation, with the same argument rules as
     * updatePointStaticInfos.
     */
    public OPStaticInfo[] modifyPointStaticInfos(OPStaticInfo[] sis) throws IOException {
        if (sis == null || sis.length == 0) {
            OPLogger.error(new NetIllegalArgumentException("OPPointStaticInfo", "OPPointStaticInfo is null."));
            return null;
        }

        synchronized (lock) {
            isBusy = true;
            OPStaticInfo[] result = opProtocol.modifyPointStaticInfos(sis);
            isBusy = false;
            return result;
        }
    }

    /**
     * Single-item form of modifyPointStaticInfos. It returns the first result element, or null
     * when the server returns nothing.
     */
    public OPStaticInfo modifyPointStaticInfo(OPStaticInfo si) throws IOException {
        if (si == null) {
            OPLogger.error(new NetIllegalArgumentException("OPPointStaticInfo", "OPPointStaticInfo is null."));
            return null;
        }

        synchronized (lock) {
            isBusy = true;
            OPStaticInfo[] result = opProtocol.modifyPointStaticInfos(new OPStaticInfo[]{si});
            isBusy = false;
            if (result == null || result.length == 0)
                return null;
            return result[0];
        }
    }

    /**
     * Single-item form of updatePointStaticInfos. It returns the first result element, or null
     * when the server returns nothing.
     */
    public OPStaticInfo updatePointStaticInfo(OPStaticInfo si) throws IOException {
        if (si == null) {
            OPLogger.error(new NetIllegalArgumentException("OPPointStaticInfo", "OPPointStaticInfo is null."));
            return null;
        }

        synchronized (lock) {
            isBusy = true;
            OPStaticInfo[] result = opProtocol.updatePointStaticInfos(new OPStaticInfo[]{si});
            isBusy = false;
            if (result == null || result.length == 0)
                return null;
            return result[0];
        }
    }

    /**
     * Insert and update of dynamic data use the same protocol call, so these overloads only
     * forward.
     */
    public int insertPointDynamicData(int pointID, OPDynamicData dd) throws IOException {
        return updatePointDynamicData(pointID, dd);
    }

    public int insertPointDynamicData(int pointID, OPDynamicData dd, boolean isClearOtherValues) throws IOException {
        return updatePointDynamicData(pointID, dd, isClearOtherValues);
    }

    /**
     * Forwards with isClearOtherValues false.
     */
    public int updatePointDynamicData(int pointID, OPDynamicData dd) throws IOException {
        return updatePointDynamicData(pointID, dd, false);
    }

    /**
     * Null data returns -1 without a server call. The numeric ID is wrapped in an OPPrimeKey
     * before it is sent.
     */
    public int updatePointDynamicData(int pointID, OPDynamicData dd, boolean isClearOtherValues) throws IOException {
        if (dd == null) {
            OPLogger.error(new NetIllegalArgumentException("OPDynamicData", "data is null."));
            return -1;
        }

        synchronized (lock) {
            isBusy = true;
            int result = opProtocol.updatePointDynamicData(new OPPrimeKey(pointID), dd, isClearOtherValues);
            isBusy = false;
            return result;
        }
    }

    /**
     * Nodes are converted to static infos, inserted through insertPointStaticInfos, and the
     * results converted back into nodes.
     */
    public OPNode[] insertNodes(OPNode[] ns) throws IOException {
        return OPNode.translate(insertPointStaticInfos(OPNode.translate(ns)));
    }

    /**
     * Returns the first element of the batch result.
     */
    public OPNode insertNode(OPNode n) throws IOException {
        return insertNodes(new OPNode[]{n})[0];
    }

    /**
     * The single item is wrapped in an array before any check, so a null item passes the empty
     * check. If the batch returns null, indexing it throws.
     */
    public OPStaticInfo insertPointStaticInfo(OPStaticInfo si) throws IOException {
        return insertPointStaticInfos(new OPStaticInfo[]{si})[0];
    }

    /**
     * A null or empty array is logged and returns null. Otherwise the whole array goes to the
     * server in one call under the lock.
     */
    public OPStaticInfo[] insertPointStaticInfos(OPStaticInfo[] sis) throws IOException {
        if (sis == null || sis.length == 0) {
            OPLogger.error(new NetIllegalArgumentException("OPPointStaticInfo", "OPPointStaticInfo is null."));
            return null;
        }

        synchronized (lock) {
            isBusy = true;
            OPStaticInfo[] result = opProtocol.insertPointStaticInfos(sis);
            isBusy = false;
            return result;
        }
    }

    /**
     * Builds the object locally with no server call, using the metadata loaded at connect time.
     * The name must be non-empty and pass isPointNameLegal.
     */
    public OPStaticInfo createStaticInfo(int parentID, String name, int type) {
        if (UUtils.isEmpty(name)) {
            OPLogger.error(new NetIllegalArgumentException("name", "name is null."));
            return null;
        }

        if (!ValidateUtils.isPointNameLegal(name)) {
            OPLogger.error(new NetIllegalArgumentException("name:" + name, "name is legal."));
            return null;
        }

        return new OPStaticInfo(metaData, parentID, name, type);
    }

    /**
     * Same name checks as createStaticInfo, then builds an OPNode locally from the cached
     * metadata.
     */
    public OPNode createNode(int parentID, String name) {
        if (UUtils.isEmpty(name)) {
            OPLogger.error(new NetIllegalArgumentException("name", "name is null."));
            return null;
        }

        if (!ValidateUtils.isPointNameLegal(name)) {
            OPLogger.error(new NetIllegalArgumentException("name:" + name, "name is legal."));
            return null;
        }

        return new OPNode(metaData, parentID, name);
    }

    /**
     * Built locally from the cached metadata. An empty type gives null.
     */
    public OPDynamicData createDynamicData(String type) {
        if (UUtils.isEmpty(type)) {
            OPLogger.error(new NetIllegalArgumentException("type", "type is null."));
            return null;
        }

        return new OPDynamicData(metaData, type);
    }

    /**
     * Checks that both name and type are non-empty. Unlike the int-type overload, this one does
     * not call isPointNameLegal.
     */
    public OPStaticInfo createStaticInfo(int parentID, String name, String type) {
        if (UUtils.isEmpty(name)) {
            OPLogger.error(new NetIllegalArgumentException("name", "name is null."));
            return null;
        }

        if (UUtils.isEmpty(type)) {
            OPLogger.error(new NetIllegalArgumentException("type", "type is null."));
            return null;
        }

        return new OPStaticInfo(metaData, parentID, name, type);
    }

    /**
     * Built locally from the cached metadata, like createDynamicData.
     */
    public OPHisData createHisData(String type) {
        if (UUtils.isEmpty(type)) {
            OPLogger.error(new NetIllegalArgumentException("type", "type is null."));
            return null;
        }

        return new OPHisData(metaData, type);
    }

    /**
     * Names are turned into primary keys and deleted in one call. Like most methods below, this
     * one takes the lock but leaves isBusy unchanged.
     */
    public int[] deletePointStaticInfos(String[] pointNames) throws IOException {
        if (pointNames == null || pointNames.length == 0) {
            OPLogger.error(new NetIllegalArgumentException("pointNames", "pointNames is null."));
            return null;
        }

        synchronized (lock) {
            return opProtocol.deletePointStaticInfos(OPPrimeKey.createOPPrimeKeys(pointNames));
        }
    }

    /**
     * An empty name returns -1. Otherwise it returns the server's result for the single key.
     */
    public int deletePointStaticInfo(String pointName) throws IOException {
        if (UUtils.isEmpty(pointName)) {
            OPLogger.error(new NetIllegalArgumentException("pointNames", "pointNames is null."));
            return -1;
        }

        synchronized (lock) {
            int[] ret = opProtocol.deletePointStaticInfos(new OPPrimeKey[]{new OPPrimeKey(pointName)});
            return ret[0];
        }
    }

    /**
     * Calls getPointDynamicDatas while already holding the lock. Java monitors are reentrant, so
     * the nested synchronized block does not deadlock.
     */
    public OPDynamicData getPointDynamicData(String pointName) throws IOException {
        if (UUtils.isEmpty(pointName)) {
            OPLogger.error(new NetIllegalArgumentException("pointName", "pointName is null."));
            return null;
        }

        synchronized (lock) {
            Map<String, OPDynamicData> dataMap = getPointDynamicDatas(new String[]{pointName});
            if (dataMap == null)
                return null;
            return dataMap.get(pointName);
        }
    }

    /**
     * The returned map is keyed by point name.
     */
    public Map<String, OPDynamicData> getPointDynamicDatas(String[] pointNames) throws IOException {
        if (pointNames == null || pointNames.length == 0) {
            OPLogger.error(new NetIllegalArgumentException("pointNames", "pointNames is null"));
            return null;
        }

        synchronized (lock) {
            return opProtocol.getPointDynamicDatas(OPPrimeKey.createOPPrimeKeys(pointNames));
        }
    }

    /**
     * Same request as getPointDynamicDatas, but uses the protocol's array-returning form.
     */
    public OPDynamicData[] getPointDynamicDatas2(String[] pointNames) throws IOException {
        if (pointNames == null || pointNames.length == 0) {
            OPLogger.error(new NetIllegalArgumentException("pointNames", "pointNames is null"));
            return null;
        }

        synchronized (lock) {
            return opProtocol.getPointDynamicDatas2(OPPrimeKey.createOPPrimeKeys(pointNames));
        }
    }

    /**
     * Converts current values into DData. A value reported as timed out gets the server time and a
     * null value, but keeps its quality; an unknown name gets null.
     */
    public DData[] getDDatas(String[] pointNames) throws IOException {
        // Values and server time come from two separate exchanges. The lock is not held across
        // both, so another request can run between them.
        OPDynamicData[] dds = getPointDynamicDatas2(pointNames);
        if (dds == null)
            return null;
        // The output array has the same length as the input. Entries for null values are skipped
        // and stay null.
        DData[] dd = new DData[dds.length];
        // Fetched once and reused for every timed-out entry.
        long serverTime = getServerTime();
        for (int i = 0; i < dds.length; i++) {
            OPDynamicData od = dds[i];
            if (od == null) {
                continue;
            } else if (od.isTimeOut()) {
                dd[i] = new DData(new Date(serverTime), null, od.getQuality());
            } else {
                // The value is boxed as a Double, and the time is taken from the value itself.
                dd[i] = new DData(new Date(od.getTime()), new Double(od.getAV()), od.getQuality());
            }
        }
        return dd;
    }

    /**
     * Same as getPointDynamicDatas2, but the keys are built from numeric IDs.
     */
    public OPDynamicData[] getPointDynamicDatasByIds(int[] ids) throws IOException {
        if (ids == null || ids.length == 0) {
            OPLogger.error(new NetIllegalArgumentException("pointIDs", "pointIDs is null"));
            return null;
        }

        synchronized (lock) {
            return opProtocol.getPointDynamicDatas2(OPPrimeKey.createOPPrimeKeys(ids));
        }
    }

    /**
     * Accepts interval >= 1, from not after to (from equal to to is allowed) and hisTypes <= 2.
     * Invalid input is logged and returns null instead of throwing.
     */
    public Map<String, OPHisData[]> getPointHistorys(String[] pointNames, Date from, Date to, int hisTypes, int interval) throws IOException {
        if (pointNames == null || pointNames.length == 0) {
            OPLogger.error(new NetIllegalArgumentException("pointNames", "pointNames is null"));
            return null;
        }

        // An interval of 0 or less is rejected before any date checks.
        if (interval < 1) {
            OPLogger.error(new NetIllegalArgumentException("interval", "interval must >= 1"));
            return null;
        }

        // The null checks run before from.after(to), so a missing date is reported instead of
        // throwing.
        if (from == null || to == null || from.after(to)) {
            OPLogger.error(new NetIllegalArgumentException("from:" + from + ",to:" + to, "from " + from + "and to " + to + " is wrong."));
            return null;
        }

        if (hisTypes > OPNetConst.HISTORY_DATA_PLOT) {
            OPLogger.error(new NetIllegalArgumentException("hisTypes", "hisTypes value must <= 2"));
            return null;
        }

        synchronized (lock) {
            return opProtocol.getPointHistorys(OPPrimeKey.createOPPrimeKeys(pointNames), from, to, hisTypes, interval);
        }
    }

    /**
     * Applies the same checks as getPointHistorys, but returns a nested map per point from the
     * protocol's second history form.
     */
    public Map<String, Map<Long, OPHisData>> getPointHistorys2(String[] pointNames, Date from, Date to, int hisTypes, int interval) throws IOException {
        if (pointNames == null || pointNames.length == 0) {
            OPLogger.error(new NetIllegalArgumentException("pointNames", "pointNames is null"));
            return null;
        }

        if (interval < 1) {
            OPLogger.error(new NetIllegalArgumentException("interval", "interval must >= 1"));
            return null;
        }

        if (from == null || to == null || from.after(to)) {
            OPLogger.error(new NetIllegalArgumentException("from:" + from + ",to:" + to, "from " + from + "and to " + to + " is wrong."));
            return null;
        }

        if (hisTypes > OPNetConst.HISTORY_DATA_PLOT) {
            OPLogger.error(new NetIllegalArgumentException("hisTypes", "hisTypes value must <= 2"));
            return null;
        }

        synchronized (lock) {
            return opProtocol.getPointHistorys2(OPPrimeKey.createOPPrimeKeys(pointNames), from, to, hisTypes, interval);
        }
    }

    /**
     * Takes a list of time ranges. Only the two arrays are checked for null; individual dates and
     * matching lengths are not checked here and go to the protocol as given.
     */
    public Map<String, OPHisData[]> getPointHistorys(String[] pointNames, Date[] fromArray, Date[] toArray, int hisTypes, int interval) throws IOException {
        if (pointNames == null || pointNames.length == 0) {
            OPLogger.error(new NetIllegalArgumentException("pointNames", "pointNames is null"));
            return null;
        }

        if (interval < 1) {
            OPLogger.error(new NetIllegalArgumentException("interval", "interval must >= 1"));
            return null;
        }

        if (fromArray == null || toArray == null) {
            OPLogger.error(new NetIllegalArgumentException("from:" + fromArray + ",to:" + toArray, "from " + fromArray + "and to " + toArray + " is wrong."));
            return null;
        }

        if (hisTypes > OPNetConst.HISTORY_DATA_PLOT) {
            OPLogger.error(new NetIllegalArgumentException("hisTypes", "hisTypes value must <= 2"));
            return null;
        }

        synchronized (lock) {
            return opProtocol.getPointHistorys(OPPrimeKey.createOPPrimeKeys(pointNames), fromArray, toArray, hisTypes, interval);
        }
    }

    /**
     * Derives the interval from the range through UUtils.getInterval, then applies the full
     * checks.
     */
    public Map<String, OPHisData[]> getPointHistorys(String[] pointNames, Date from, Date to, int hisTypes) throws IOException {
        return getPointHistorys(pointNames, from, to, hisTypes, UUtils.getInterval(from, to));
    }

    /**
     * Truncates the time to whole seconds and asks for a span history with interval 1, one second
     * either side. For example, 12,345,678 ms gives 12,344,000 to 12,346,000 ms. The method never
     * returns null; points without a result are left out of the map.
     */
    public Map<String, OPHisData> getPointHistorys(String[] pointName, Date time) throws IOException {
        Date from = new Date(1000L * (time.getTime() / 1000L - 1L));
        Date to = new Date(1000L * (time.getTime() / 1000L + 1L));
        Map<String, OPHisData[]> hisDatas = getPointHistorys(pointName, from, to, OPNetConst.HISTORY_DATA_SPAN, 1);
        Map<String, OPHisData> hisMap = new HashMap<String, OPHisData>();
        if (hisDatas == null || hisDatas.isEmpty()) {
            return hisMap;
        }
        for (String name : pointName) {
            OPHisData[] hiss = hisDatas.get(name);
            // Only a result of exactly three samples is used, and its middle sample is the value
            // at the requested second. Any other count leaves that point out.
            if (hiss != null && hiss.length == 3) {
                hisMap.put(name, hiss[1]);
            }
        }
        return hisMap;
    }

    /**
     * Single-point form that returns the array for that name, or null when nothing comes back.
     */
    public OPHisData[] getPointHistory(String pointName, Date from, Date to, int hisTypes, int interval) throws IOException {
        Map<String, OPHisData[]> hisDatas = getPointHistorys(new String[]{pointName}, from, to, hisTypes, interval);
        if (hisDatas == null || hisDatas.isEmpty()) {
            return null;
        }
        return hisDatas.get(pointName);
    }

    /**
     * Like the overload above, with the interval derived from the range.
     */
    public OPHisData[] getPointHistory(String pointName, Date from, Date to, int hisTypes) throws IOException {
        Map<String, OPHisData[]> hisDatas = getPointHistorys(new String[]{pointName}, from, to, hisTypes,
                UUtils.getInterval(from, to));
        if (hisDatas == null || hisDatas.isEmpty()) {
            return null;
        }
        return hisDatas.get(pointName);
    }

    /**
     * Uses the same three-sample window as the multi-point form. It returns the middle sample, or
     * null if the server did not return exactly three.
     */
    public OPHisData getPointHistoryValue(String pointName, Date time) throws IOException {
        Date from = new Date(1000L * (time.getTime() / 1000L - 1L));
        Date to = new Date(1000L * (time.getTime() / 1000L + 1L));
        OPHisData[] hisDatas = getPointHistory(pointName, from, to, OPNetConst.HISTORY_DATA_SPAN, 1);

        if (hisDatas == null || hisDatas.length != 3) {
            return null;
        }

        return hisDatas[1];
    }

    public Map<String, OPStatData[]> getPointStats(String[] pointNames, Date from, Date to, int statType, int interval) throws IOException {
        if (pointNames == null || pointNames.length == 0) {
            OPLogger.error(new NetIllegalArgumentException("pointNames", "pointNames is null."));
            return null;
        }

        // The limit is stricter than for history: an interval of 1 is rejected here, so the
        // minimum is 2.
        if (interval <= 1) {
            OPLogger.error(new NetIllegalArgumentException("interval", "Interval can't <= 1"));
            return null;
        }

        if (from == null || to == null || from.after(to)) {
            OPLogger.error(new NetIllegalArgumentException("from:" + from + ",to:" + to, "from " + from + "and to " + to + " is wrong."));
            return null;
        }

        // Only type values above HISTORY_DATA_PLOT are accepted, so statistic types never overlap
        // with the history types accepted above.
        if (statType <= OPNetConst.HISTORY_DATA_PLOT) {
            OPLogger.error(new NetIllegalArgumentException("hisTypes", "hisTypes value must > 2"));
            return null;
        }

        synchronized (lock) {
            return opProtocol.getPointStats(OPPrimeKey.createOPPrimeKeys(pointNames), from, to, statType, interval);
        }
    }

    /**
     * Derives the interval with UUtils.getInterval. A derived value of 1 or less is still rejected
     * by the check above.
     */
    public Map<String, OPStatData[]> getPointStats(String[] pointNames, Date from, Date to, int statType) throws IOException {
        return getPointStats(pointNames, from, to, statType, UUtils.getInterval(from, to));
    }

    /**
     * Single-point form that returns that name's statistics, or null.
     */
    public OPStatData[] getPointStat(String pointName, Date from, Date to, int statType, int interval) throws IOException {
        Map<String, OPStatData[]> statDatas = getPointStats(new String[]{pointName}, from, to, statType, interval);
        if (statDatas == null || statDatas.isEmpty()) {
            return null;
        }
        return statDatas.get(pointName);
    }

    public OPStatData[] getPointStat(String pointName, Date from, Date to, int statType) throws IOException {
        Map<String, OPStatData[]> statDatas = getPointStats(new String[]{pointName}, from, to, statType,
                UUtils.getInterval(from, to));
        if (statDatas == null || statDatas.isEmpty()) {
            return null;
        }
        return statDatas.get(pointName);
    }

    /**
     * Unlike updatePointHistorys, this method does not check the map before sending it.
     */
    public int[] insertPointHistorys(Map<String, OPHisData[]> datas) throws IOException {
        synchronized (lock) {
            return opProtocol.insertPointHistorys(datas);
        }
    }

    /**
     * A null or empty map is logged and returns null.
     */
    public int[] updatePointHistorys(Map<String, OPHisData[]> datas) throws IOException {
        if (datas == null || datas.size() == 0) {
            OPLogger.error(new NetIllegalArgumentException("map", "map can't be null."));
            return null;
        }

        synchronized (lock) {
            return opProtocol.updatePointHistorys(datas);
        }
    }

    /**
     * Wraps the point in a one-entry map and returns the first result code.
     */
    public int updatePointHistory(String pointName, OPHisData[] datas) throws IOException {
        synchronized (lock) {
            Map<String, OPHisData[]> map = new HashMap<String, OPHisData[]>();
            map.put(pointName, datas);
            return opProtocol.updatePointHistorys(map)[0];
        }
    }

    /**
     * All delegates are sent in one call.
     */
    public int[] deletePointHistorys(OPHisDeleteDelegate[] delegates) throws IOException {
        synchronized (lock) {
            return opProtocol.deletePointHistorys(delegates);
        }
    }

    /**
     * Returns the result for the single delegate.
     */
    public int deletePointHistorys(OPHisDeleteDelegate delegate) throws IOException {
        return deletePointHistorys(new OPHisDeleteDelegate[]{delegate})[0];
    }

    public OPDB[] getDBs() throws IOException {
        synchronized (lock) {
            return opProtocol.getDBs();
        }
    }

    public OPNode[] getAllNodesByDBName(String dbName) throws IOException {
        synchronized (lock) {
            return opProtocol.getAllNodesByDBName(new OPPrimeKey(dbName));
        }
    }

    public OPNode getNodeByNodeName(String nodeName) throws IOException {
        synchronized (lock) {
            return opProtocol.getNodeByNodeName(new OPPrimeKey(nodeName));
        }
    }

    public OPStaticInfo[] getAllPointStaticInfosByNodeName(String nodeName) throws IOException {
        synchronized (lock) {
            return opProtocol.getAllPointStaticInfosByNodeName(new OPPrimeKey(nodeName));
        }
    }

    public Map<Long, String> getPointNamesMap(String nodeName) throws IOException {
        synchronized (lock) {
            return opProtocol.getPointNamesMap(new OPPrimeKey(nodeName));
        }
    }

    /**
     * Makes one request for the node list, then one request per node. The per-node name is dbName,
     * a dot, and the node's "PN" value; for example, database "W3" with PN "N1" gives "W3.N1". If
     * the node list is null, the result is an empty list. The nested calls take the same reentrant
     * lock.
     */
    public List<OPStaticInfo> getAllPointStaticInfosByDBName(String dbName) throws IOException {
        synchronized (lock) {
            List<OPStaticInfo> list = new ArrayList<OPStaticInfo>();
            OPNode[] nodes = getAllNodesByDBName(dbName);
            for (int i = 0; nodes != null && i < nodes.length; i++) {
                list.addAll(Arrays.asList(getAllPointStaticInfosByNodeName(dbName + '.' + nodes[i].getValue("PN"))));
            }
            return list;
        }
    }

    /**
     * Forwards with pointID 0.
     */
    public List<AlarmData> requestAlrmRecord(Date from, Date to, boolean readAll) throws IOException {
        synchronized (lock) {
            return requestAlrmRecord(0, from, to, readAll);
        }
    }

    public List<AlarmData> requestAlrmRecord(int pointID, Date from, Date to, boolean readAll) throws IOException {
        synchronized (lock) {
            return opProtocol.requestAlrmRecord(new OPPrimeKey(pointID), from, to, readAll);
        }
    }

    /**
     * Same request as the ID form, with the point given by name.
     */
    public List<AlarmData> requestAlrmRecord(String pointName, Date from, Date to, boolean readAll) throws IOException {
        synchronized (lock) {
            return opProtocol.requestAlrmRecord(new OPPrimeKey(pointName), from, to, readAll);
        }
    }

    /**
     * Returns 0 without contacting the server.
     */
    public long getCloudTime() throws IOException {
        return 0;
    }

    /**
     * The timeout argument is not used; it returns the metadata loaded at connect time.
     */
    public OPDataBaseMetaData getDataBaseMetaData(int actTimeout) throws IOException {
        return metaData;
    }

    /**
     * Returns null.
     */
    public SocketIO getSocketIO() {
        return null;
    }

    public OPSecurityProtocol getOPSecurityProtocol() {
        return opSecurityProtocol;
    }
}
