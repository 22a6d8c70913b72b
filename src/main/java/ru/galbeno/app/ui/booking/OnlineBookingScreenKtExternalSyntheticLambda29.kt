package ru.galbeno.app.ui.booking

import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.BookingTutor

/**
 * Callback taking a BookingTutor and delegating to tutorStepLambda. The eight MutableState<*>
 * fields are positional, so their order must track that function's parameters.
 */
class OnlineBookingScreenKtExternalSyntheticLambda29 : Function1<BookingTutor, Any?> {
    val state: MutableState<*>
    val state1: MutableState<*>
    val state2: MutableState<*>
    val state3: MutableState<*>
    val state4: MutableState<*>
    val scope: CoroutineScope
    val manager: AuthManager
    val gson: Gson
    val state5: MutableState<*>
    val state6: MutableState<*>
    val state7: MutableState<*>

    constructor(state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>, state3: MutableState<*>, state4: MutableState<*>, scope: CoroutineScope, manager: AuthManager, gson: Gson, state5: MutableState<*>, state6: MutableState<*>, state7: MutableState<*>) {
        this.state = state
        this.state1 = state1
        this.state2 = state2
        this.state3 = state3
        this.state4 = state4
        this.scope = scope
        this.manager = manager
        this.gson = gson
        this.state5 = state5
        this.state6 = state6
        this.state7 = state7
    }

    /**
     * The tutor argument is passed as the final parameter, after every captured value. This class
     * does no null or validity check on it.
     */
    override fun invoke(tutor: BookingTutor): Any? {
        return tutorStepLambda(this.state, this.state1, this.state2, this.state3, this.state4, this.scope, this.manager, this.gson, this.state5, this.state6, this.state7, tutor)
    }
}
