/*
 * Shows the sign-in form and passes the entered login and password to AuthManager.login.
 * AuthManager owns the loading flag and the error text, and the screen only observes them through
 * collectAsState. Editing either field calls clearError, so an old message disappears as soon as
 * the user types again.
 */
package ru.galbeno.app.ui.login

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.ui.theme.BluePrimary

/**
 * Вход по логину и паролю. Кнопка активна, только когда оба поля заполнены.
 */
@Composable
fun LoginScreen(authManager: AuthManager) {
    // Both fields live in remember, not rememberSaveable, so they survive recomposition but are
    // reset when the activity is recreated.
    var login by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // The screen reads these two flows and never writes them; the only way it changes them is
    // through clearError and login.
    val isLoading by authManager.isLoading.collectAsState()
    val errorMessage by authManager.errorMessage.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Вход", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = BluePrimary)
        OutlinedTextField(
            value = login,
            onValueChange = { login = it; authManager.clearError() },
            label = { Text("Логин") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = password,
            onValueChange = { password = it; authManager.clearError() },
            label = { Text("Пароль") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth()
        )
        // The login is trimmed before sending and the password is sent as typed. So a login of "
        // " keeps the button disabled through isNotBlank, while a password of a single space
        // enables it.
        Button(
            onClick = { authManager.login(login.trim(), password) },
            enabled = login.isNotBlank() && password.isNotEmpty() && !isLoading,
            colors = ButtonDefaults.buttonColors(containerColor = BluePrimary),
            modifier = Modifier.fillMaxWidth()
        ) {
            // The spinner replaces the label during a request, and the enabled check above
            // disables the button at the same moment, so a second login cannot start.
            if (isLoading) CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
            else Text("Войти", fontWeight = FontWeight.SemiBold)
        }
        // When errorMessage is null, no text row is composed at all.
        errorMessage?.let { Text(it, color = Color.Red, fontSize = 14.sp, textAlign = TextAlign.Center) }
    }
}
