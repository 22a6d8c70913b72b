/*
 * Supplies a Comparator that orders PredmetOption values by their name's natural order.
 */
package ru.galbeno.app.ui.lessondetail

import java.util.Comparator

import ru.galbeno.app.data.model.PredmetOption

/**
 * Orders PredmetOption items by name.
 */
internal class PredmetNameComparator : Comparator<PredmetOption> {
    override fun compare(option1: PredmetOption, option2: PredmetOption): Int {
        // compareValues puts a null name, if the type allows one, before any non-null name.
        return compareValues(option1.name, option2.name)
    }
}
