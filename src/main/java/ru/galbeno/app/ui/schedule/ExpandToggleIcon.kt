/*
 * Draws the gray 22 dp icon inside the expand-all button and picks its image and accessibility
 * description from the shared all-expanded flag.
 */
package ru.galbeno.app.ui.schedule

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.UnfoldLess
import androidx.compose.material.icons.filled.UnfoldMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun ExpandToggleIcon(allExpandedState: MutableState<Boolean>) = Icon(
    imageVector = if (allExpandedState.isAllExpanded) Icons.Default.UnfoldLess else Icons.Default.UnfoldMore,
    contentDescription = if (allExpandedState.isAllExpanded) "Свернуть" else "Раскрыть",
    modifier = Modifier.size(22.dp),
    tint = Color.Gray
)
