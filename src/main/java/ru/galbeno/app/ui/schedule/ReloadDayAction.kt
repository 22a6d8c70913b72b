/*
 * Holds everything reloadDay needs, so reloading the selected day can be passed around as a
 * no-argument callback; each call forwards its fields unchanged.
 */
package ru.galbeno.app.ui.schedule

import androidx.compose.runtime.MutableState
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.network.ScheduleService

internal class ReloadDayAction(
    private val deleteError: MutableState<String?>,
    private val scope: CoroutineScope,
    private val service: ScheduleService,
    private val authManager: AuthManager,
    private val date: MutableState<Date>
) : () -> Unit {
    override fun invoke() = reloadDay(deleteError, scope, service, authManager, date)
}
