/*
 * Holds the factory used to build executor services. The default builds a pool of exactly one
 * thread with an unbounded queue, so tasks run one at a time in submission order. It wraps the
 * pool so callers cannot reconfigure it.
 */
package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import threading.NamedThreadFactory;

public final class ExecutorProvider {
    private static final class DefaultExecutorFactory implements ExecutorFactory {
        @Override
        public ExecutorService newExecutor(NamedThreadFactory threadFactory) {
            ThreadPoolExecutor executor = new ThreadPoolExecutor(
                    1,
                    1,
                    60, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    threadFactory
            );
            // Lets even the single core thread exit after sixty idle seconds, so an unused
            // executor keeps no live thread.
            executor.allowCoreThreadTimeOut(true);
            return Executors.unconfigurableExecutorService(executor);
        }
    }

    /**
     * Volatile, so a thread calling getFactory sees the most recently assigned factory.
     */
    private static volatile ExecutorFactory factory = new DefaultExecutorFactory();

    public static ExecutorFactory getFactory() {
        return factory;
    }
}
