package ru.galbeno.app.ui.lessondetail

import java.util.Comparator

import kotlin.Pair

/**
 * Orders Pair elements by their first string; other element types fail the cast.
 */
internal class PredmetPairComparator<T> : Comparator<T> {
    @Suppress("UNCHECKED_CAST")
    override fun compare(maybePair1: T, maybePair2: T): Int {
        return compareValues((maybePair1 as Pair<String, *>).first, (maybePair2 as Pair<String, *>).first)
    }
}
