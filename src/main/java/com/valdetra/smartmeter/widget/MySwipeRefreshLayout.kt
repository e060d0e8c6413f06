/*
 * A SwipeRefreshLayout that decides during each touch gesture whether its parent may intercept. A
 * mostly horizontal drag hands the gesture to the parent unless vertical movement has already
 * started. A vertical drag keeps the gesture in this view. The flag resets on up or cancel, and
 * every event still passes to the normal dispatch.
 */
package com.valdetra.smartmeter.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class MySwipeRefreshLayout : SwipeRefreshLayout {
    constructor(context: Context,attes: AttributeSet): super(context,attes){}

    constructor(context: Context): super(context) { }

    private var startX: Int = 0
    private var startY: Int = 0
    private var beginScrolll:Boolean = false

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        when(ev.action) {
            MotionEvent.ACTION_DOWN-> {
                startX = ev.x.toInt()
                startY = ev.y.toInt()
                // The parent is blocked at first so that the first moves reach this view before
                // the direction is known.
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE-> {
                val endX:Int = ev.x.toInt()
                val endY:Int = ev.y.toInt()
                val  disX:Int = Math.abs(endX - startX)
                val  disY:Int = Math.abs(endY - startY)
                // For example, dx 30 and dy 10 counts as horizontal, while equal distances change
                // nothing.
                if(disX > disY) {
                    if (!beginScrolll) parent.requestDisallowInterceptTouchEvent(false)
                } else if (disY > disX) {
                    // Once the drag has been vertical, later horizontal moves in the same gesture
                    // no longer release the parent.
                    beginScrolll = true
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_CANCEL-> {  parent.requestDisallowInterceptTouchEvent(false);  beginScrolll = false }
            MotionEvent.ACTION_UP-> {  parent.requestDisallowInterceptTouchEvent(false);  beginScrolll = false }
        }

        return super.dispatchTouchEvent(ev)
    }
}
