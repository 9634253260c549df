/*
 * The two partners that identity providers and privacy settings refer to.
 */
package com.renlarix.sdk.internal.bidding

enum class Partner { LIVERAMP, NEUSTAR }
