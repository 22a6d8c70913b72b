package ru.galbeno.app.ui.schedule

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import ru.galbeno.app.data.model.TutorData
import ru.galbeno.app.ui.theme.BluePrimary

// Item content for the tutor filter row: one chip per tutor, tapping the selected one clears the filter.
fun tutorFilterChipItem(
    items: List<TutorData>,
    filterTutorId: Int?,
    onSelect: (Int?) -> Unit,
): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
    val tutor = items[index]
    val isSelected = filterTutorId == tutor.tyutorId
    val onClick = remember(onSelect, filterTutorId, tutor) {
        { onSelect(if (filterTutorId == tutor.tyutorId) null else tutor.tyutorId) }
    }
    FilterChip(
        selected = isSelected,
        onClick = onClick,
        label = { TutorLabel(tutor = tutor) },
        leadingIcon = if (tutor.avatarUrl != null) {
            { TutorAvatar(tutor = tutor) }
        } else null,
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = BluePrimary,
            selectedLabelColor = Color.White
        )
    )
}
