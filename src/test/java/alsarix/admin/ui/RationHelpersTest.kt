/*
 * Runs each ration helper against a local mock server and checks the JSON it sends and the state
 * it leaves. The fixture has hay and corn selected and 5.0 kg of silage edited. state() joins the
 * quantities, result amounts, busy flag and shown snackbars into one string for comparison.
 */
package alsarix.admin.ui

import alsarix.admin.network.*
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.*
import okhttp3.mockwebserver.*
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class RationHelpersTest {
    private val server = MockWebServer()
    private val api = createGroupsApi(server.url("/").toString())
    private val snackbar = SnackbarHostState()
    private val selected = mutableStateOf(setOf("hay", "corn"))
    private val kgs = mutableStateOf(mapOf("silage" to 5.0))
    private val result = mutableStateOf<RationOptimizationResultDto?>(null)
    private val busy = mutableStateOf(false)
    private val shown = mutableListOf<String>()
    private val silage = """[{"stableFeedId":"silage","kgDryMatterPerHead":5.0}]"""

    private fun sent() = server.takeRequest().body.readUtf8()
    private fun state() = "${kgs.value} ${result.value?.entries?.map { it.kgDryMatterPerHead }} ${busy.value} $shown"

    // Logs and dismisses each snackbar.
    private fun run(helper: suspend () -> Unit, code: Int, body: String = "") = runBlocking {
        server.enqueue(MockResponse().setResponseCode(code).setBody(body))
        // Polling shares the blocking thread with the helper, and delay(1) yields so the helper
        // can progress.
        val job = launch { helper() }
        while (job.isActive) {
            // Records the busy flag at the moment a snackbar is shown.
            snackbar.currentSnackbarData?.run { shown += "${visuals.message} ${busy.value}"; dismiss() }
            delay(1)
        }
    }

    @Test fun optimize() {
        val optimize = suspend { optimizeRationWithLocks(busy, mutableStateOf(setOf("silage", "corn")), kgs, api, "s", GroupDto("g"), selected, result, snackbar) }
        run(optimize, 200, """{"entries":[{"stableFeedId":"hay","kgDryMatterPerHead":7.5}]}""")
        // Only locked feeds with an edited quantity are sent: corn is locked but has none, so only
        // silage goes out.
        assertEquals("""{"candidateStableFeedIds":["hay","corn"],"lockedEntries":$silage}""", sent())
        // Success replaces the edited quantities with the result.
        assertEquals("{hay=7.5} [7.5] false []", state())
        run(optimize, 400)
        // Failure keeps earlier values and reports the error while still busy.
        assertEquals("{hay=7.5} [7.5] false [HTTP 400 Client Error true]", state())
    }

    @Test fun recompute() {
        val pending = mutableStateOf(1)
        val recompute = suspend { recomputeRationAfterDelay(pending, busy, api, "s", GroupDto("g"), kgs, result) }
        run(recompute, 200, """{"entries":$silage}""")
        assertEquals("""{"editedEntries":$silage}""", sent())
        run(recompute, 500)
        // With pending at 0, no request is expected, so the count stays at two. The 500 response
        // left the result unchanged and showed no snackbar.
        pending.value = 0
        run(recompute, 200)
        assertEquals(2, server.requestCount)
        assertEquals("{silage=5.0} [5.0] false []", state())
    }

    @Test fun save() {
        val save = suspend { saveRation(busy, api, "s", GroupDto("g"), selected, snackbar, "OK") { shown += "saved" } }
        run(save, 201)
        assertEquals("""{"feedStableIds":["hay","corn"]}""", sent())
        run(save, 400)
        // Save reports success before calling onSaved, and its failure snackbar appears after busy
        // is cleared, unlike optimize.
        assertEquals("{silage=5.0} null false [OK false, saved, HTTP 400 Client Error false]", state())
    }
}
