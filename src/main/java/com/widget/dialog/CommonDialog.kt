/*
 * A dialog whose layout is inflated in onCreate, which runs once, on the first show. onDialogBind
 * then gets the dialog and its root view, so listener code can find views and dismiss the dialog;
 * showing it again does not bind again.
 */
package com.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

/** A dialog that inflates its layout when first shown and hands the view to its bind listener. */
class CommonDialog(context: Context, private val layoutId: Int, private val listener: OnDialogBindListener) :
        Dialog(context) {

    interface OnDialogBindListener {
        fun onDialogBind(dialog: CommonDialog, view: View)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        setContentView(view)
        listener.onDialogBind(this, view)
    }
}
