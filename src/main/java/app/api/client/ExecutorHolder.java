/*
 * Shared process-wide executor, built once in the static initializer, whose threads come from a
 * NamedThreadFactory.
 */
package app.api.client;

import app.util.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 公共单例Executor
 */
public final class ExecutorHolder {
    public static final ExecutorService EXECUTOR;

    static {
        NamedThreadFactory threadFactory = new NamedThreadFactory("GAC_Executor");
        // Two fixed threads and an unbounded queue mean extra tasks wait rather than being
        // rejected, and core threads may exit after 60 idle seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
        executor.allowCoreThreadTimeOut(true);
        // The wrapper hides the ThreadPoolExecutor setters, so callers cannot resize the shared
        // pool.
        EXECUTOR = Executors.unconfigurableExecutorService(executor);
    }
}
