package ru.galbeno.app.ui.booking

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager

/**
 * Zero-argument callback that hands its seventeen captured values to goBack. Any
 * behaviour lives in that function; this class only stores references.
 */
class BackAction : Function0<Any?> {
    val scope: CoroutineScope
    val step: MutableState<*>
    val tutors: MutableState<*>
    val manager: AuthManager
    val tutorSlots: MutableState<*>
    val loading: MutableState<*>
    val error: MutableState<*>
    val userType: State<*>
    val clientId: State<*>
    val userName: State<*>
    val tutor: MutableState<*>
    val predmet: MutableState<*>
    val time: MutableState<*>
    val times: MutableState<*>
    val result: MutableState<*>
    val submitting: MutableState<*>
    val comment: MutableState<*>

    /**
     * Most parameters are MutableState<*> or State<*>, so a reordering here or at the call site
     * still type-checks. Keep the sequence aligned with goBack's signature.
     */
    constructor(scope: CoroutineScope, step: MutableState<*>, tutors: MutableState<*>, manager: AuthManager, tutorSlots: MutableState<*>, loading: MutableState<*>, error: MutableState<*>, userType: State<*>, clientId: State<*>, userName: State<*>, tutor: MutableState<*>, predmet: MutableState<*>, time: MutableState<*>, times: MutableState<*>, result: MutableState<*>, submitting: MutableState<*>, comment: MutableState<*>) {
        this.scope = scope
        this.step = step
        this.tutors = tutors
        this.manager = manager
        this.tutorSlots = tutorSlots
        this.loading = loading
        this.error = error
        this.userType = userType
        this.clientId = clientId
        this.userName = userName
        this.tutor = tutor
        this.predmet = predmet
        this.time = time
        this.times = times
        this.result = result
        this.submitting = submitting
        this.comment = comment
    }

    /**
     * Forwards the captured values unchanged and returns goBack's result as Any?.
     */
    override fun invoke(): Any? {
        return goBack(this.scope, this.step, this.tutors, this.manager, this.tutorSlots, this.loading, this.error, this.userType, this.clientId, this.userName, this.tutor, this.predmet, this.time, this.times, this.result, this.submitting, this.comment)
    }
}
