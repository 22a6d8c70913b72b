package ru.galbeno.app.ui.booking

import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.BookingTutor

/**
 * Two-argument callback taking a BookingTutor and a String and forwarding both to timeStepLambda
 * after the captured states, scope, manager and gson.
 */
class OnlineBookingScreenKtExternalSyntheticLambda30 : Function2<BookingTutor, String, Any?> {
    val state: MutableState<*>
    val state1: MutableState<*>
    val state2: MutableState<*>
    val state3: MutableState<*>
    val scope: CoroutineScope
    val manager: AuthManager
    val gson: Gson
    val state4: MutableState<*>
    val state5: MutableState<*>
    val state6: MutableState<*>

    constructor(state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>, state3: MutableState<*>, scope: CoroutineScope, manager: AuthManager, gson: Gson, state4: MutableState<*>, state5: MutableState<*>, state6: MutableState<*>) {
        this.state = state
        this.state1 = state1
        this.state2 = state2
        this.state3 = state3
        this.scope = scope
        this.manager = manager
        this.gson = gson
        this.state4 = state4
        this.state5 = state5
        this.state6 = state6
    }

    /**
     * tutor and text go last, in that order. Swapping them would not compile, but swapping any two
     * captured states would.
     */
    override fun invoke(tutor: BookingTutor, text: String): Any? {
        return timeStepLambda(this.state, this.state1, this.state2, this.state3, this.scope, this.manager, this.gson, this.state4, this.state5, this.state6, tutor, text)
    }
}
