/*
 * Opens a desktop Compose window for editing one group's ration, wired to a server client built
 * from the command-line arguments.
 */
package alsarix.admin

import alsarix.admin.network.*
import alsarix.admin.ui.RationScreen
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.window.*

// Ορίσματα: base URL, stable id, group id, feed ids.
fun main(args: Array<String>) {
    // At least three arguments are needed, and any further ones become the list of feed ids.
    val api = createGroupsApi(args[0])
    application {
        Window(::exitApplication, title = "Πλαίσιο ${args[2]}") {
            MaterialTheme { RationScreen(api, args[1], GroupDto(args[2]), args.drop(3), ::exitApplication) }
        }
    }
}
