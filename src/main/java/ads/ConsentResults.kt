package ads

/** What a finished consent flow reports to its listener: the flow's own outcome, as it is. */
object ConsentResults {
    fun resultFor(consented: Boolean): Boolean = consented
}
