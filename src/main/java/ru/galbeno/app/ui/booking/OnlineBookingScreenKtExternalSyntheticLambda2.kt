package ru.galbeno.app.ui.booking

import androidx.compose.runtime.Composer
import java.text.SimpleDateFormat
import java.util.Date
import ru.galbeno.app.data.model.BookingPredmet
import ru.galbeno.app.data.model.BookingTutor

/**
 * Composable content lambda with the (Composer, Int) shape. It forwards captured data plus the
 * composer to subjectCardLambda.
 */
class OnlineBookingScreenKtExternalSyntheticLambda2 : Function2<Composer, Int, Any?> {
    val date: Date
    val text: String
    val list: List<*>
    val flag: Boolean
    val tutor: BookingTutor
    val predmet: BookingPredmet
    val format: SimpleDateFormat
    val function: Function0<*>
    val function1: Function1<*, *>
    val function2: Function0<*>
    val function3: Function0<*>
    val text1: String
    val flags: Int
    val flags1: Int

    constructor(date: Date, text: String, list: List<*>, flag: Boolean, tutor: BookingTutor, predmet: BookingPredmet, format: SimpleDateFormat, function: Function0<*>, function1: Function1<*, *>, function2: Function0<*>, function3: Function0<*>, text1: String, flags: Int, flags1: Int) {
        this.date = date
        this.text = text
        this.list = list
        this.flag = flag
        this.tutor = tutor
        this.predmet = predmet
        this.format = format
        this.function = function
        this.function1 = function1
        this.function2 = function2
        this.function3 = function3
        this.text1 = text1
        // flags and flags1 are passed through as captured integers, alongside the changed value
        // supplied at invoke time.
        this.flags = flags
        this.flags1 = flags1
    }

    /**
     * changed comes from the caller on each invocation, while flags and flags1 stay fixed from
     * construction.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        return subjectCardLambda(this.date, this.text, this.list, this.flag, this.tutor, this.predmet, this.format, this.function, this.function1, this.function2, this.function3, this.text1, this.flags, this.flags1, composer, changed)
    }
}
