/*
 * Keeps a map from each SocketIO to one of three status codes (busy, dead or active) and hands out
 * idle sockets, creating new ones when none is free. initialize must run first: it creates the
 * map, starts the guard thread, which calls guardSockets, and starts the keep-alive thread, which
 * calls keepSocketsActive. Callers take a socket with getSocketIO, which marks it busy, and give
 * it back with checkIn, which marks it active again or dead. After a failed connect, creation is
 * refused for MAX_RETRY_DELAY and the pool is emptied.
 */
package lanvorio.net.pool;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

import lanvorio.net.OPNetConst;
import lanvorio.net.common.OPLogger;

public class OPSocketPool {

    // 定义socket状态标识 忙 失败 闲
    public static final int SOCKET_STATUS_BUSY = 1;
    public static final int SOCKET_STATUS_DEAD = 2;
    public static final int SOCKET_STATUS_ACTIVE = 3;

    // 随机数对象 用来生成随机数
    public static final Random random = new Random();
    // socket池(地址>状态)
    private ConcurrentMap<SocketIO, Integer> sockets;
    // 服务器的重连时间间隔
    private long MAX_RETRY_DELAY = (long) 10 * 1000;

    /**
     * Read timeout in milliseconds given to each new PooledSocketIO; socketConnectTO and noDelay
     * are passed the same way.
     */
    private int socketReadTO = 30 * 1000;
    //客户端与服务器连接的超时时间
    private int socketConnectTO = 10 * 1000;
    private boolean noDelay = true;
    //服务器被判定不可用的时间
    private long hostDeadTime = 0;
    //守护线程
    private GuardThread guardThread;
    //守护线程的调用间隔
    private int maintSleep = 10 * 1000;
    //客户端活跃度保持
    private KeepAliveThread keepAliveThread;
    /**
     * Sleep between keep-alive passes in milliseconds; initialize starts the keep-alive thread
     * only when this is positive, and the guard thread only when maintSleep is positive.
     */
    private long keepActiveSleep = 45 * 1000;
    //是否已经初始化
    private boolean initialized = false;
    //定义连接初始化锁 表示同时只能有一个线程对池产生作用
    private final ReentrantLock initDeadLock = new ReentrantLock();
    //定义服务器不可用时间锁 表示同时只能有一个线程进行访问
    private final ReentrantLock hostDeadLock = new ReentrantLock();
    //服务器地址
    private String host;
    //socket池最小值
    private int minConn = 2;
    //socket池最大值
    private int maxConn = 50;

    //从连接池中获取socket连接主机时需要host
    public OPSocketPool(String host) {
        // host is kept as given and passed unchanged to each new socket.
        this.host = host;
    }

    //从连接池中获取socket连接主机时需要host和端口号
    public OPSocketPool(String host, int port) {
        // Host and port are joined as host:port, the single address string passed to each
        // PooledSocketIO.
        this.host = host + ":" + port;
    }

    //初始化连接池
    public void initialize() {
        // if pool is already initialized, it won't do anything
        if (initialized && sockets != null) {
            OPLogger.error("++++ trying to initialize an already initialized pool");
            return;
        }

        // 加锁 确定只有一个线程在执行
        initDeadLock.lock();
        try {
            // double-check
            if (initialized && sockets != null) {
                OPLogger.error("++++ trying to initialize an already initialized pool");
                return;
            }

            // 实例化一个对象池 并且设置连接池的状态为已经初始化
            sockets = new ConcurrentHashMap<SocketIO, Integer>();
            // The map and the flag are both set while holding initDeadLock, so a second caller
            // blocked on the lock sees them at the double-check and returns without replacing the
            // map.
            this.initialized = true;

            // start maint thread 启动守护线程
            if (maintSleep > 0)
                this.startMaintThread();
            if (keepActiveSleep > 0)
                this.startKeepAliveThread();
        } finally {
            initDeadLock.unlock();
        }
    }

