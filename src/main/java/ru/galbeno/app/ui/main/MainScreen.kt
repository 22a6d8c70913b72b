package ru.galbeno.app.ui.main

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.EventAvailable
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsNone
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.auth.UserType
import ru.galbeno.app.data.notification.NotificationStore
import ru.galbeno.app.data.push.PushManager
import ru.galbeno.app.ui.booking.OnlineBookingScreen
import ru.galbeno.app.ui.notifications.NotificationsScreen
import ru.galbeno.app.ui.schedule.ScheduleScreen
import ru.galbeno.app.ui.settings.SettingsScreen
import ru.galbeno.app.ui.theme.BluePrimary

/**
 * Главный экран с нижней навигацией — до четырёх вкладок.
 */
@Composable
fun MainScreen(authManager: AuthManager) {
    var selectedTab by remember { mutableStateOf(0) }
    val notifications by NotificationStore.notifications.collectAsState()
    val unread = notifications.count { !it.isRead }
    val userType by authManager.userType.collectAsState()

    val showBooking = userType == UserType.STUDENT || userType == UserType.PARENT

    // Shown only while signed in (after sign-in and at a start with a saved token): the device's
    // push token is registered for this user.
    val context = LocalContext.current
    LaunchedEffect(Unit) { PushManager.registerIfNeeded(context.applicationContext) }

    Scaffold(
        bottomBar = {
            NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
                // Расписание
                NavigationBarItem(
                    selected = selectedTab == 0,
                    onClick = { selectedTab = 0 },
                    icon = { Icon(Icons.Default.CalendarMonth, contentDescription = null) },
                    label = { Text("Расписание") },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = BluePrimary,
                        selectedTextColor = BluePrimary,
                        indicatorColor = BluePrimary.copy(alpha = 0.1f)
                    )
                )

                // Онлайн запись (только для ученика и родителя)
                if (showBooking) {
                    NavigationBarItem(
                        selected = selectedTab == 1,
                        onClick = { selectedTab = 1 },
                        icon = { Icon(Icons.Default.EventAvailable, contentDescription = null) },
                        label = { Text("Записаться") },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = BluePrimary,
                            selectedTextColor = BluePrimary,
                            indicatorColor = BluePrimary.copy(alpha = 0.1f)
                        )
                    )
                }

                // Уведомления с бейджем
                NavigationBarItem(
                    selected = selectedTab == 2,
                    onClick = { selectedTab = 2 },
                    icon = {
                        BadgedBox(badge = {
                            if (unread > 0) {
                                Badge { Text("$unread") }
                            }
                        }) {
                            Icon(
                                if (unread > 0) Icons.Default.Notifications
                                else Icons.Default.NotificationsNone,
                                contentDescription = null
                            )
                        }
                    },
                    label = { Text("Уведомления") },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = BluePrimary,
                        selectedTextColor = BluePrimary,
                        indicatorColor = BluePrimary.copy(alpha = 0.1f)
                    )
                )

                // Настройки
                NavigationBarItem(
                    selected = selectedTab == 3,
                    onClick = { selectedTab = 3 },
                    icon = { Icon(Icons.Default.Settings, contentDescription = null) },
                    label = { Text("Настройки") },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = BluePrimary,
                        selectedTextColor = BluePrimary,
                        indicatorColor = BluePrimary.copy(alpha = 0.1f)
                    )
                )
            }
        }
    ) { padding ->
        when (selectedTab) {
            0 -> ScheduleScreen(authManager, Modifier.padding(padding))
            1 -> if (showBooking) OnlineBookingScreen(authManager, Modifier.padding(padding))
            2 -> NotificationsScreen(authManager, Modifier.padding(padding))
            3 -> SettingsScreen(authManager, Modifier.padding(padding))
        }
    }
}
