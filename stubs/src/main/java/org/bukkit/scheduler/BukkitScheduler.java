package org.bukkit.scheduler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's scheduler: tasks for the main thread wait in a queue that the server's main
 * loop runs; async tasks run one after another on a thread of their own.
 */
public class BukkitScheduler {
    private final BlockingQueue<Runnable> mainThread = new LinkedBlockingQueue<>();
    private final ExecutorService async = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Server async");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicInteger running = new AtomicInteger();
    private final Consumer<Throwable> errors;

    public BukkitScheduler(Consumer<Throwable> errors) {
        this.errors = errors;
    }

    public void runTask(Plugin plugin, Runnable task) {
        mainThread.add(task);
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        running.incrementAndGet();
        async.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                errors.accept(e);
            } finally {
                running.decrementAndGet();
            }
        });
    }

    /** Runs the next main-thread task, waiting for one at most the given time. */
    public void runNext(long millis) {
        try {
            Runnable task = mainThread.poll(millis, TimeUnit.MILLISECONDS);
            if (task != null) {
                task.run();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            errors.accept(e);
        }
    }

    /** Runs main-thread tasks until neither thread has any left. */
    public void runUntilIdle() {
        while (running.get() > 0 || !mainThread.isEmpty()) {
            runNext(5);
        }
    }
}
