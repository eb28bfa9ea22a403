package com.ralrevel.keyboards.constants

/**
 * 说明： 键盘模式
 */
object KeyboardModes {
    /**
     * Mode values are plain ints, so each must stay distinct.
     */
    const val MODE_NONE         = 0  // 默认（无键盘）
    const val MODE_PLATE        = 1  // 车牌键盘
    const val MODE_NEW_ENERGY   = 2  // 新能源车牌用到的键盘
}
