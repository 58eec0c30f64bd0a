package app.main.core.common.ui.wardrobe

import android.text.TextUtils
import com.gm.memo.hearthappy.ui.wardrobe.WardrobeBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import device.id.SpUtils

/** 衣橱列表的 SP 存取 */
object WardrobeStore {

    @JvmStatic
    fun loadWardrobe(): ArrayList<WardrobeBean> {
        val wardrobeStr = SpUtils.getString("wardrobe")
        if (TextUtils.isEmpty(wardrobeStr)) return arrayListOf()
        val type = object : TypeToken<List<WardrobeBean>>() {}.type
        return Gson().fromJson(wardrobeStr, type)
    }

    fun saveItem(item: WardrobeBean) {
        val list = loadWardrobe()
        // Entries match on both id and category. A match is replaced, and the saved item moves to the
        // end.
        list.removeAll { it.id == item.id && it.category == item.category }
        list.add(item)
        saveList(list)
    }

    fun saveList(list: List<WardrobeBean>) {
        // An empty list is stored as an empty string, which loadWardrobe reads back as an empty
        // list.
        if (list.isEmpty()) {
            SpUtils.put("wardrobe", "")
        } else {
            SpUtils.put("wardrobe", Gson().toJson(list))
        }
    }
}
