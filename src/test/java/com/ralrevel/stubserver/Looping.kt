package com.ralrevel.stubserver

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper until done() holds, as requests answer on background threads; with a step, the looper's
 * clock moves on by it each round, so delayed posts run too.
 */
fun waitFor(step: Duration = Duration.ZERO, done: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idleFor(step)
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}
