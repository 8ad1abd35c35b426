/*
 * Lists the play list's lectures and marks one as selected by lecture id rather than position, so
 * the mark stays with the lecture if rows move. convert sets the name view's selected state for
 * the layout to style; setSelectedId only stores the id, so rows change only when they are bound
 * again.
 */
package com.calvonia.lecture.adapter

import android.widget.TextView
import com.calvonia.R
import com.calvonia.base.model.BaseLectureModel
import com.calvonia.lecture.model.LectureInfoModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** The play list's lectures; the selected one, at first the current lecture, is highlighted. */
class RecordPagePlayListAdapter(list: List<BaseLectureModel>, lectureInfo: LectureInfoModel) :
        BaseQuickAdapter<BaseLectureModel, BaseViewHolder>(R.layout.item_play_list, list) {

    private var selectedId = lectureInfo.lecture?.id ?: -1

    fun setSelectedId(id: Int) {
        selectedId = id
    }

    /** The selected lecture's position, or -1 when it is not in the list. */
    fun getSelectedPosition(): Int = data.indexOfFirst { it.id == selectedId }

    override fun convert(helper: BaseViewHolder, item: BaseLectureModel?) {
        helper.setText(R.id.tv_name, item?.name)
        helper.itemView.findViewById<TextView>(R.id.tv_name).isSelected = item?.id == selectedId
    }
}
