package ru.galbeno.app.ui.booking

// Default selector for lazy items: every item gets a null value.
object NoTutorKey : (Any?) -> Any? {
    /**
     * Returns null for every item whatever its input.
     */
    override fun invoke(p1: Any?): Any? = null
}
