package ru.galbeno.app.ui.booking

import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.BookingTutor

/**
 * Two-argument callback taking a BookingTutor and a String and forwarding both to pickQuickSlot
 * after the captured states, scope, manager and gson.
 */
class PickQuickSlotAction : Function2<BookingTutor, String, Any?> {
    val tutorState: MutableState<*>
    val time: MutableState<*>
    val predmet: MutableState<*>
    val date: MutableState<*>
    val scope: CoroutineScope
    val manager: AuthManager
    val gson: Gson
    val predmets: MutableState<*>
    val loading: MutableState<*>
    val step: MutableState<*>

    constructor(tutorState: MutableState<*>, time: MutableState<*>, predmet: MutableState<*>, date: MutableState<*>, scope: CoroutineScope, manager: AuthManager, gson: Gson, predmets: MutableState<*>, loading: MutableState<*>, step: MutableState<*>) {
        this.tutorState = tutorState
        this.time = time
        this.predmet = predmet
        this.date = date
        this.scope = scope
        this.manager = manager
        this.gson = gson
        this.predmets = predmets
        this.loading = loading
        this.step = step
    }

    /**
     * tutor and slot go last, in that order. Swapping them would not compile, but swapping any two
     * captured states would.
     */
    override fun invoke(tutor: BookingTutor, slot: String): Any? {
        return pickQuickSlot(this.tutorState, this.time, this.predmet, this.date, this.scope, this.manager, this.gson, this.predmets, this.loading, this.step, tutor, slot)
    }
}
