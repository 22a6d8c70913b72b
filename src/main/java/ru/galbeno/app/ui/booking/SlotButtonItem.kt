/*
 * Renders one slot string as an outlined button in a lazy list row. Tapping it passes the owning
 * tutor and that slot string to onSlotTap.
 */
package ru.galbeno.app.ui.booking

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.galbeno.app.data.model.BookingTutor
import ru.galbeno.app.ui.theme.BluePrimary

class SlotButtonItem(
    private val items: List<String>,
    private val onSlotTap: (BookingTutor, String) -> Unit,
    private val tutor: BookingTutor
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must lie within items, or the lookup throws.
        val s = items[index]
        // The click lambda captures this row's s and the tutor, so each button reports only its
        // own slot.
        OutlinedButton(
            onClick = { onSlotTap(tutor, s) },
            shape = RoundedCornerShape(8.dp),
            border = BorderStroke(1.dp, BluePrimary),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        ) {
            Text(s, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        }
    }
}
