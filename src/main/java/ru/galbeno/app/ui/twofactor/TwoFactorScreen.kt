/*
 * Second login step: the user types or pastes a confirmation code for the pending login loginUuid
 * and submits it through AuthManager. The screen keeps only the typed code locally; loading and
 * error state come from AuthManager flows. Editing the code clears the shown error, and the back
 * button cancels the two-factor step.
 */
package ru.galbeno.app.ui.twofactor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.ui.theme.BluePrimary

/**
 * Второй фактор: код из SMS или письма для ожидающего входа loginUuid.
 */
@Composable
fun TwoFactorScreen(authManager: AuthManager, loginUuid: String) {
    // Local to this composition and not saved, so it starts empty each time the screen is composed
    // anew.
    var code by remember { mutableStateOf("") }
    val isLoading by authManager.isLoading.collectAsState()
    val errorMessage by authManager.errorMessage.collectAsState()
    // Read during composition so the paste button's click handler can use it.
    val clipboard = LocalClipboardManager.current

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Подтверждение входа", fontSize = 24.sp, fontWeight = FontWeight.Bold, color = BluePrimary)
        Text("Введите код подтверждения", color = Color.Gray, fontSize = 14.sp)
        // Any edit clears the previous error, so a stale failure message disappears as soon as the
        // user retypes.
        OutlinedTextField(
            value = code,
            onValueChange = { code = it; authManager.clearError() },
            label = { Text("Код") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth()
        )
        // The clipboard text is trimmed before use, e.g. " 123456\n" becomes "123456". If the
        // clipboard holds no text, the code and the error stay as they are.
        TextButton(
            onClick = { clipboard.getText()?.text?.trim()?.let { code = it; authManager.clearError() } },
            content = TwoFactorButtonLabels.pasteCode
        )
        // Sends the trimmed code. The button is off while the code is blank or a request is in
        // flight, so a second tap cannot send it twice.
        Button(
            onClick = { authManager.verify2FA(loginUuid, code.trim()) },
            enabled = code.isNotBlank() && !isLoading,
            colors = ButtonDefaults.buttonColors(containerColor = BluePrimary),
            modifier = Modifier.fillMaxWidth()
        ) {
            // The spinner takes the label's place inside the button while isLoading is true.
            if (isLoading) CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
            else Text("Подтвердить", fontWeight = FontWeight.SemiBold)
        }
        // The error row appears only while errorMessage is non-null.
        errorMessage?.let { Text(it, color = Color.Red, fontSize = 14.sp, textAlign = TextAlign.Center) }
        // Leaves the two-factor step through AuthManager instead of local navigation.
        TextButton(onClick = { authManager.cancelTwoFactor() }, content = TwoFactorButtonLabels.back)
    }
}