    /**
     * Creates the guard thread on first use, gives it maintSleep as its interval and starts it; an
     * existing thread that reports running is left alone and logged.
     */
    protected void startMaintThread() {
        if (guardThread != null) {
            if (guardThread.isRunning()) {
                OPLogger.error("main thread already running");
            } else {
                guardThread.start();
            }
        } else {
            guardThread = new GuardThread(this);
            guardThread.setInterval(this.maintSleep);
            guardThread.start();
        }
    }

    /**
     * Same pattern as startMaintThread, using keepActiveSleep as the interval.
     */
    protected void startKeepAliveThread() {
        if (keepAliveThread != null) {
            if (keepAliveThread.isRunning()) {
                OPLogger.error("keepalive thread already running");
            } else {
                keepAliveThread.start();
            }
        } else {
            keepAliveThread = new KeepAliveThread(this);
            keepAliveThread.setInterval(this.keepActiveSleep);
            keepAliveThread.start();
        }
    }

    //从连接池中获取一个socket对象 等待被使用
    public SocketIO getSocketIO() {
        // Returns null when the pool is not initialized or when no new socket can be created;
        // otherwise the returned socket is marked busy in the map.
        int index;
        SocketIO result = null;
        if (!initialized) {
            OPLogger.error("attempting to get SockIO from uninitialized pool!");
            return result;
        }
        //首先取socket池目前的状态
        Map<SocketIO, Integer> pool = this.sockets;
        //若果不为空 检查里面是否存在可用的socket
        if (pool != null && !pool.isEmpty()) {
            // Picks a start offset from 0 to size-1: the remainder of a random int has that int's
            // sign, so a negative remainder is flipped. For example, nextInt -7 with size 3 gives
            // -1, then 1.
            index = random.nextInt() % pool.size();
            if (index < 0) {
                index = index * -1;
            }

            int loopCts = 0;
            //从随机位置开始 依次检测是否可用
            Iterator<SocketIO> keys = pool.keySet().iterator();
            // Skips the first index keys, then tests each remaining key in iteration order and
            // returns the first one that isFreeSocket claims.
            while (keys.hasNext()) {
                if (loopCts < index) {
                    keys.next();
                    loopCts++;
                    continue;
                }
                result = keys.next();
                if (isFreeSocket(result, pool)) {
                    return result;
                }
            }

            // 如果没有找到闲的socket 从头再找一遍
            keys = pool.keySet().iterator();
            // The second pass tests the first loopCts keys of a fresh iteration, which are the
            // keys the first pass skipped if the map has not changed meanwhile; with index 2, only
            // the first two keys are tested again.
            while (keys.hasNext() && loopCts > 0) {
                result = keys.next();
                if (isFreeSocket(result, pool))
                    return result;
                loopCts--;
            }
        }
        // 要么池中没有socket 要么池中没有闲的socket 创建新的socket
        result = createSocket();
        //并放入pool中
        if (result != null) {
            // A new socket goes straight to the caller, so it is stored as busy.
            putSocketToPool(result, SOCKET_STATUS_BUSY);
        }
        return result;
    }

