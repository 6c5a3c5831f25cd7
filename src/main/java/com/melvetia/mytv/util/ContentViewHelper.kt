/*
 * Keeps the root's first child as tall as the window's visible display frame, checking again after
 * every global layout. The root must be a ViewGroup with at least one child.
 */
package com.melvetia.mytv.util

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

class ContentViewHelper(private val root: View) {
    fun attach() {
        val child = (root as ViewGroup).getChildAt(0)
        child.viewTreeObserver.addOnGlobalLayoutListener {
            val height = Rect().also { child.getWindowVisibleDisplayFrame(it) }.height()
            // The height is set only when it differs, so the requestLayout below does not loop
            // layout passes forever.
            if (child.layoutParams.height != height) {
                child.layoutParams.height = height
                child.requestLayout()
            }
        }
    }
}
