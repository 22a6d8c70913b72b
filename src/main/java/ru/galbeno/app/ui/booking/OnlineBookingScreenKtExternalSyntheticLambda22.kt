package ru.galbeno.app.ui.booking

import androidx.compose.foundation.lazy.LazyListScope
import java.text.SimpleDateFormat
import java.util.Date
import ru.galbeno.app.data.model.BookingTutor

/**
 * Receives a LazyListScope and passes it to predmetStepItems together with the tutor, time, loading flag, subjects,
 * format, date and callback captured at construction.
 */
class PredmetStepItems : Function1<LazyListScope, Any?> {
    val tutor: BookingTutor
    val time: String
    val loading: Boolean
    val predmets: List<*>
    val format: SimpleDateFormat
    val date: Date
    val onPickPredmet: Function1<*, *>

    constructor(tutor: BookingTutor, time: String, loading: Boolean, predmets: List<*>, format: SimpleDateFormat, date: Date, onPickPredmet: Function1<*, *>) {
        this.tutor = tutor
        this.time = time
        this.loading = loading
        this.predmets = predmets
        this.format = format
        this.date = date
        this.onPickPredmet = onPickPredmet
    }

    /**
     * The list scope is supplied per call and appended last.
     */
    override fun invoke(listScope: LazyListScope): Any? {
        return predmetStepItems(this.tutor, this.time, this.loading, this.predmets, this.format, this.date, this.onPickPredmet, listScope)
    }
}
