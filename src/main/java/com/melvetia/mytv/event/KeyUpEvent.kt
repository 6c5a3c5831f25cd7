/*
 * Carries a key code and its event, which may be null, to event bus subscribers.
 */
package com.melvetia.mytv.event

import android.view.KeyEvent

data class KeyUpEvent(val keyCode: Int, val event: KeyEvent?)
