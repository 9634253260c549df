// Stand-in for the LiveRamp and Fabrick identity services, servers that can't be reached here: it
// answers with a name-based UUID of the partner, the configured id and the app's package name.
package identityservice

import android.content.Context
import java.util.UUID

object IdentityService {
    fun requestUserId(partner: String, configId: String, context: Context, callback: (String) -> Unit) {
        callback(UUID.nameUUIDFromBytes("$partner/$configId/${context.packageName}".toByteArray()).toString())
    }
}
