/*
 * Packages every input of a booking summary step so that Compose can render it through
 * summaryStepContent. These inputs are tutor, subject, date and slot, four text fields with their
 * change callbacks, the submitting and isParent flags, error text, client and user details, and a
 * confirm callback. All twenty-four fields are assigned once in the constructor and passed back
 * out in the same order on each invoke. The composer and changed mask follow them, for twenty-six
 * arguments in total. The text values are plain Strings captured at construction, so edits show up
 * only in a newly built instance.
 */
package ru.galbeno.app.ui.booking

import androidx.compose.runtime.Composer
import java.text.SimpleDateFormat
import java.util.Date
import ru.galbeno.app.data.auth.UserType
import ru.galbeno.app.data.model.BookingPredmet
import ru.galbeno.app.data.model.BookingTutor

/**
 * Composable content lambda for summaryStepContent. It captures twenty-four values, including
 * four Function1 callbacks, each paired with a String.
 */
class SummaryStepContent : Function2<Composer, Int, Any?> {
    val tutor: BookingTutor
    val predmet: BookingPredmet
    val date: Date
    val time: String
    val format: SimpleDateFormat
    val name: String
    val onName: Function1<*, *>
    val phone: String
    val onPhone: Function1<*, *>
    val email: String
    val onEmail: Function1<*, *>
    val comment: String
    val onComment: Function1<*, *>
    /**
     * submitting and isParent are adjacent Booleans, and both are forwarded exactly as captured.
     */
    val submitting: Boolean
    val isParent: Boolean
    val error: String
    /**
     * clientId is nullable, so it may be null when passed on.
     */
    val clientId: Int?
    val userType: UserType
    val userName: String
    val linkedClientName: String
    val onConfirm: Function0<*>
    /**
     * flags, flags1 and flags2 are stored as given and forwarded just before composer. They are
     * distinct from the changed parameter of invoke.
     */
    val flags: Int
    val flags1: Int
    val flags2: Int

    /**
     * Many adjacent parameters share the String or Function1<*, *> type. Reordering any pair still
     * compiles but hands the wrong text or callback to summaryStepContent.
     */
    constructor(tutor: BookingTutor, predmet: BookingPredmet, date: Date, time: String, format: SimpleDateFormat, name: String, onName: Function1<*, *>, phone: String, onPhone: Function1<*, *>, email: String, onEmail: Function1<*, *>, comment: String, onComment: Function1<*, *>, submitting: Boolean, isParent: Boolean, error: String, clientId: Int?, userType: UserType, userName: String, linkedClientName: String, onConfirm: Function0<*>, flags: Int, flags1: Int, flags2: Int) {
        this.tutor = tutor
        this.predmet = predmet
        this.date = date
        this.time = time
        this.format = format
        this.name = name
        this.onName = onName
        this.phone = phone
        this.onPhone = onPhone
        this.email = email
        this.onEmail = onEmail
        this.comment = comment
        this.onComment = onComment
        this.submitting = submitting
        this.isParent = isParent
        this.error = error
        this.clientId = clientId
        this.userType = userType
        this.userName = userName
        this.linkedClientName = linkedClientName
        this.onConfirm = onConfirm
        this.flags = flags
        this.flags1 = flags1
        this.flags2 = flags2
    }

    /**
     * Returns whatever summaryStepContent returns. None of the fields is declared as a State type,
     * so nothing is re-read between construction and this call.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        return summaryStepContent(this.tutor, this.predmet, this.date, this.time, this.format, this.name, this.onName, this.phone, this.onPhone, this.email, this.onEmail, this.comment, this.onComment, this.submitting, this.isParent, this.error, this.clientId, this.userType, this.userName, this.linkedClientName, this.onConfirm, this.flags, this.flags1, this.flags2, composer, changed)
    }
}
