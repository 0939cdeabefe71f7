/*
 * Asks the API to optimize the group's ration from the selected candidate feeds plus fixed amounts
 * for locked feeds, then stores the result and overwrites the edited quantities with it. The
 * optimizing flag is raised first and cleared on either outcome, and errors appear in a snackbar.
 */
package alsarix.admin.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import alsarix.admin.network.GroupDto
import alsarix.admin.network.GroupsApi
import alsarix.admin.network.RationLockedEntryDto
import alsarix.admin.network.RationOptimizationRequestDto
import alsarix.admin.network.RationOptimizationResultDto

// Optimize: βελτιστοποιεί το πλαίσιο με τα επιλεγμένα feeds ΚΑΙ τις υποχρεωτικές
// ποσότητες όσων είναι κλειδωμένα, και εφαρμόζει το αποτέλεσμα στις editable ποσότητες.
internal suspend fun optimizeRationWithLocks(
    optimizing: MutableState<Boolean>,
    lockedFeeds: MutableState<Set<String>>,
    editedQuantities: MutableState<Map<String, Double>>,
    api: GroupsApi,
    stableId: String,
    group: GroupDto,
    selectedIds: MutableState<Set<String>>,
    result: MutableState<RationOptimizationResultDto?>,
    snackbar: SnackbarHostState,
) {
    optimizing.value = true
    // Κλειδωμένα feeds χωρίς καταχωρημένη ποσότητα παραλείπονται.
    val lockedEntries = lockedFeeds.value.mapNotNull { fid ->
        val kg = editedQuantities.value[fid] ?: return@mapNotNull null
        // With locked {A, B} and edited {A=2.5}, only A is sent as locked at 2.5; B has no amount
        // and is dropped.
        RationLockedEntryDto(stableFeedId = fid, kgDryMatterPerHead = kg)
    }
    runCatching {
        api.optimizeRation(
            stableId, group.id,
            RationOptimizationRequestDto(
                candidateStableFeedIds = selectedIds.value.toList(),
                lockedEntries = lockedEntries,
            ),
        )
    }.onSuccess { res ->
        result.value = res
        // Το αποτέλεσμα εφαρμόζεται στις ποσότητες.
        editedQuantities.value = res.entries.associate { it.stableFeedId to it.kgDryMatterPerHead }
        // Edited quantities were just replaced as a whole, so any feed missing from the result
        // loses its amount.
        optimizing.value = false
    }.onFailure {
        // showSnackbar suspends until the snackbar is dismissed, so optimizing stays true until
        // then.
        snackbar.showSnackbar(it.message ?: "Σφάλμα")
        optimizing.value = false
    }
}
