package ru.galbeno.app.ui.booking

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager

/**
 * One-argument callback that receives an Int and forwards it to subjectStepLambda. It passes the
 * value last, after all captured state.
 */
class OnlineBookingScreenKtExternalSyntheticLambda20 : Function1<Int, Any?> {
    val scope: CoroutineScope
    val manager: AuthManager
    val state: MutableState<*>
    val state1: MutableState<*>
    val state2: MutableState<*>
    val state3: MutableState<*>
    val state4: MutableState<*>
    val state5: MutableState<*>

    constructor(scope: CoroutineScope, manager: AuthManager, state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>, state3: MutableState<*>, state4: MutableState<*>, state5: MutableState<*>) {
        this.scope = scope
        this.manager = manager
        this.state = state
        this.state1 = state1
        this.state2 = state2
        this.state3 = state3
        this.state4 = state4
        this.state5 = state5
    }

    /**
     * value is passed unchanged as the final argument, with no range check here.
     */
    override fun invoke(value: Int): Any? {
        return subjectStepLambda(this.scope, this.manager, this.state, this.state1, this.state2, this.state3, this.state4, this.state5, value)
    }
}
