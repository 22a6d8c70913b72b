package ru.galbeno.app.ui.lessondetail

import java.util.Comparator

import kotlin.Pair

/**
 * Orders Pair elements by their first string.
 */
internal class PredmetPairComparator : Comparator<Pair<String, *>> {
    override fun compare(pair1: Pair<String, *>, pair2: Pair<String, *>): Int {
        return compareValues(pair1.first, pair2.first)
    }
}
