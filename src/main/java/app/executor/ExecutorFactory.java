/*
 * Lets callers choose how an executor service is built around a given named thread factory.
 */
package app.executor;

import java.util.concurrent.ExecutorService;

import threading.NamedThreadFactory;

public interface ExecutorFactory {
    ExecutorService newExecutor(NamedThreadFactory threadFactory);
}
