/*
 * Turns a view's clicks into an Observable. The view holds a single click listener, so a new
 * subscription replaces the previous subscriber's listener.
 */
package com.util

import android.view.View
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable
import io.reactivex.disposables.Disposables

/** Emits the view on each click; disposing clears the click listener. A null view never emits. */
class ViewClickObservable(private val view: View?) : Observable<View>() {

    override fun subscribeActual(observer: Observer<in View>) {
        val target = view
        if (target == null) {
            // A null view gets a subscriber an already disposed handle and nothing is ever
            // emitted.
            observer.onSubscribe(Disposables.disposed())
            return
        }
        val listener = object : MainThreadDisposable(), View.OnClickListener {
            override fun onClick(v: View) {
                // The isDisposed check drops a click that arrives after disposal.
                if (!isDisposed) observer.onNext(v)
            }

            override fun onDispose() {
                // MainThreadDisposable runs onDispose on the main thread, where the view's
                // listener may be changed.
                target.setOnClickListener(null)
            }
        }
        // onSubscribe has to come before any emission, so it is called before the listener can
        // fire.
        observer.onSubscribe(listener)
        target.setOnClickListener(listener)
    }
}
