/*
 * Fills a delete button's row with a red progress spinner while the shared deleting flag is true,
 * and otherwise with a red trash icon and label.
 */
package ru.galbeno.app.ui.lessondetail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.DeleteButtonContent(isDeleting: MutableState<Boolean>) {
    if (isDeleting.value) {
        // At 16 dp, the spinner matches the icon's size, so the swap does not resize the row's
        // leading element.
        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.Red)
    } else {
        Icon(Icons.Default.Delete, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.Red)
        Spacer(Modifier.width(8.dp))
        Text("Удалить занятие", color = Color.Red, fontWeight = FontWeight.Medium)
    }
}
