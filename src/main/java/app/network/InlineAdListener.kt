package app.network

/** Told once when the offline prompt goes away, or when no prompt is shown. */
fun interface InlineAdListener {
    fun onDismiss()
}
