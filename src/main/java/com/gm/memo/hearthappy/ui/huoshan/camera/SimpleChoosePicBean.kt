package com.gm.memo.hearthappy.ui.huoshan.camera

/** A picture of the single-choice grid (type 1: a picture of the device). */
class SimpleChoosePicBean(var path: String, var type: Int)
