package ru.galbeno.app.ui.booking

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.google.gson.Gson
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager

/**
 * Zero-argument callback that forwards every captured value to confirmDateResultLambda. The class
 * holds no logic of its own, so behaviour changes belong in that function, not here.
 */
class OnlineBookingScreenKtExternalSyntheticLambda12 : Function0<Any?> {
    val state: MutableState<*>
    val scope: CoroutineScope
    val state1: MutableState<*>
    val state2: State<*>
    val state3: State<*>
    val state4: State<*>
    val state5: MutableState<*>
    val state6: MutableState<*>
    val manager: AuthManager
    val gson: Gson
    val state7: MutableState<*>
    val state8: MutableState<*>
    val state9: MutableState<*>
    val state10: MutableState<*>
    val format: SimpleDateFormat
    val state11: MutableState<*>
    val state12: MutableState<*>

    /**
     * Argument order must match confirmDateResultLambda's parameter order exactly. Several
     * parameters share the MutableState<*> type, so a swap still compiles but passes the wrong
     * state.
     */
    constructor(state: MutableState<*>, scope: CoroutineScope, state1: MutableState<*>, state2: State<*>, state3: State<*>, state4: State<*>, state5: MutableState<*>, state6: MutableState<*>, manager: AuthManager, gson: Gson, state7: MutableState<*>, state8: MutableState<*>, state9: MutableState<*>, state10: MutableState<*>, format: SimpleDateFormat, state11: MutableState<*>, state12: MutableState<*>) {
        this.state = state
        this.scope = scope
        this.state1 = state1
        this.state2 = state2
        this.state3 = state3
        this.state4 = state4
        this.state5 = state5
        this.state6 = state6
        this.manager = manager
        this.gson = gson
        this.state7 = state7
        this.state8 = state8
        this.state9 = state9
        this.state10 = state10
        this.format = format
        this.state11 = state11
        this.state12 = state12
    }

    /**
     * Returns whatever confirmDateResultLambda returns. Each call reads the captured states at
     * that moment, not at construction.
     */
    override fun invoke(): Any? {
        return confirmDateResultLambda(this.state, this.scope, this.state1, this.state2, this.state3, this.state4, this.state5, this.state6, this.manager, this.gson, this.state7, this.state8, this.state9, this.state10, this.format, this.state11, this.state12)
    }
}
