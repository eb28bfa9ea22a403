/*
 * Passes the test-channel flag from InitTask to BuglyInitializer.initBugly.
 */
package com.ralrevel.kotlin.modules.application.startup

import com.ralrevel.kotlin.modules.application.BuglyInitializer

class FlagSyncTask : InitTask {
    override fun execute() {
        BuglyInitializer.initBugly(isTestOnly)
    }
}
