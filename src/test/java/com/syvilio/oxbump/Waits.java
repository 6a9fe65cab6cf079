package com.syvilio.oxbump;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Volley answers on its own threads and delivers on the paused main looper: this runs the looper
 * until a condition holds, for at most five seconds.
 */
final class Waits {

    /** Lets a second pass on the main looper, so animations and posted work finish. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets answers that show nothing new arrive: half a second, each step a second of looper time. */
    static void answers() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            settle();
        }
    }

    /**
     * Each of at most 100 rounds runs 100 ms of looper time, checks, then sleeps 50 ms for
     * Volley's threads. It fails after about 5 s real time and 10 s of looper time.
     */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Condition not met in time");
    }
}
