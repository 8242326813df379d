package app.uk.co.incase.willans.utilities;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One background thread for database and network work, so jobs run in the order they were
 * submitted. A job must not wait on another job's Future.
 */
public class AppExecutorService {
    private static final AppExecutorService instance = new AppExecutorService();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static AppExecutorService getInstance() {
        return instance;
    }

    public <T> Future<T> submitRunnable(Callable<T> callable) {
        // An exception thrown by the callable is kept in the Future and surfaces only from get().
        return executor.submit(callable);
    }
}
