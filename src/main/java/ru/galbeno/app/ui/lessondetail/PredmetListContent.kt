/*
 * Lays out a scrolling list of subjects grouped under category headers, drawn in the order given.
 * Tapping a row hands that subject's id and name to the caller and then asks for the sheet to
 * close. The selection is not held here: the caller passes predmetId back in, and a check mark
 * appears on the row whose id equals it.
 */
package ru.galbeno.app.ui.lessondetail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.galbeno.app.data.model.PredmetOption
import ru.galbeno.app.ui.theme.BluePrimary

/**
 * Список предметов по категориям в листе выбора предмета.
 * Нажатие на предмет сохраняет его id и название и закрывает лист; выбранный предмет отмечен галочкой.
 */
@Composable
internal fun PredmetListContent(
    predmetGroups: List<Pair<String, List<PredmetOption>>>,
    predmetId: Int?,
    onPredmetId: (Int?) -> Unit,
    onPredmetName: (String) -> Unit,
    onShowPredmetSheet: (Boolean) -> Unit,
) {
    // The whole column scrolls with a remembered scroll state, so the position survives
    // recomposition and every row is composed at once.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
    ) {
        predmetGroups.forEach { (category, items) ->
            Text(
                text = category,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                color = Color.Gray,
                modifier = Modifier.padding(vertical = 8.dp),
            )
            items.forEach { predmet ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Each tap reports both the id and the name before the close request,
                            // so both values are set before the sheet is hidden.
                            onPredmetId(predmet.id)
                            onPredmetName(predmet.name)
                            onShowPredmetSheet(false)
                        }
                        .padding(horizontal = 8.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the name all remaining width, which keeps the check icon
                    // pinned to the row's end.
                    Text(
                        text = predmet.name,
                        fontSize = 15.sp,
                        modifier = Modifier.weight(1f),
                    )
                    // With predmetId null no row is marked; if several items share the selected
                    // id, each of them gets a check.
                    if (predmetId == predmet.id) {
                        Icon(
                            Icons.Filled.Check,
                            contentDescription = null,
                            tint = BluePrimary,
                        )
                    }
                }
            }
        }
    }
}
