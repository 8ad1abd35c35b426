package com.calvonia.lecture.model

import com.calvonia.base.model.BaseLectureModel
import com.calvonia.base.model.ChannelModel
import com.calvonia.base.model.LiveroomModel

/** The current lecture with its channel and live room; is_self marks the viewer's own lecture. */
class LectureInfoModel(
        val lecture: BaseLectureModel? = null,
        val channel: ChannelModel = ChannelModel(),
        val liveroom: LiveroomModel = LiveroomModel(),
        val is_self: Boolean = false
)
