/*
 * Outcome type: a success holding a value, or an error holding a throwable.
 */
package com.renlarix.sdk.exception

sealed class Result<out T>

class SuccessResult<out T>(val value: T) : Result<T>()

class ErrorResult(val error: Throwable) : Result<Nothing>()
