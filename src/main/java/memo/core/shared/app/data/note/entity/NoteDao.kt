/*
 * Room generates the implementations; blocking calls like these must run off the main thread
 * unless the database allows otherwise.
 */
package memo.core.shared.app.data.note.entity

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

/** The notes' DAO. */
@Dao
interface NoteDao {
    /**
     * Returns the new row id.
     */
    @Insert
    fun insert(note: Note): Long

    @Update
    fun update(note: Note)

    @Delete
    fun delete(note: Note)

    /**
     * Null when no note has that id.
     */
    @Query("SELECT * FROM note WHERE id = :id")
    fun queryById(id: Int): Note?

    @Query("SELECT * FROM note WHERE isTop = :isTop")
    fun queryByTop(isTop: Boolean): List<Note>
}
