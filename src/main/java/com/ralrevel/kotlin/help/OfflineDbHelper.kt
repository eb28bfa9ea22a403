/*
 * Opens the greenDAO offline database and, when the schema version rises, runs
 * SchemaMigrationHelper over the offline order, car image and check item DAOs. A nested callback
 * lets that helper create and drop all DaoMaster tables while it migrates.
 */
package com.ralrevel.kotlin.help

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.ralrevel.price.help.SchemaMigrationHelper
import greenDao.DaoMaster
import greenDao.OfflineCarImgDao
import greenDao.OfflineCheckItemDao
import greenDao.OfflineOrderDao
import org.greenrobot.greendao.database.Database

class OfflineDbHelper : DaoMaster.OpenHelper {

    constructor(context: Context?, name: String?) : super(context, name)

    constructor(context: Context?, name: String?, factory: SQLiteDatabase.CursorFactory?) : super(context, name, factory)

    override fun onUpgrade(db: Database, oldVersion: Int, newVersion: Int) {
        super.onUpgrade(db, oldVersion, newVersion)
        // Migration runs only on an upgrade; an equal or lower new version skips it.
        if (newVersion > oldVersion) {
            SchemaMigrationHelper.migrate(
                db, OfflineSchemaCallback(), OfflineOrderDao::class.java, OfflineCarImgDao::class.java
                , OfflineCheckItemDao::class.java
            )
        }
    }

    /**
     * Lets the migration helper create and drop tables through DaoMaster, passing the ifExists
     * flag through unchanged.
     */
    internal class OfflineSchemaCallback : SchemaMigrationHelper.MigrationCallback {
        override fun createTables(db: Database?, ifExists: Boolean) {
            DaoMaster.createAllTables(db, ifExists)
        }

        override fun dropTables(db: Database?, ifExists: Boolean) {
            DaoMaster.dropAllTables(db, ifExists)
        }
    }
}
