/*
 * Wraps each screen test: before() starts the catalogue server and routes every task the app
 * starts through a counting executor, and after() waits for that work to end, stops the server and
 * clears the static state the next test would otherwise inherit. settle() and waitFor() drive the
 * main looper by hand, because background tasks post their answers there and nothing else runs it.
 * settle() relies on the shared counter to know that no task is still queued or running.
 */
package com.dornelia.khmersong;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import com.dornelia.khmersong.services.PlayerService;
import com.dornelia.utils.AppState;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.catalog.CatalogServer;

/**
 * Shared by the screen tests: runs the catalogue stand-in as the app's proxy, and resets the
 * process-wide state (AppState, the default EventBus, the player) that outlives one test.
 */
public class CatalogRule extends ExternalResource {
    /**
     * Public so tests can read what the server recorded (suggestions, views, downloads); a new one
     * is set in each before().
     */
    public CatalogServer server;

    /** Background tasks started and not done; a task's answer is posted to the main looper before it is done. */
    private static final AtomicInteger tasksRunning = new AtomicInteger();

    @Override
    protected void before() throws Throwable {
        server = CatalogServer.startAsProxy();
        // The app's tasks still run one after another on AsyncTask's executor, counted for settle().
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Counted when queued, not when started, so a task waiting behind another on the
            // serial executor still keeps settle() from returning.
            tasksRunning.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    // Decremented in finally, so a task that throws cannot leave the count above
                    // zero and make settle() time out.
                    tasksRunning.decrementAndGet();
                }
            });
        });
    }

    @Override
    protected void after() {
        // Settled before the server stops and the statics are cleared, so a late answer cannot
        // reach a stopped server or write into the next test's state.
        settle();
        server.stop();
        AppState.songList.clear();
        AppState.currentPosition = 0;
        AppState.searchQuery = "";
        AppState.isPlaying = false;
        PlayerService.player = null;
        try {
            // Clearing EventBus's static default instance makes the next EventBus.getDefault()
            // build a fresh bus, so subscribers registered by this test's screens cannot receive
            // the next test's events.
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Background tasks started and not done. */
    static int tasks() {
        return tasksRunning.get();
    }

    /**
     * Runs the main looper until no background task (catalogue request or database load) runs or
     * waits, and none has an answer still to deliver: a screen is left, or a test ends, only then.
     */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        waitFor(() -> {
            if (tasksRunning.get() > 0 || !looper.isIdle()) return false;
            // A layout or a load posted a moment ahead can start a task: run what falls due within 50 ms.
            Duration next = looper.getNextScheduledTaskTime();
            long due = next.toMillis() - SystemClock.uptimeMillis();
            // A zero time means nothing is scheduled. Example: with the clock at 1000 and a task
            // due at 1030, due is 30, so the looper is advanced 30 ms and the check repeats; a
            // task due at 1200 is left queued and the looper counts as settled.
            if (next.isZero() || due > 50) return true;
            looper.idleFor(Duration.ofMillis(due));
            return false;
        });
    }

    /** Runs the main looper until the condition holds; background tasks post their results there. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time because idle() never advances the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before the first check lets results that are already posted satisfy the
            // condition at once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 10 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
