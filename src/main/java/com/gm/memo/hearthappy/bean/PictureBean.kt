package com.gm.memo.hearthappy.bean

/** A picture offered by NotebookPictureDialog: its drawable or mipmap id. */
class PictureBean(var iconId: Int)
