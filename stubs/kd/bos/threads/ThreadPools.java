/* Stand-in for the host platform (kd.bos): thread pools whose tasks run with the submitter's RequestContext. */
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

public class ThreadPools {

    /** Tasks submitted to any pool here and not yet finished. */
    private static final AtomicInteger PENDING = new AtomicInteger();

    public static ExecutorService newExecutorService(String name, int size) {
        return new ContextExecutor(name, size);
    }

    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        return new ThreadPool(new ContextExecutor(name, Math.max(coreSize, maxSize)));
    }

    /** Waits until every task submitted to the pools has finished; false on timeout. */
    public static boolean awaitIdle(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (PENDING) {
            while (PENDING.get() > 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                PENDING.wait(left);
            }
        }
        return true;
    }

    static final class ContextExecutor extends ThreadPoolExecutor {

        ContextExecutor(String name, int size) {
            super(size, size, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), newFactory(name));
            allowCoreThreadTimeOut(true);
        }

        @Override
        public void execute(Runnable command) {
            execute(command, RequestContext.get().copy());
        }

        void execute(Runnable task, RequestContext ctx) {
            PENDING.incrementAndGet();
            try {
                super.execute(() -> {
                    RequestContext.set(ctx);
                    try {
                        task.run();
                    } finally {
                        RequestContext.set(null);
                        finished();
                    }
                });
            } catch (RuntimeException e) {
                finished();
                throw e;
            }
        }
    }

    private static void finished() {
        synchronized (PENDING) {
            PENDING.decrementAndGet();
            PENDING.notifyAll();
        }
    }

    private static java.util.concurrent.ThreadFactory newFactory(String name) {
        AtomicInteger seq = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + seq.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }
}
