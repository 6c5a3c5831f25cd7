/*
 * Sealed status type: Success carries an integer, and Loading and Error carry a message.
 */
package com.melvetia.mytv

sealed class Resource(val message: String?) {
    class Success(val data: Int) : Resource(null)
    class Loading(message: String) : Resource(message)
    class Error(message: String) : Resource(message)
}
