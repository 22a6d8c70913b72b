package ru.galbeno.app.ui.booking

import androidx.compose.foundation.lazy.LazyListScope
import java.text.SimpleDateFormat
import java.util.Date
import ru.galbeno.app.data.model.BookingTutor

/**
 * Receives a LazyListScope and passes it to stepLambda together with the tutor, text, flag, list,
 * format, date and callback captured at construction.
 */
class OnlineBookingScreenKtExternalSyntheticLambda22 : Function1<LazyListScope, Any?> {
    val tutor: BookingTutor
    val text: String
    val flag: Boolean
    val list: List<*>
    val format: SimpleDateFormat
    val date: Date
    val function: Function1<*, *>

    constructor(tutor: BookingTutor, text: String, flag: Boolean, list: List<*>, format: SimpleDateFormat, date: Date, function: Function1<*, *>) {
        this.tutor = tutor
        this.text = text
        this.flag = flag
        this.list = list
        this.format = format
        this.date = date
        this.function = function
    }

    /**
     * The list scope is supplied per call and appended last.
     */
    override fun invoke(listScope: LazyListScope): Any? {
        return stepLambda(this.tutor, this.text, this.flag, this.list, this.format, this.date, this.function, listScope)
    }
}
