/*
 * Shows short toasts through the application context, so the toast does not hold on to an
 * activity.
 */
package com.util.toast

import android.content.Context
import android.widget.Toast

object ToastUtils {

    @JvmStatic
    fun show(context: Context, text: CharSequence) {
        Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT).show()
    }
}
