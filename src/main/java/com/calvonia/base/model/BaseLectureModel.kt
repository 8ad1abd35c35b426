/*
 * Plain lecture, channel and live-room records; since every parameter has a default, a JSON object
 * that lacks a field keeps the default (id -1, empty text, popularity 0).
 */
package com.calvonia.base.model

/** One lecture, as the gift bags and the play lists read it. */
class BaseLectureModel(
        val id: Int = -1,
        val name: String = "",
        val lecture_mode: String = "",
        val channel: ChannelModel = ChannelModel()
)

class ChannelModel(
        val id: Int = -1,
        val name: String = "",
        val subtitle: String = "",
        val popular: Int = 0,
        val cover_url: String = ""
)

class LiveroomModel(val id: Int = -1)
