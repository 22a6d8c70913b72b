/*
 * Hosts the whole Compose UI and shows the login, two-factor or main screen according to the
 * authentication state held by one AuthManager. On start it initializes NotificationStore with the
 * application context and, on Android 13 or newer, asks for the notification permission if it is
 * missing. The AuthManager comes from viewModel(), so all three screens share it and it outlives
 * configuration changes, while its state flow drives recomposition.
 */
package ru.galbeno.app

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.auth.AuthState
import ru.galbeno.app.data.notification.NotificationStore
import ru.galbeno.app.ui.login.LoginScreen
import ru.galbeno.app.ui.main.MainScreen
import ru.galbeno.app.ui.theme.GalbeNoTheme
import ru.galbeno.app.ui.twofactor.TwoFactorScreen

class MainActivity : ComponentActivity() {

    /**
     * Registered as a field initializer because launchers must be registered before the activity
     * starts; the result is ignored, so a denial changes nothing in this activity.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { /* granted: Boolean — игнорируем */ }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Runs before setContent so every screen finds the store initialized, and it gets the
        // application context rather than the activity.
        NotificationStore.init(applicationContext)

        // Запрашиваем разрешение на уведомления на Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        setContent {
            GalbeNoTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    val authManager: AuthManager = viewModel()
                    val authState by authManager.authState.collectAsState()

                    // Binding state lets the Needs2FA branch pass its loginUuid on; the when is
                    // exhaustive over the sealed AuthState, so a new subclass needs a branch here.
                    when (val state = authState) {
                        is AuthState.LoggedOut -> {
                            LoginScreen(authManager = authManager)
                        }
                        is AuthState.Needs2FA -> {
                            TwoFactorScreen(
                                authManager = authManager,
                                loginUuid = state.loginUuid
                            )
                        }
                        is AuthState.LoggedIn -> {
                            MainScreen(authManager = authManager)
                        }
                    }
                }
            }
        }
    }
}
