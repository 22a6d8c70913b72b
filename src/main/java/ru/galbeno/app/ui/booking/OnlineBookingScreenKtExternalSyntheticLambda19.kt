package ru.galbeno.app.ui.booking

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager

/**
 * Zero-argument callback that hands its seventeen captured values to backHandlerLambda. Any
 * behaviour lives in that function; this class only stores references.
 */
class OnlineBookingScreenKtExternalSyntheticLambda19 : Function0<Any?> {
    val scope: CoroutineScope
    val state: MutableState<*>
    val state1: MutableState<*>
    val manager: AuthManager
    val state2: MutableState<*>
    val state3: MutableState<*>
    val state4: MutableState<*>
    val state5: State<*>
    val state6: State<*>
    val state7: State<*>
    val state8: MutableState<*>
    val state9: MutableState<*>
    val state10: MutableState<*>
    val state11: MutableState<*>
    val state12: MutableState<*>
    val state13: MutableState<*>
    val state14: MutableState<*>

    /**
     * Most parameters are MutableState<*> or State<*>, so a reordering here or at the call site
     * still type-checks. Keep the sequence aligned with backHandlerLambda's signature.
     */
    constructor(scope: CoroutineScope, state: MutableState<*>, state1: MutableState<*>, manager: AuthManager, state2: MutableState<*>, state3: MutableState<*>, state4: MutableState<*>, state5: State<*>, state6: State<*>, state7: State<*>, state8: MutableState<*>, state9: MutableState<*>, state10: MutableState<*>, state11: MutableState<*>, state12: MutableState<*>, state13: MutableState<*>, state14: MutableState<*>) {
        this.scope = scope
        this.state = state
        this.state1 = state1
        this.manager = manager
        this.state2 = state2
        this.state3 = state3
        this.state4 = state4
        this.state5 = state5
        this.state6 = state6
        this.state7 = state7
        this.state8 = state8
        this.state9 = state9
        this.state10 = state10
        this.state11 = state11
        this.state12 = state12
        this.state13 = state13
        this.state14 = state14
    }

    /**
     * Forwards the captured values unchanged and returns backHandlerLambda's result as Any?.
     */
    override fun invoke(): Any? {
        return backHandlerLambda(this.scope, this.state, this.state1, this.manager, this.state2, this.state3, this.state4, this.state5, this.state6, this.state7, this.state8, this.state9, this.state10, this.state11, this.state12, this.state13, this.state14)
    }
}
