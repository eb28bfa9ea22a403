package com.ralrevel.kotlin.help

object GreenDaoHelp {
    fun getDaoSession() = OfflineCheckDatabase.daoSession
}

typealias DbHelper = GreenDaoHelp
