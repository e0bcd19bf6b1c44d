/*
 * Provides one shared background HandlerThread for camera work, started lazily and reference
 * counted. open increments the count and posts a task; close decrements it and quits the thread at
 * zero. All state changes happen under LOCK.
 */
package app.camera;

import android.os.Handler;
import android.os.HandlerThread;

class CameraThread {
    private Handler handler;
    private HandlerThread thread;
    private static CameraThread instance;
    private int openCount = 0;
    private final Object LOCK = new Object();

    private CameraThread() {
    }

    private void ensureStarted() {
        synchronized(this.LOCK) {
            if(this.handler == null) {
                // Posting without a prior open throws, because the thread only starts while at
                // least one opener holds it.
                if(this.openCount <= 0) {
                    throw new IllegalStateException("CameraThread is not open");
                }

                this.thread = new HandlerThread("CameraThread");
                this.thread.start();
                this.handler = new Handler(this.thread.getLooper());
            }

        }
    }

    public static CameraThread getInstance() {
        if(instance == null) {
            instance = new CameraThread();
        }

        return instance;
    }

    private void stopThread() {
        synchronized(this.LOCK) {
            // Quitting the looper discards any tasks still queued. The next post after an open
            // creates a fresh thread.
            this.thread.quit();
            this.thread = null;
            this.handler = null;
        }
    }

    protected void close() {
        synchronized(this.LOCK) {
            --this.openCount;
            if(this.openCount == 0) {
                this.stopThread();
            }
        }
    }

    protected void post(Runnable command) {
        synchronized(this.LOCK) {
            this.ensureStarted();
            this.handler.post(command);
        }
    }

    protected void open(Runnable openCommand) {
        synchronized(this.LOCK) {
            ++this.openCount;
            // The count is raised before posting, so ensureStarted's check passes. The nested
            // synchronized block works because Java locks are reentrant.
            this.post(openCommand);
        }
    }
}
