/*
 * Names two ways to treat exceptions: log then ignore, or just ignore.
 */
package com.renlarix.sdk.exception

enum class ExceptionHandlingStrategy { LogAndIgnore, Ignore }
