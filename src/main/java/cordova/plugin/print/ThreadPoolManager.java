/*
 * Holds one eagerly created fixed thread pool, which callers reach through getInstance to run
 * Runnable tasks asynchronously.
 */
package cordova.plugin.print;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class ThreadPoolManager {
    private static final ThreadPoolManager manager = new ThreadPoolManager();
    private ExecutorService service;

    private ThreadPoolManager() {
        int count = Runtime.getRuntime().availableProcessors();
        // Twenty threads per processor, so 4 processors give 80; further tasks wait in the queue.
        service = Executors.newFixedThreadPool(count * 20);
    }

    public static ThreadPoolManager getInstance() {
        return manager;
    }

    public void executeTask(Runnable runnable) {
        service.execute(runnable);
    }
}
