/* Stand-in for the host platform (kd.bos): a thread pool running each task with a given RequestContext. */
package kd.bos.threads;

import kd.bos.context.RequestContext;

public class ThreadPool {

    private final ThreadPools.ContextExecutor executor;

    ThreadPool(ThreadPools.ContextExecutor executor) {
        this.executor = executor;
    }

    /** Runs task on a pool thread with ctx as its RequestContext (ThreadPools.awaitIdle waits for it). */
    public void execute(Runnable task, RequestContext ctx) {
        executor.execute(task, ctx);
    }
}
