/*
 * Holds one global listener for user id changes, or null for none.
 */
package com.renlarix.sdk

object RenlaRixTargetingData {
    fun interface UserIdListener {
        fun onChanged(userIdValue: String?, userSource: String, managed: Boolean)
    }

    @JvmStatic
    var userIdListener: UserIdListener? = null
}
