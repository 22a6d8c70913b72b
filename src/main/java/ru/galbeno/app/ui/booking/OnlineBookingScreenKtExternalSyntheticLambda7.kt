package ru.galbeno.app.ui.booking

import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.BookingTutor

/**
 * Callback taking a BookingTutor and delegating to instructorStepLambda with one state, the scope,
 * manager, gson and three more states.
 */
class OnlineBookingScreenKtExternalSyntheticLambda7 : Function1<BookingTutor, Any?> {
    val state: MutableState<*>
    val scope: CoroutineScope
    val manager: AuthManager
    val gson: Gson
    val state1: MutableState<*>
    val state2: MutableState<*>
    val state3: MutableState<*>

    constructor(state: MutableState<*>, scope: CoroutineScope, manager: AuthManager, gson: Gson, state1: MutableState<*>, state2: MutableState<*>, state3: MutableState<*>) {
        this.state = state
        this.scope = scope
        this.manager = manager
        this.gson = gson
        this.state1 = state1
        this.state2 = state2
        this.state3 = state3
    }

    /**
     * The tutor argument is passed last, and this class does no check on it.
     */
    override fun invoke(tutor: BookingTutor): Any? {
        return instructorStepLambda(this.state, this.scope, this.manager, this.gson, this.state1, this.state2, this.state3, tutor)
    }
}
