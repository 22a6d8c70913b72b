package ru.galbeno.app.ui.booking

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.google.gson.Gson
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager

/**
 * Zero-argument callback that forwards every captured value to confirmBooking. The class
 * holds no logic of its own, so behaviour changes belong in that function, not here.
 */
class ConfirmBookingAction : Function0<Any?> {
    val step: MutableState<*>
    val scope: CoroutineScope
    val tutor: MutableState<*>
    val userType: State<*>
    val clientId: State<*>
    val extras: State<*>
    val predmet: MutableState<*>
    val date: MutableState<*>
    val manager: AuthManager
    val gson: Gson
    val time: MutableState<*>
    val name: MutableState<*>
    val phone: MutableState<*>
    val error: MutableState<*>
    val format: SimpleDateFormat
    val submitting: MutableState<*>
    val result: MutableState<*>

    /**
     * Argument order must match confirmBooking's parameter order exactly. Several
     * parameters share the MutableState<*> type, so a swap still compiles but passes the wrong
     * state.
     */
    constructor(step: MutableState<*>, scope: CoroutineScope, tutor: MutableState<*>, userType: State<*>, clientId: State<*>, extras: State<*>, predmet: MutableState<*>, date: MutableState<*>, manager: AuthManager, gson: Gson, time: MutableState<*>, name: MutableState<*>, phone: MutableState<*>, error: MutableState<*>, format: SimpleDateFormat, submitting: MutableState<*>, result: MutableState<*>) {
        this.step = step
        this.scope = scope
        this.tutor = tutor
        this.userType = userType
        this.clientId = clientId
        this.extras = extras
        this.predmet = predmet
        this.date = date
        this.manager = manager
        this.gson = gson
        this.time = time
        this.name = name
        this.phone = phone
        this.error = error
        this.format = format
        this.submitting = submitting
        this.result = result
    }

    /**
     * Returns whatever confirmBooking returns. Each call reads the captured states at
     * that moment, not at construction.
     */
    override fun invoke(): Any? {
        return confirmBooking(this.step, this.scope, this.tutor, this.userType, this.clientId, this.extras, this.predmet, this.date, this.manager, this.gson, this.time, this.name, this.phone, this.error, this.format, this.submitting, this.result)
    }
}
