/*
 * Provides one shared Room database for Note rows, built on first request, and hands out the
 * NoteDao through which note reads and writes go.
 */
package com.gm.memo.hearthappy.ui.note.dao

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

import com.gm.memo.hearthappy.app.SkyMyApplication

import memo.core.shared.app.data.note.entity.Note
import memo.core.shared.app.data.note.entity.NoteDao

@Database(entities = [Note::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun noteDao(): NoteDao

    companion object {
        private var instance: AppDatabase? = null

        /**
         * Synchronized so that concurrent first callers share one build; without it two threads
         * could both see null and each build a separate database.
         */
        @Synchronized
        fun getInstance(): AppDatabase {
            if (instance == null) {
                instance = Room.databaseBuilder(
                    SkyMyApplication.runningActivity(), AppDatabase::class.java,
                    "_APP_DATABASE"
                ).addCallback(object : Callback() {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)
                    }
                }).build()
            }
            return instance!!
        }
    }

}
