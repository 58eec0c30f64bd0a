/*
 * Room assigns the id on insert when it is 0, and the fixed-width time text sorts as a string in
 * time order.
 */
package memo.core.shared.app.data.note.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A note; createTime is "yyyy-MM-dd HH:mm:ss", the form the list sorts by. */
@Entity(tableName = "note")
class Note {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var title: String? = null
    var content: String? = null
    var createTime: String? = null
    var isTop: Boolean = false
}
