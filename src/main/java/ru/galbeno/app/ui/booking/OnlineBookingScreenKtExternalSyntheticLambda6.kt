package ru.galbeno.app.ui.booking

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.BookingTutor

/**
 * Callback taking a BookingTutor and a String and forwarding them to predmetStepLambda. The three
 * State<*> fields are read-only, while the remaining states are mutable.
 */
class OnlineBookingScreenKtExternalSyntheticLambda6 : Function2<BookingTutor, String, Any?> {
    val state: MutableState<*>
    val state1: MutableState<*>
    val scope: CoroutineScope
    val state2: MutableState<*>
    val state3: State<*>
    val state4: State<*>
    val state5: State<*>
    val state6: MutableState<*>
    val state7: MutableState<*>
    val manager: AuthManager
    val gson: Gson
    val state8: MutableState<*>

    /**
     * Parameters of type MutableState<*> and State<*> are interleaved. Their order must mirror
     * predmetStepLambda, because a same-typed swap is not caught by the compiler.
     */
    constructor(state: MutableState<*>, state1: MutableState<*>, scope: CoroutineScope, state2: MutableState<*>, state3: State<*>, state4: State<*>, state5: State<*>, state6: MutableState<*>, state7: MutableState<*>, manager: AuthManager, gson: Gson, state8: MutableState<*>) {
        this.state = state
        this.state1 = state1
        this.scope = scope
        this.state2 = state2
        this.state3 = state3
        this.state4 = state4
        this.state5 = state5
        this.state6 = state6
        this.state7 = state7
        this.manager = manager
        this.gson = gson
        this.state8 = state8
    }

    /**
     * tutor and text are appended last, after gson and state8.
     */
    override fun invoke(tutor: BookingTutor, text: String): Any? {
        return predmetStepLambda(this.state, this.state1, this.scope, this.state2, this.state3, this.state4, this.state5, this.state6, this.state7, this.manager, this.gson, this.state8, tutor, text)
    }
}
