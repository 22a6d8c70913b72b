package ru.galbeno.app.ui.booking

import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.BookingTutor

/**
 * Callback taking a BookingTutor and delegating to dateStepLambda. It captures the date format
 * alongside states, scope, manager and gson.
 */
class OnlineBookingScreenKtExternalSyntheticLambda31 : Function1<BookingTutor, Any?> {
    val state: MutableState<*>
    val state1: MutableState<*>
    val state2: MutableState<*>
    val state3: MutableState<*>
    val state4: MutableState<*>
    val scope: CoroutineScope
    val state5: MutableState<*>
    val manager: AuthManager
    val gson: Gson
    val state6: MutableState<*>
    val format: SimpleDateFormat

    /**
     * The state5 parameter sits between scope and manager, unlike its neighbours. Keep this
     * position in step with dateStepLambda's signature.
     */
    constructor(state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>, state3: MutableState<*>, state4: MutableState<*>, scope: CoroutineScope, state5: MutableState<*>, manager: AuthManager, gson: Gson, state6: MutableState<*>, format: SimpleDateFormat) {
        this.state = state
        this.state1 = state1
        this.state2 = state2
        this.state3 = state3
        this.state4 = state4
        this.scope = scope
        this.state5 = state5
        this.manager = manager
        this.gson = gson
        this.state6 = state6
        this.format = format
    }

    /**
     * The tutor argument is appended after the captured format, as the last parameter.
     */
    override fun invoke(tutor: BookingTutor): Any? {
        return dateStepLambda(this.state, this.state1, this.state2, this.state3, this.state4, this.scope, this.state5, this.manager, this.gson, this.state6, this.format, tutor)
    }
}
