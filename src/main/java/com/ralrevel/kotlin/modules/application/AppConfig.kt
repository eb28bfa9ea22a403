package com.ralrevel.kotlin.modules.application

/**
 * Keys of the SDKs the start sets up for release builds (test builds use their own, see BuglyInitializer).
 */
object AppConfig {

    object BuglyConfig {
        const val APP_ID = "YOUR_BUGLY_APP_ID"
    }
}
