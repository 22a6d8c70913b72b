package ru.galbeno.app.ui.booking

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.google.gson.Gson
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.BookingPredmet

/**
 * Callback taking a BookingPredmet and forwarding it to pickPredmet along with twenty captured
 * values. It is the widest capture among these forwarding classes.
 */
class PickPredmetAction : Function1<BookingPredmet, Any?> {
    val time: MutableState<*>
    val step: MutableState<*>
    val scope: CoroutineScope
    val name: MutableState<*>
    val userType: State<*>
    val clientId: State<*>
    val userName: State<*>
    val phone: MutableState<*>
    val error: MutableState<*>
    val manager: AuthManager
    val gson: Gson
    val email: MutableState<*>
    val predmetState: MutableState<*>
    val date: MutableState<*>
    val times: MutableState<*>
    val tutorState: MutableState<*>
    val format: SimpleDateFormat
    val loading: MutableState<*>
    val comment: MutableState<*>
    val submitting: MutableState<*>

    /**
     * There are fifteen MutableState<*> parameters and three State<*> parameters, in a fixed
     * positional order. A same-typed swap compiles silently, so any change to pickPredmet's
     * signature must be mirrored here and at the construction site.
     */
    constructor(time: MutableState<*>, step: MutableState<*>, scope: CoroutineScope, name: MutableState<*>, userType: State<*>, clientId: State<*>, userName: State<*>, phone: MutableState<*>, error: MutableState<*>, manager: AuthManager, gson: Gson, email: MutableState<*>, predmetState: MutableState<*>, date: MutableState<*>, times: MutableState<*>, tutorState: MutableState<*>, format: SimpleDateFormat, loading: MutableState<*>, comment: MutableState<*>, submitting: MutableState<*>) {
        this.time = time
        this.step = step
        this.scope = scope
        this.name = name
        this.userType = userType
        this.clientId = clientId
        this.userName = userName
        this.phone = phone
        this.error = error
        this.manager = manager
        this.gson = gson
        this.email = email
        this.predmetState = predmetState
        this.date = date
        this.times = times
        this.tutorState = tutorState
        this.format = format
        this.loading = loading
        this.comment = comment
        this.submitting = submitting
    }

    /**
     * The predmet argument is appended after submitting as the final parameter, and its value is not
     * inspected here.
     */
    override fun invoke(predmet: BookingPredmet): Any? {
        return pickPredmet(this.time, this.step, this.scope, this.name, this.userType, this.clientId, this.userName, this.phone, this.error, this.manager, this.gson, this.email, this.predmetState, this.date, this.times, this.tutorState, this.format, this.loading, this.comment, this.submitting, predmet)
    }
}
