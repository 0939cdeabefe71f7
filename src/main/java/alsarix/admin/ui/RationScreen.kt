/*
 * Shows one row per feed id with a selection box, a lock chip and a quantity field, plus buttons
 * to optimize and save. All state is remembered Compose state handed to suspend helpers, which
 * update it. Each edit bumps a counter that restarts the recompute effect.
 */
package alsarix.admin.ui

import alsarix.admin.network.*
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import kotlinx.coroutines.launch

@Composable
fun RationScreen(api: GroupsApi, stableId: String, group: GroupDto, feedIds: List<String>, onSaved: () -> Unit) {
    // Destructures two states: the first holds feeds chosen as candidates and the second holds
    // feeds marked as locked.
    val (selectedIds, lockedFeeds) = remember { List(2) { mutableStateOf(setOf<String>()) } }
    val (optimizing, recomputing, saving) = remember { List(3) { mutableStateOf(false) } }
    val editedQuantities = remember { mutableStateOf(mapOf<String, Double>()) }
    val result = remember { mutableStateOf<RationOptimizationResultDto?>(null) }
    // Used only as an effect key, so each increment cancels any running recompute and launches a
    // new one.
    val pendingRecompute = remember { mutableStateOf(0) }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    LaunchedEffect(pendingRecompute.value) {
        recomputeRationAfterDelay(pendingRecompute, recomputing, api, stableId, group, editedQuantities, result)
    }
    fun MutableState<Set<String>>.toggle(fid: String) { value = if (fid in value) value - fid else value + fid }
    Scaffold(snackbarHost = { SnackbarHost(snackbar) }) {
        Column {
            feedIds.forEach { fid ->
                Row {
                    Checkbox(fid in selectedIds.value, { selectedIds.toggle(fid) })
                    Text(fid)
                    FilterChip(fid in lockedFeeds.value, { lockedFeeds.toggle(fid) }, { Text("Κλείδωμα") })
                    var text by remember { mutableStateOf("") }
                    val kg = editedQuantities.value[fid]
                    // Keeps the typed text while it parses to the stored value, so input like "5."
                    // stays as typed. Otherwise it shows the stored number, for example after
                    // optimization replaces the map.
                    OutlinedTextField(if (text.toDoubleOrNull() == kg) text else kg?.toString() ?: "", {
                        text = it
                        // Removing first means text that does not parse clears the quantity rather
                        // than keeping the old one.
                        editedQuantities.value -= fid
                        it.toDoubleOrNull()?.let { v -> editedQuantities.value += fid to v }
                        pendingRecompute.value++
                    }, label = { Text("kg ΞΟ/κεφαλή") })
                }
            }
            Button({ scope.launch { optimizeRationWithLocks(optimizing, lockedFeeds, editedQuantities, api, stableId, group, selectedIds, result, snackbar) } }, enabled = !optimizing.value) { Text("Βελτιστοποίηση") }
            Button({ scope.launch { saveRation(saving, api, stableId, group, selectedIds, snackbar, "Αποθηκεύτηκε", onSaved) } }, enabled = !saving.value) { Text("Αποθήκευση") }
            if (recomputing.value) Text("Επανυπολογισμός…")
            result.value?.entries?.forEach { Text("${it.stableFeedId}: ${it.kgDryMatterPerHead} kg") }
        }
    }
}
