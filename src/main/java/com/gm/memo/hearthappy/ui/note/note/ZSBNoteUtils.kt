/*
 * Runs note reads and writes against the app database on background coroutines and reports back
 * through optional callbacks. Each method starts its own CoroutineScope on Dispatchers.IO, so
 * callbacks run on an IO thread rather than the caller's, and callers must switch threads before
 * touching UI. One shared instance comes from the companion's get(), and the database is fetched
 * lazily on first use. Failures are caught inside each coroutine: writes still call back, and
 * reads call back with null.
 */
package com.gm.memo.hearthappy.ui.note.note

import device.id.DateUtils
import com.gm.memo.hearthappy.ui.note.dao.AppDatabase
import memo.core.shared.app.data.note.entity.Note
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ZSBNoteUtils {

    /**
     * Resolved on the first DAO call, not when the singleton is built.
     */
    private val appDatabase by lazy { AppDatabase.getInstance() }

    fun updateNote(bean: Note, then: (() -> Unit)?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                getDatabase()?.noteDao()!!.update(bean)
                then?.let { it.invoke() }
            } catch (e: Exception) {
                // the callback runs whether or not the update worked
                then?.let { it.invoke() }
            }
        }
    }

    fun getDatabase(): AppDatabase? = appDatabase

    fun deleteNote(bean: Note, then: (() -> Unit)?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                getDatabase()?.noteDao()!!.delete(bean)
                then?.let { it.invoke() }
            } catch (e: Exception) {
                // the callback runs whether or not the delete worked
                then?.let { it.invoke() }
            }
        }
    }

    /**
     * Passes the note that queryById returns, or null when the query throws.
     */
    fun queryNote(id: Int, then: ((Note?) -> Unit)?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val note = getDatabase()?.noteDao()!!.queryById(id)
                then?.invoke(note)
            } catch (e: Exception) {
                then?.invoke(null)
            }
        }
    }

    /**
     * Pinned notes come first, then unpinned ones, each group newest first by createTime; pinned
     * notes at 10:00 and 12:00 with an unpinned one at 11:00 yield 12:00, 10:00, 11:00.
     */
    fun getTopList(then: ((MutableList<Note?>?) -> Unit)?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val queryByTopList = getDatabase()?.noteDao()!!.queryByTop(true)
                val queryByUnTopList = getDatabase()?.noteDao()!!.queryByTop(false)
                // newest first in both groups
                queryByTopList?.let { Collections.sort(it) { a, b -> DateUtils.parse(b.createTime, "yyyy-MM-dd HH:mm:ss")!!.compareTo(DateUtils.parse(a.createTime, "yyyy-MM-dd HH:mm:ss")) }}
                queryByUnTopList?.let { Collections.sort(it) { a, b -> DateUtils.parse(b.createTime, "yyyy-MM-dd HH:mm:ss")!!.compareTo(DateUtils.parse(a.createTime, "yyyy-MM-dd HH:mm:ss")) }}
                val mutableList = mutableListOf<Note?>()
                queryByTopList?.let { mutableList.addAll(it.toMutableList()) }
                queryByUnTopList?.let { mutableList.addAll(it.toMutableList()) }
                then?.let { it.invoke(mutableList.toMutableList()) }
            } catch (e: Exception) {
                // Any exception in the try block, including one from parsing a createTime while
                // sorting, gives null rather than a partial list.
                then?.let { it.invoke(null) }
            }
        }
    }

    fun insertNote(bean: Note, then: (() -> Unit)?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                getDatabase()?.noteDao()!!.insert(bean)
                then?.let { it.invoke() }
            } catch (e: Exception) {
                // the callback runs whether or not the insert worked
                then?.let { it.invoke() }
            }
        }
    }

    companion object {
        private var instance: ZSBNoteUtils? = null
        private fun getInstance(): ZSBNoteUtils? = instance
        private fun setInstance(repository: ZSBNoteUtils?) {
            instance = repository
        }

        /**
         * Synchronized so that concurrent first calls build only one instance.
         */
        @Synchronized
        fun get(): ZSBNoteUtils {
            if (getInstance() == null) setInstance(ZSBNoteUtils())
            return getInstance()!!
        }
    }
}
