package com.ralrevel.kotlin.config

typealias DebugUtil = com.ralrevel.kotlin.util2.DebugUtil
