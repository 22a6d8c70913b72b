/*
 * Composable card body that shows a prompt, shows an error line when one is set, and offers two
 * side-by-side response buttons. Its three MutableState holders are shared with the
 * ConfirmResponseAction and CancelResponseAction click handlers. isSending decides whether both
 * buttons are enabled and whether they show a spinner. errorMsg fills the red error line, and
 * localResponse is only passed through to the handlers.
 */
package ru.galbeno.app.ui.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.AppNotification

/**
 * Card content that asks the user to confirm or decline attending a lesson.
 */
internal class NotificationDetailColumnContent(
    private val errorMsg: MutableState<String?>,
    private val notification: AppNotification,
    private val scope: CoroutineScope,
    private val authManager: AuthManager,
    private val isSending: MutableState<Boolean>,
    private val localResponse: MutableState<String?>
) {
    /**
     * Reads errorMsg and isSending during composition, so when the handlers change either value
     * this content recomposes.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = "Подтвердите участие в занятии",
                modifier = Modifier.fillMaxWidth(),
                color = Color.Gray,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
            // Reading the value once into a local keeps the null check and the Text on the same
            // value and lets Kotlin smart-cast it to String.
            val err = errorMsg.value
            // With no error, neither the 4dp spacer nor the red text is emitted, and the card
            // keeps only the prompt and the buttons.
            if (err != null) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = err,
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.Red,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
            }
            // One value of 12 sets the gap above the row, the gap between the buttons and the
            // corner radius, so changing it changes all three.
            val itemSpacing = 12
            Spacer(Modifier.height(itemSpacing.dp))
            // Both buttons use weight(1f), so they split the width left after the 12dp gap. In a
            // 300dp row, each gets 144dp.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(itemSpacing.dp)
            ) {
                // Kept across recompositions and rebuilt only when notification, scope or
                // authManager changes. The state holders it captures are the ones current at its
                // last build.
                val onConfirm = remember(notification, scope, authManager) {
                    ConfirmResponseAction(
                        notification,
                        scope,
                        authManager,
                        isSending,
                        errorMsg,
                        localResponse
                    )
                }
                // Disabled while isSending is true, so neither button can be tapped again until
                // that state turns false.
                Button(
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f),
                    enabled = !isSending.value,
                    shape = RoundedCornerShape(itemSpacing.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50))
                ) {
                    // Shows an icon and label while idle, and a white 16dp spinner, the same size
                    // as the icon, while sending.
                    if (!isSending.value) {
                        Icon(
                            Icons.Default.CheckCircle,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = Color.White
                        )
                        Spacer(Modifier.width(4.dp))
                        Text(
                            "Приду",
                            color = Color.White,
                            fontWeight = FontWeight.SemiBold
                        )
                    } else {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            color = Color.White
                        )
                    }
                }
                // Keyed the same way as onConfirm and given the same state holders, so both
                // buttons react to one isSending flag.
                val onCancel = remember(notification, scope, authManager) {
                    CancelResponseAction(notification, scope, authManager, isSending, errorMsg, localResponse)
                }
                Button(
                    onClick = onCancel,
                    modifier = Modifier.weight(1f),
                    enabled = !isSending.value,
                    shape = RoundedCornerShape(itemSpacing.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Red)
                ) {
                    // The branches are in the opposite order from the confirm button but give the
                    // same result: a spinner while sending, an icon and label otherwise.
                    if (isSending.value) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            color = Color.White
                        )
                    } else {
                        // No tint is set, so this icon and the label take the button's content
                        // color instead of explicit white.
                        Icon(
                            Icons.Default.Close,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                        Spacer(Modifier.width(4.dp))
                        Text(
                            "Не приду",
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }
    }
}
