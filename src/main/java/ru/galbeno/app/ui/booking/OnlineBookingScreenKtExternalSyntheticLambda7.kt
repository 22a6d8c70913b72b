/*
 * Creates a tutor callback that keeps seven references. On each invoke it passes them plus the
 * chosen tutor to chooseTutor and returns the result. It holds no date, time or error state, so
 * chooseTutor receives none of these from here.
 */
package ru.galbeno.app.ui.booking

import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.BookingTutor

/**
 * Callback taking a BookingTutor and delegating to chooseTutor with the tutor state, the scope,
 * manager, gson and three more states.
 */
class ChooseTutorAction : Function1<BookingTutor, Any?> {
    val tutorState: MutableState<*>
    val scope: CoroutineScope
    val manager: AuthManager
    val gson: Gson
    val predmets: MutableState<*>
    val loading: MutableState<*>
    val step: MutableState<*>

    constructor(tutorState: MutableState<*>, scope: CoroutineScope, manager: AuthManager, gson: Gson, predmets: MutableState<*>, loading: MutableState<*>, step: MutableState<*>) {
        this.tutorState = tutorState
        this.scope = scope
        this.manager = manager
        this.gson = gson
        this.predmets = predmets
        this.loading = loading
        this.step = step
    }

    /**
     * tutor is appended as the eighth argument, after step.
     */
    override fun invoke(tutor: BookingTutor): Any? {
        return chooseTutor(this.tutorState, this.scope, this.manager, this.gson, this.predmets, this.loading, this.step, tutor)
    }
}
