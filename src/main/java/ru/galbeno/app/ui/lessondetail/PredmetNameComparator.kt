package ru.galbeno.app.ui.lessondetail

import java.util.Comparator

import ru.galbeno.app.data.model.PredmetOption

/**
 * Orders PredmetOption items by name; other element types fail the cast.
 */
internal class PredmetNameComparator<T> : Comparator<T> {
    override fun compare(maybePo1: T, maybePo2: T): Int {
        return compareValues((maybePo1 as PredmetOption).name, (maybePo2 as PredmetOption).name)
    }
}