    /**
     * Claims a socket for the caller. Only a connected socket whose status is active is switched
     * to busy, and the switch uses the map's atomic replace, so when two threads race for one
     * socket only one of them gets true. A disconnected socket is marked dead here so that the
     * guard pass removes it.
     */
    private boolean isFreeSocket(SocketIO sock, Map<SocketIO, Integer> pool) {
        if (sock.isConnected()) {
            if (pool.get(sock) == SOCKET_STATUS_ACTIVE) {
                if (!replaceSocketToPool(sock, SOCKET_STATUS_ACTIVE, SOCKET_STATUS_BUSY)) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            putSocketToPool(sock, SOCKET_STATUS_DEAD);
            return false;
        }
        return true;
    }

    private boolean replaceSocketToPool(SocketIO sock, Integer old, Integer update) {
        // ConcurrentMap.replace changes the status only if it still equals old, and returns
        // whether it did.
        return this.sockets.replace(sock, old, update);
    }

    private void putSocketToPool(SocketIO sock, Integer status) {
        this.sockets.put(sock, status);
    }

    //创建socket
    protected synchronized SocketIO createSocket() {
        // Being synchronized, this builds only one socket at a time per pool. While the last
        // failure is no older than MAX_RETRY_DELAY, it returns null without trying; a failure at
        // time t blocks creation through t + 10000 ms.
        SocketIO socket = null;
        hostDeadLock.lock();
        long now = System.currentTimeMillis();
        try {
            if ((hostDeadTime != 0) && (now - hostDeadTime <= MAX_RETRY_DELAY)) {
                return socket;
            }
        } finally {
            hostDeadLock.unlock();
        }
        try {
            socket = new PooledSocketIO(this, host, this.socketReadTO, this.socketConnectTO, this.noDelay);
            // A socket that is built but reports not connected is recorded as dead and still
            // returned; only an exception makes the result null.
            if (!socket.isConnected()) {
                OPLogger.error("++++ failed to get SockIO obj for: " + host
                        + " -- new socket is not connected");
                putSocketToPool(socket, SOCKET_STATUS_DEAD);
            }
        } catch (Exception ex) {
            OPLogger.error("++++ failed to get SockIO obj for: " + host);
            OPLogger.error(ex.getMessage(), ex);
            if (socket != null)
                sockets.remove(socket);
            socket = null;
        }
        hostDeadLock.lock();
        try {
            // A null result records the failure time, which starts the retry delay, and empties
            // the whole pool. A success resets hostDeadTime to 0, which the check above reads as
            // no recent failure.
            if (socket == null) {
                hostDeadTime = System.currentTimeMillis();
                this.clearFromPool();
            } else {
                hostDeadTime = 0;
            }
        } finally {
            hostDeadLock.unlock();
        }
        return socket;
    }

    /**
     * Removes every socket and closes each with trueClose(false). For a PooledSocketIO the false
     * flag skips checkIn, so closing does not write a status back into the map.
     */
    public void clearFromPool() {
        if (sockets != null && sockets.size() > 0) {
            Iterator<SocketIO> keys = sockets.keySet().iterator();
            while (keys.hasNext()) {
                SocketIO socket = keys.next();
                sockets.remove(socket);
                try {
                    socket.trueClose(false);
                } catch (IOException ioe) {
                    OPLogger.error("++++ failed to close socket: " + ioe.getMessage());
                }
                socket = null;
            }
            // clear also drops entries that other threads added while the loop ran.
            sockets.clear();
        }
    }

    public void stopAllThread() {
        // Sets each thread's stop flag and interrupts its sleep, which ends its loop.
        keepAliveThread.stopThread();
        guardThread.stopThread();
    }

    // 归还socket 如果异常则标记为失效
    void checkIn(SocketIO socketIO, boolean active) {
        // Turns busy back to active, then overrides that with dead when the socket has
        // disconnected or the caller passes active false. In the dead case the socket is stored
        // even if it was not in the map before.
        if (sockets.containsKey(socketIO) && sockets.get(socketIO) == SOCKET_STATUS_BUSY)
            putSocketToPool(socketIO, SOCKET_STATUS_ACTIVE);
        if (!socketIO.isConnected() || !active)
            putSocketToPool(socketIO, SOCKET_STATUS_DEAD);
    }

    void checkIn(SocketIO socket) {
        // The default return path, used by PooledSocketIO.close, treats the socket as healthy.
        this.checkIn(socket, true);
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Runs under the pool's monitor, which createSocket and keepSocketsActive also use, so
     * maintenance and keep-alive passes do not overlap. The steps run in order: create sockets up
     * to minConn, mark active sockets beyond maxConn dead, then remove dead entries.
     */
    protected synchronized void guardSockets() {
        // guard against connections being too low
        int needed = 0;
        if (sockets == null)
            sockets = new ConcurrentHashMap<SocketIO, Integer>();
        if (sockets != null && sockets.size() < minConn) {
            // needed counts every entry, busy and dead ones included; for example, minConn 2 with
            // one dead entry creates one socket. Creation stops at the first null result, as
            // happens during the retry delay.
            needed = minConn - sockets.size();
        }
        for (int i = 0; i < needed; i++) {
            SocketIO socket = createSocket();
            if (socket == null)
                break;
            // Sockets created here are idle, so they are stored as active rather than busy.
            putSocketToPool(socket, SOCKET_STATUS_ACTIVE);
        }

        // guard against sockets being too high
        int numOver = 0;
        if (sockets == null)
            sockets = new ConcurrentHashMap<SocketIO, Integer>();
        for (Integer status : sockets.values()) {
            if (status == SOCKET_STATUS_ACTIVE) {
                numOver++;
            }
        }
        // Only active sockets count toward the cap. For example, maxConn 50 with 53 active sockets
        // marks three of them dead, each through replace, so a socket that a caller claims
        // meanwhile is skipped.
        if (sockets != null && numOver > maxConn) {
            numOver -= maxConn;
            Iterator<SocketIO> keys = sockets.keySet().iterator();
            while (keys.hasNext() && numOver > 0) {
                SocketIO socket = keys.next();
                if (sockets.get(socket) == SOCKET_STATUS_ACTIVE) {
                    if (replaceSocketToPool(socket, SOCKET_STATUS_ACTIVE, SOCKET_STATUS_DEAD)) {
                        numOver--;
                    }
                }
            }

        }

        // remove dead sockets from the pool
        for (SocketIO socket : sockets.keySet()) {
            try {
                Integer status = null;
                if (sockets != null && socket != null) {
                    status = sockets.get(socket);
                }

                // Entries whose status is missing or dead are removed and have setIONull called on
                // them instead of trueClose. Removing entries inside the for-each loop is allowed
                // because ConcurrentHashMap iterators do not throw
                // ConcurrentModificationException.
                if (status == null || status == SOCKET_STATUS_DEAD) {
                    sockets.remove(socket);
                    socket.setIONull();
                    socket = null;
                }
            } catch (Exception e) {
                OPLogger.error("++++ failed to close SockIO obj from deadPool");
                OPLogger.error(e.getMessage(), e);
            }
        }

        // Logs a timestamp and the getUsage counts after each pass.
        OPLogger.poollog("Guard OPSockets :" + OPNetConst.DATAFORMAT.format(new Date()) + "||" + getUsage());
    }

    synchronized void keepSocketsActive() {
        // Passes only active sockets to the keepSocketActive hook and skips busy and dead ones.
        for (SocketIO socket : sockets.keySet()) {
            if (sockets.get(socket) == SOCKET_STATUS_ACTIVE) {
                keepSocketActive(socket);
            }
        }
        OPLogger.poollog("Keep OPSockets Active:" + OPNetConst.DATAFORMAT.format(new Date()));

    }

    /**
     * This hook does nothing here; OPKeepLiveSocketPool overrides it to send traffic over an idle
     * socket.
     */
    protected void keepSocketActive(SocketIO socket) {

    }

    public int getMinConn() {
        return minConn;
    }

    /**
     * Each guard pass reads minConn and maxConn, so a change takes effect from the next pass.
     */
    public void setMinConn(int minConn) {
        this.minConn = minConn;
    }

    public int getMaxConn() {
        return maxConn;
    }

    public void setMaxConn(int maxConn) {
        this.maxConn = maxConn;
    }

    public String getUsage() {
        StringBuilder builder = new StringBuilder();
        int socketDead = 0, socketBusy = 0, socketActive = 0, socketTotal = 0;
        // total is the map size, read before the single scan over the values that counts each
        // status.
        socketTotal = socketTotal + sockets.size();
        for (int status : sockets.values()) {
            if (status == SOCKET_STATUS_BUSY) {
                socketBusy++;
            }
            if (status == SOCKET_STATUS_DEAD) {
                socketDead++;
            }
            if (status == SOCKET_STATUS_ACTIVE) {
                socketActive++;
            }
        }
        builder.append("SockIOPool ").append(" : ")
                .append(" total socket: ").append(socketTotal)
                .append(" , busy socket: ").append(socketBusy)
                .append(" , dead socket: ").append(socketDead)
                .append(" , active socket: ").append(socketActive);
        return builder.toString();
    }
}
