/*
 * Runs a thread that sleeps for interval milliseconds and then, once the pool is initialized, asks
 * the pool to keep its idle sockets active. The loop ends when stopThread sets the flag and
 * interrupts the sleep, or when any exception is thrown. The running flag is true only while the
 * loop is active.
 */
package lanvorio.net.pool;

import lanvorio.net.common.OPLogger;

public class KeepAliveThread extends Thread {
    private OPSocketPool pool;
    private long interval = 45000;
    private boolean stopThread = false;
    private boolean running;

    public KeepAliveThread(OPSocketPool pool) {
        this.pool = pool;
        // Unlike the guard thread, this thread is not marked as a daemon, so while it runs it
        // keeps the JVM alive.
        this.setName("KeepAliveThread");
    }

    public void setInterval(long interval) {
        // Zero or negative values are ignored and the previous interval is kept, since
        // Thread.sleep rejects a negative time.
        if (interval > 0) {
            this.interval = interval;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void stopThread() {
        this.stopThread = true;
        this.interrupt();
    }

    public void run() {
        running = true;
        while (!stopThread) {
            try {
                Thread.sleep(interval);
                if (pool.isInitialized()) {
                    pool.keepSocketsActive();
                }
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    OPLogger.warn("KeepAliveThread stop !");
                } else {
                    OPLogger.error("KeepAliveThread error !", e);
                }

                break;
            }
        }
        running = false;

    }

}
