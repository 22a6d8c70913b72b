/*
 * Defines one fixed light Material 3 color scheme around BluePrimary and wraps content in
 * MaterialTheme with it, so descendants read these colors through MaterialTheme.colorScheme.
 */
package ru.galbeno.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val BluePrimary = Color(0xFF294DA6)
val BlueDark = Color(0xFF1E3A7A)
val TextSecondary = Color(0xFF8E8E93)

/**
 * Color roles not listed here keep the defaults of lightColorScheme.
 */
private val LightColorScheme = lightColorScheme(
    primary            = BluePrimary,
    onPrimary          = Color.White,
    primaryContainer   = Color(0xFFD6E2FF),
    secondary          = Color(0xFF575E71),
    background         = Color.White,
    surface            = Color.White,
    surfaceVariant     = Color(0xFFF2F2F7),
)

@Composable
fun GalbeNoTheme(
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = LightColorScheme,
        content     = content,
    )
}
