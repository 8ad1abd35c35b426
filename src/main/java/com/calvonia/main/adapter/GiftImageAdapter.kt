/*
 * Shows each cover url as an image, with a null url parsed as an empty Uri.
 */
package com.calvonia.main.adapter

import android.net.Uri
import android.widget.ImageView
import com.calvonia.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** The gift bags' cover urls; a click on a cover is a child click. */
class GiftImageAdapter(data: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_gift_image, data) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.itemView.findViewById<ImageView>(R.id.iv_cover).setImageURI(Uri.parse(item ?: ""))
        // Registering iv_cover makes a tap on it reach the adapter's child click listener instead
        // of the item click listener.
        helper.addOnClickListener(R.id.iv_cover)
    }
}
