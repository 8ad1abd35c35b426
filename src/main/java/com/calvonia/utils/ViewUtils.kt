/*
 * Visibility helper; GONE, unlike INVISIBLE, also gives up the view's space in the layout.
 */
package com.calvonia.utils

import android.view.View

object ViewUtils {

    /** Shows the view, or takes it out of the layout (GONE). A null view is left alone. */
    @JvmStatic
    fun setVisible(view: View?, visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
