/*
 * Binds eleven values from the booking screen into a tutor-selection callback. Construction stores
 * eight states plus the scope, manager and gson. Each invoke passes them, followed by the chosen
 * tutor, to pickTutor and returns its result. The states are held by reference, so pickTutor sees
 * their contents at the moment the callback fires.
 */
package ru.galbeno.app.ui.booking

import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.BookingTutor

/**
 * Callback taking a BookingTutor and delegating to pickTutor. The eight MutableState<*>
 * fields are positional, so their order must track that function's parameters.
 */
class PickTutorAction : Function1<BookingTutor, Any?> {
    val predmet: MutableState<*>
    val time: MutableState<*>
    val times: MutableState<*>
    val error: MutableState<*>
    val tutorState: MutableState<*>
    val scope: CoroutineScope
    val manager: AuthManager
    val gson: Gson
    val predmets: MutableState<*>
    val loading: MutableState<*>
    val step: MutableState<*>

    constructor(predmet: MutableState<*>, time: MutableState<*>, times: MutableState<*>, error: MutableState<*>, tutorState: MutableState<*>, scope: CoroutineScope, manager: AuthManager, gson: Gson, predmets: MutableState<*>, loading: MutableState<*>, step: MutableState<*>) {
        this.predmet = predmet
        this.time = time
        this.times = times
        this.error = error
        this.tutorState = tutorState
        this.scope = scope
        this.manager = manager
        this.gson = gson
        this.predmets = predmets
        this.loading = loading
        this.step = step
    }

    /**
     * tutor is appended as the twelfth argument and is neither checked nor copied here, so its
     * value reaches pickTutor as given.
     */
    override fun invoke(tutor: BookingTutor): Any? {
        return pickTutor(this.predmet, this.time, this.times, this.error, this.tutorState, this.scope, this.manager, this.gson, this.predmets, this.loading, this.step, tutor)
    }
}
