/*
 * NEUSTAR provider keyed "neustar.biz"; it keeps the base behavior and fetches a managed id on
 * every SDK state signal.
 */
package com.renlarix.sdk.identity.impl

import android.content.Context
import com.renlarix.sdk.identity.ExtendedUserIdProvider
import com.renlarix.sdk.internal.bidding.Partner

class FabrickProvider(context: Context, onIdentifierUpdated: (ExtendedUserIdProvider) -> Unit, configId: String) :
    ExtendedUserIdProvider(context, onIdentifierUpdated, configId, "neustar.biz", Partner.NEUSTAR)
