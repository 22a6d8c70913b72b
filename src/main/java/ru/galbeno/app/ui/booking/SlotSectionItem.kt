/*
 * Renders one slot as a filled button in a lazy grid cell. The button is highlighted when its slot
 * equals selectedSlot, and a tap reports the slot string through onPick.
 */
package ru.galbeno.app.ui.booking

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ru.galbeno.app.ui.theme.BluePrimary

class SlotSectionItem(
    private val items: List<String>,
    private val selectedSlot: String?,
    private val onPick: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val s = items[index]
        // Plain string equality decides the highlight, so a null selectedSlot matches no cell. If
        // items holds duplicate strings, all of them highlight together.
        val selected = s == selectedSlot
        // Both the container and content colors switch on the selected flag, and the same flag is
        // also handed to SlotSectionLabel.
        Button(
            onClick = { onPick(s) },
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (selected) BluePrimary else Color(0xFFF2F2F7),
                contentColor = if (selected) Color.White else Color.Black,
            ),
            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 10.dp),
        ) { SlotSectionLabel(s, selected) }
    }
}
