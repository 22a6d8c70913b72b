/*
 * Renders the client part of the lesson form without holding any state of its own: every value it
 * shows or edits lives in a MutableState passed in by the caller, so the caller reads the final
 * choice from those holders. A switch picks between three free-text fields for a new client and a
 * search field over existing clients. Typing in the search field clears any selection and passes
 * the text, the scope and the result and progress holders to searchClients. While nothing is
 * selected and results exist, they appear as tappable rows. Tapping one stores it in
 * selectedClient, copies its name into the field and empties the list, which swaps the rows for a
 * confirmation row with a clear button.
 */
package ru.galbeno.app.ui.createlesson

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.ClientResult

/**
 * Client section of the lesson form: either fields for a new client or a search
 * over existing clients with a list of matches and the current selection.
 */
@Composable
internal fun ClientSectionContent(
    scope: CoroutineScope,
    authManager: AuthManager,
    gson: Gson,
    isNewClient: MutableState<Boolean>,
    selectedClient: MutableState<ClientResult?>,
    clientSearch: MutableState<String>,
    newSurname: MutableState<String>,
    newName: MutableState<String>,
    newPhone: MutableState<String>,
    clientResults: MutableState<List<ClientResult>>,
    isSearching: MutableState<Boolean>
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text("Клиент", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Новый клиент", fontSize = 14.sp)
            Spacer(Modifier.weight(1f))
            // Toggling either way drops the current selection and the search text, so a client
            // picked in search mode never carries over into new-client mode. The new-client fields
            // and clientResults are not touched here.
            Switch(
                checked = isNewClient.value,
                onCheckedChange = {
                    isNewClient.value = it
                    selectedClient.value = null
                    clientSearch.value = ""
                }
            )
        }
        Spacer(Modifier.height(8.dp))
        // Only one branch is composed at a time, but its holders keep their values. Text typed
        // into the hidden branch therefore reappears when the switch flips back, except the search
        // text, which the switch clears.
        if (isNewClient.value) {
            OutlinedTextField(
                value = newSurname.value,
                onValueChange = { newSurname.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Фамилия *") },
                singleLine = true
            )
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = newName.value,
                onValueChange = { newName.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Имя *") },
                singleLine = true
            )
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = newPhone.value,
                onValueChange = { newPhone.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Телефон") },
                singleLine = true
            )
        } else {
            // Clearing selectedClient on every keystroke means edited text can never still count
            // as the picked client. A selection only comes back by tapping a result row.
            OutlinedTextField(
                value = clientSearch.value,
                onValueChange = {
                    clientSearch.value = it
                    selectedClient.value = null
                    // Each edit starts a new lookup of matching clients
                    searchClients(scope, clientResults, isSearching, authManager, gson, clientSearch, it)
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("ФИО или телефон") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, modifier = Modifier.size(20.dp)) },
                singleLine = true
            )
            // isSearching is read here but never set by this composable, so the spinner shows
            // whenever the caller or searchClients marks a lookup in progress, even alongside
            // listed results.
            if (isSearching.value) {
                Spacer(Modifier.height(8.dp))
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp).align(Alignment.CenterHorizontally)
                )
            }
            // Rows appear only while nothing is selected. For example, three matches and a null
            // selection give three rows; after a tap the list is emptied, so clearing the
            // selection later shows no rows until a new search fills it again.
            if (clientResults.value.isNotEmpty() && selectedClient.value == null) {
                Spacer(Modifier.height(4.dp))
                for (result in clientResults.value) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                selectedClient.value = result
                                // This writes the state directly rather than going through
                                // onValueChange, so it neither starts another search nor clears
                                // the selection just made.
                                clientSearch.value = result.fullName
                                clientResults.value = emptyList()
                            }
                            .padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column {
                            Text(result.fullName, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                            Text(result.phone, color = Color.Gray, fontSize = 12.sp)
                        }
                    }
                }
            }
            // Copying into a local val lets the null check smart-cast; a property read through
            // MutableState can't be smart-cast.
            val client = selectedClient.value
            if (client != null) {
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Default.CheckCircle,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = Color(0xFF4CAF50)
                    )
                    Spacer(Modifier.width(8.dp))
                    // weight(1f) gives the name the leftover width, which keeps the clear button
                    // pinned to the end of the row.
                    Text(
                        client.fullName,
                        modifier = Modifier.weight(1f),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                    // Resets only the selection and the search text. The result list was already
                    // emptied when the client was picked, so the user is left with a blank search.
                    IconButton(
                        onClick = {
                            selectedClient.value = null
                            clientSearch.value = ""
                        },
                        modifier = Modifier.size(24.dp)
                    ) {
                        Icon(Icons.Default.Clear, contentDescription = null, modifier = Modifier.size(16.dp))
                    }
                }
            }
        }
    }
}
