package com.ralrevel.stubserver

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper until done() holds, as requests answer on background threads; with a step, the looper's
 * clock moves on by it each round, so delayed posts run too. It gives up after 300 rounds and 30 s of the
 * machine's time, both: on a busy machine the replies and layouts come later.
 */
fun waitFor(step: Duration = Duration.ZERO, done: () -> Boolean) {
    val until = System.nanoTime() + Duration.ofSeconds(30).toNanos()
    var round = 0
    while (round++ < 300 || System.nanoTime() < until) {
        shadowOf(Looper.getMainLooper()).idleFor(step)
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}
