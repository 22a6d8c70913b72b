/*
 * Holds reusable label lambdas for buttons; each is typed as a RowScope extension so it fits
 * directly into a Material button's content slot.
 */
package ru.galbeno.app.ui.twofactor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import ru.galbeno.app.ui.theme.BluePrimary

object TwoFactorButtonLabels {
	internal val pasteCode: @Composable RowScope.() -> Unit = @Composable {
		Text(
            "📋 Вставить код",
            color = BluePrimary,
            fontSize = 13.sp
        )
	}

	internal val back: @Composable RowScope.() -> Unit = @Composable {
		// Resolves onSurfaceVariant from the enclosing theme when composed, not when the lambda is
		// created.
		Text("Назад", color = MaterialTheme.colorScheme.onSurfaceVariant)
	}
}
