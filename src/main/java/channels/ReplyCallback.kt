package channels

interface ReplyCallback {
    fun onKeyEventHandled(o: Any?)
}
