package com.dev.taxi_inqar.util

/** A value that observers should act on once, such as a message or a navigation. */
open class Event<out T>(private val content: T) {
    var hasBeenHandled = false
        private set

    /** The content the first time it is asked for, then null. */
    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) null else content.also { hasBeenHandled = true }

    /** The same, as the property some callers read. */
    val contentIfNotHandled: T?
        @JvmName("contentIfNotHandledProperty") get() = getContentIfNotHandled()

    fun peekContent(): T = content
}
