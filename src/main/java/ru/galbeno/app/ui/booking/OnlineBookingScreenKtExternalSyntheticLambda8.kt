package ru.galbeno.app.ui.booking

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.google.gson.Gson
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.BookingPredmet

/**
 * Callback taking a BookingPredmet and forwarding it to selectionLambda along with twenty captured
 * values. It is the widest capture among these forwarding classes.
 */
class OnlineBookingScreenKtExternalSyntheticLambda8 : Function1<BookingPredmet, Any?> {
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
    val state9: MutableState<*>
    val state10: MutableState<*>
    val state11: MutableState<*>
    val state12: MutableState<*>
    val format: SimpleDateFormat
    val state13: MutableState<*>
    val state14: MutableState<*>
    val state15: MutableState<*>

    /**
     * There are fifteen MutableState<*> parameters and three State<*> parameters, in a fixed
     * positional order. A same-typed swap compiles silently, so any change to selectionLambda's
     * signature must be mirrored here and at the construction site.
     */
    constructor(state: MutableState<*>, state1: MutableState<*>, scope: CoroutineScope, state2: MutableState<*>, state3: State<*>, state4: State<*>, state5: State<*>, state6: MutableState<*>, state7: MutableState<*>, manager: AuthManager, gson: Gson, state8: MutableState<*>, state9: MutableState<*>, state10: MutableState<*>, state11: MutableState<*>, state12: MutableState<*>, format: SimpleDateFormat, state13: MutableState<*>, state14: MutableState<*>, state15: MutableState<*>) {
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
        this.state9 = state9
        this.state10 = state10
        this.state11 = state11
        this.state12 = state12
        this.format = format
        this.state13 = state13
        this.state14 = state14
        this.state15 = state15
    }

    /**
     * The predmet argument is appended after state15 as the final parameter, and its value is not
     * inspected here.
     */
    override fun invoke(predmet: BookingPredmet): Any? {
        return selectionLambda(this.state, this.state1, this.scope, this.state2, this.state3, this.state4, this.state5, this.state6, this.state7, this.manager, this.gson, this.state8, this.state9, this.state10, this.state11, this.state12, this.format, this.state13, this.state14, this.state15, predmet)
    }
}
