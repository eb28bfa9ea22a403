/*
 * A startup task whose only work is to hand LoginActivity's class to LoginUtils.setLoginActivity
 * when the task runs.
 */
package com.ralrevel.kotlin.modules.application.startup

import com.ralrevel.price.activity.LoginActivity
import com.peldevia.utillibrary.LoginUtils

class LoginStartupTask : InitTask {

    override fun execute() {
        LoginUtils.setLoginActivity(LoginActivity::class.java)
    }
}
