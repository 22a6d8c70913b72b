package ru.galbeno.app.ui.booking

import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.BookingTutor

/**
 * Callback taking a BookingTutor and delegating to reloadTimes. It captures the date format
 * alongside states, scope, manager and gson.
 */
class ReloadTimesAction : Function1<BookingTutor, Any?> {
    val date: MutableState<*>
    val times: MutableState<*>
    val time: MutableState<*>
    val loading: MutableState<*>
    val error: MutableState<*>
    val scope: CoroutineScope
    val predmet: MutableState<*>
    val manager: AuthManager
    val gson: Gson
    val step: MutableState<*>
    val format: SimpleDateFormat

    /**
     * The predmet parameter sits between scope and manager, unlike its neighbours. Keep this
     * position in step with reloadTimes's signature.
     */
    constructor(date: MutableState<*>, times: MutableState<*>, time: MutableState<*>, loading: MutableState<*>, error: MutableState<*>, scope: CoroutineScope, predmet: MutableState<*>, manager: AuthManager, gson: Gson, step: MutableState<*>, format: SimpleDateFormat) {
        this.date = date
        this.times = times
        this.time = time
        this.loading = loading
        this.error = error
        this.scope = scope
        this.predmet = predmet
        this.manager = manager
        this.gson = gson
        this.step = step
        this.format = format
    }

    /**
     * The tutor argument is appended after the captured format, as the last parameter.
     */
    override fun invoke(tutor: BookingTutor): Any? {
        return reloadTimes(this.date, this.times, this.time, this.loading, this.error, this.scope, this.predmet, this.manager, this.gson, this.step, this.format, tutor)
    }
}
