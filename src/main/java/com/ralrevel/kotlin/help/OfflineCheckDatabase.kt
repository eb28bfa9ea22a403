/*
 * Opens the offline-check database file through OfflineDbHelper and keeps one DAO session for it.
 * initDatabase must run before daoSession is read, or the lateinit access throws.
 */
package com.ralrevel.kotlin.help

import com.ralrevel.kotlin.modules.application.DingjiaApplication
import greenDao.DaoMaster
import greenDao.DaoSession

object OfflineCheckDatabase {
    lateinit var daoSession: DaoSession
        private set
    private var dbName = "db_offline_check.db"

    fun initDatabase() {
        val helper = OfflineDbHelper(DingjiaApplication.getInstance(), dbName)
        val db = helper.writableDatabase
        daoSession = DaoMaster(db).newSession()
    }
}
