/*
 * Creates a new ration for the group from the selected feed ids, clears the saving flag on either
 * outcome and reports the result in a snackbar.
 */
package alsarix.admin.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import alsarix.admin.network.CreateGroupRationRequestDto
import alsarix.admin.network.GroupDto
import alsarix.admin.network.GroupsApi

// Αποθήκευση: δημιουργεί πλαίσιο της ομάδας με την τρέχουσα επιλογή feeds
// και ειδοποιεί με snackbar για επιτυχία ή σφάλμα.
internal suspend fun saveRation(
    saving: MutableState<Boolean>,
    api: GroupsApi,
    stableId: String,
    group: GroupDto,
    selectedIds: MutableState<Set<String>>,
    snackbar: SnackbarHostState,
    savedMsg: String,
    onSaved: () -> Unit,
) {
    saving.value = true
    runCatching {
        api.createRation(
            stableId, group.id,
            CreateGroupRationRequestDto(feedStableIds = selectedIds.value.toList()),
        )
    }.onSuccess {
        // The flag is cleared before showSnackbar suspends until dismissal, so onSaved runs only
        // after the snackbar is gone.
        saving.value = false
        snackbar.showSnackbar(savedMsg)
        onSaved()
    }.onFailure {
        saving.value = false
        snackbar.showSnackbar(it.message ?: "Σφάλμα")
    }
}
