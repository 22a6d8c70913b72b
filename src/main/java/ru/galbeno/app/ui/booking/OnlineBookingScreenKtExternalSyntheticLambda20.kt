package ru.galbeno.app.ui.booking

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager

/**
 * One-argument callback that receives an Int and forwards it to shiftDate. It passes the
 * days last, after all captured state.
 */
class ShiftDateAction : Function1<Int, Any?> {
    val scope: CoroutineScope
    val manager: AuthManager
    val date: MutableState<*>
    val tutorState: MutableState<*>
    val predmet: MutableState<*>
    val times: MutableState<*>
    val loading: MutableState<*>
    val error: MutableState<*>

    constructor(scope: CoroutineScope, manager: AuthManager, date: MutableState<*>, tutorState: MutableState<*>, predmet: MutableState<*>, times: MutableState<*>, loading: MutableState<*>, error: MutableState<*>) {
        this.scope = scope
        this.manager = manager
        this.date = date
        this.tutorState = tutorState
        this.predmet = predmet
        this.times = times
        this.loading = loading
        this.error = error
    }

    /**
     * days is passed unchanged as the final argument, with no range check here.
     */
    override fun invoke(days: Int): Any? {
        return shiftDate(this.scope, this.manager, this.date, this.tutorState, this.predmet, this.times, this.loading, this.error, days)
    }
}
