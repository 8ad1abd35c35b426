/*
 * A fragment base that records the id of the view a page places it in, set through setContainerId.
 */
package com.calvonia.base.fragment

import android.support.v4.app.Fragment

open class BaseFragment : Fragment() {

    /** The id of the view that the page puts this fragment in. */
    var containerId: Int = 0
        private set

    fun setContainerId(id: Int) {
        containerId = id
    }
}
