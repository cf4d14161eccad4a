/*
 * Runs as a daemon thread that sleeps for interval milliseconds and then, once the pool reports it
 * is initialized, runs the pool's socket maintenance pass. The loop ends when stopThread sets the
 * flag and interrupts the sleep. The running flag is true only while the loop is active.
 */
package lanvorio.net.pool;

import lanvorio.net.common.OPLogger;

public class GuardThread extends Thread {
    private OPSocketPool pool;
    private long interval = 3000;
    private boolean stopThread = false;
    private boolean running;

    public GuardThread(OPSocketPool pool) {
        this.pool = pool;
        this.setDaemon(true);
        this.setName("GuardThread");
    }

    public void setInterval(long interval) {
        this.interval = interval;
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
                if (pool.isInitialized())
                    pool.guardSockets();
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    OPLogger.warn("MaintThread stop !");
                } else {
                    OPLogger.error("MaintThread error !", e);
                }
                // Any exception, not only an interrupt, leaves the loop, so one failed maintenance
                // pass ends this thread until something starts a new one.
                break;
            }
        }
        running = false;
    }
}
