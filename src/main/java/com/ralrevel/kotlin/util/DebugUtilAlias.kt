package com.ralrevel.kotlin.util

typealias DebugUtil = com.ralrevel.kotlin.util2.DebugUtil
