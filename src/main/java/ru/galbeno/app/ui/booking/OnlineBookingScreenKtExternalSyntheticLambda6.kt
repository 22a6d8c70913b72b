package ru.galbeno.app.ui.booking

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.BookingTutor

/**
 * Callback taking a BookingTutor and a String and forwarding them to pickTime. The three
 * State<*> fields are read-only, while the remaining states are mutable.
 */
class PickTimeAction : Function2<BookingTutor, String, Any?> {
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

    /**
     * Parameters of type MutableState<*> and State<*> are interleaved. Their order must mirror
     * pickTime, because a same-typed swap is not caught by the compiler.
     */
    constructor(time: MutableState<*>, step: MutableState<*>, scope: CoroutineScope, name: MutableState<*>, userType: State<*>, clientId: State<*>, userName: State<*>, phone: MutableState<*>, error: MutableState<*>, manager: AuthManager, gson: Gson, email: MutableState<*>) {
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
    }

    /**
     * tutor and slot are appended last, after gson and email.
     */
    override fun invoke(tutor: BookingTutor, slot: String): Any? {
        return pickTime(this.time, this.step, this.scope, this.name, this.userType, this.clientId, this.userName, this.phone, this.error, this.manager, this.gson, this.email, tutor, slot)
    }
}
