/*
 * Gift bag JSON; can_receive stays null, not an empty list, when the JSON has no such array.
 */
package com.calvonia.main.model

import com.calvonia.base.model.BaseLectureModel

class BagsModel(val can_receive: List<CanReceiveBean>? = null) {

    /** One gift bag: the lecture it gives and its original price. */
    class CanReceiveBean(
            val money: String = "",
            val lecture: BaseLectureModel = BaseLectureModel()
    )
}
