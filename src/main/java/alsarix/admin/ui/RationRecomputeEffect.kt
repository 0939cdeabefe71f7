/*
 * Recomputes the ration from the current edited quantities after a 300 ms wait, sending every
 * edited feed as a fixed entry and storing the returned result, with the recomputing flag set
 * around the request.
 */
package alsarix.admin.ui

import androidx.compose.runtime.MutableState
import alsarix.admin.network.GroupDto
import alsarix.admin.network.GroupsApi
import alsarix.admin.network.RationLockedEntryDto
import alsarix.admin.network.RationOptimizationResultDto
import alsarix.admin.network.RationRecomputeRequestDto
import kotlinx.coroutines.delay

// Καθυστέρηση + επανυπολογισμός: αν υπάρχει εκκρεμής αλλαγή (`pendingRecompute` != 0),
// περιμένουμε 300ms, επανυπολογίζουμε με τις τρέχουσες ποσότητες και ενημερώνουμε
// το αποτέλεσμα του πλαισίου. Αποτυχία αγνοείται σιωπηλά.
internal suspend fun recomputeRationAfterDelay(
    pendingRecompute: MutableState<Int>,
    recomputing: MutableState<Boolean>,
    api: GroupsApi,
    stableId: String,
    group: GroupDto,
    editedQuantities: MutableState<Map<String, Double>>,
    result: MutableState<RationOptimizationResultDto?>,
) {
    // A zero counter means there is no pending change, so nothing is sent and no flag changes.
    if (pendingRecompute.value == 0) return
    // delay is cancellable, so cancelling the caller here skips the request.
    delay(300)
    recomputing.value = true
    runCatching {
        api.recomputeRation(
            stableId, group.id,
            RationRecomputeRequestDto(
                editedEntries = editedQuantities.value
                    .map { (fid, kg) -> RationLockedEntryDto(stableFeedId = fid, kgDryMatterPerHead = kg) },
            ),
        )
    }.onSuccess { result.value = it }
    // Cleared after success or failure alike, and a failure keeps the previous result.
    recomputing.value = false
}
