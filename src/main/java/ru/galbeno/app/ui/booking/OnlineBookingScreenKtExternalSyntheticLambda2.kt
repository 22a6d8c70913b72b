/*
 * Holds one snapshot of a time-selection step and renders it through timeStepContent each time
 * Compose invokes it with a composer. Every field is a val assigned once in the constructor, so
 * the date, time, slot list, loading flag and error it shows stay as they were when this instance
 * was built. The four callbacks are passed along untouched, and so they handle user actions.
 */
package ru.galbeno.app.ui.booking

import androidx.compose.runtime.Composer
import java.text.SimpleDateFormat
import java.util.Date
import ru.galbeno.app.data.model.BookingPredmet
import ru.galbeno.app.data.model.BookingTutor

/**
 * Composable content lambda with the (Composer, Int) shape. It forwards captured data plus the
 * composer to timeStepContent.
 */
class TimeStepContent : Function2<Composer, Int, Any?> {
    val date: Date
    val time: String
    val times: List<*>
    val loading: Boolean
    val tutor: BookingTutor
    val predmet: BookingPredmet
    val format: SimpleDateFormat
    val onPreviousDay: Function0<*>
    val onPickTime: Function1<*, *>
    val onNextDay: Function0<*>
    val onBack: Function0<*>
    val error: String
    /**
     * flags and flags1 are stored as given and forwarded after error. They are separate from the
     * changed argument that invoke receives on each call.
     */
    val flags: Int
    val flags1: Int

    constructor(date: Date, time: String, times: List<*>, loading: Boolean, tutor: BookingTutor, predmet: BookingPredmet, format: SimpleDateFormat, onPreviousDay: Function0<*>, onPickTime: Function1<*, *>, onNextDay: Function0<*>, onBack: Function0<*>, error: String, flags: Int, flags1: Int) {
        this.date = date
        this.time = time
        this.times = times
        this.loading = loading
        this.tutor = tutor
        this.predmet = predmet
        this.format = format
        this.onPreviousDay = onPreviousDay
        this.onPickTime = onPickTime
        this.onNextDay = onNextDay
        this.onBack = onBack
        this.error = error
        this.flags = flags
        this.flags1 = flags1
    }

    /**
     * composer and changed are appended after flags1, so timeStepContent receives sixteen
     * arguments in this fixed order.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        return timeStepContent(this.date, this.time, this.times, this.loading, this.tutor, this.predmet, this.format, this.onPreviousDay, this.onPickTime, this.onNextDay, this.onBack, this.error, this.flags, this.flags1, composer, changed)
    }
}
