package ru.galbeno.app.ui.booking

import androidx.compose.runtime.Composer
import java.text.SimpleDateFormat
import java.util.Date
import ru.galbeno.app.data.auth.UserType
import ru.galbeno.app.data.model.BookingPredmet
import ru.galbeno.app.data.model.BookingTutor

/**
 * Composable content lambda for selectionSummaryLambda. It captures twenty-four values, including
 * four Function1 callbacks, each paired with a String.
 */
class OnlineBookingScreenKtExternalSyntheticLambda40 : Function2<Composer, Int, Any?> {
    val tutor: BookingTutor
    val predmet: BookingPredmet
    val date: Date
    val text: String
    val format: SimpleDateFormat
    val text1: String
    val function: Function1<*, *>
    val text2: String
    val function1: Function1<*, *>
    val text3: String
    val function2: Function1<*, *>
    val text4: String
    val function3: Function1<*, *>
    val flag: Boolean
    val flag1: Boolean
    val text5: String
    /**
     * integer is nullable, so it may be null when passed on.
     */
    val integer: Int?
    val type: UserType
    val text6: String
    val text7: String
    val function4: Function0<*>
    /**
     * flags, flags1 and flags2 are fixed at construction, while changed arrives with each
     * invocation.
     */
    val flags: Int
    val flags1: Int
    val flags2: Int

    /**
     * Many adjacent parameters share the String or Function1<*, *> type. Reordering any pair still
     * compiles but hands the wrong text or callback to selectionSummaryLambda.
     */
    constructor(tutor: BookingTutor, predmet: BookingPredmet, date: Date, text: String, format: SimpleDateFormat, text1: String, function: Function1<*, *>, text2: String, function1: Function1<*, *>, text3: String, function2: Function1<*, *>, text4: String, function3: Function1<*, *>, flag: Boolean, flag1: Boolean, text5: String, integer: Int?, type: UserType, text6: String, text7: String, function4: Function0<*>, flags: Int, flags1: Int, flags2: Int) {
        this.tutor = tutor
        this.predmet = predmet
        this.date = date
        this.text = text
        this.format = format
        this.text1 = text1
        this.function = function
        this.text2 = text2
        this.function1 = function1
        this.text3 = text3
        this.function2 = function2
        this.text4 = text4
        this.function3 = function3
        this.flag = flag
        this.flag1 = flag1
        this.text5 = text5
        this.integer = integer
        this.type = type
        this.text6 = text6
        this.text7 = text7
        this.function4 = function4
        this.flags = flags
        this.flags1 = flags1
        this.flags2 = flags2
    }

    /**
     * Forwards all captured values, then composer and changed, and returns the result as Any?.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        return selectionSummaryLambda(this.tutor, this.predmet, this.date, this.text, this.format, this.text1, this.function, this.text2, this.function1, this.text3, this.function2, this.text4, this.function3, this.flag, this.flag1, this.text5, this.integer, this.type, this.text6, this.text7, this.function4, this.flags, this.flags1, this.flags2, composer, changed)
    }
}
