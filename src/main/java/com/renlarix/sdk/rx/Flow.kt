/*
 * Minimal push stream: a Flow hands Result values to a downstream callback when collected. flow
 * turns a throw into an ErrorResult. emitOn runs the whole collection on an executor, runOn
 * delivers each result on one, and catchElse swaps errors for a fallback.
 */
package com.renlarix.sdk.rx

import com.renlarix.sdk.exception.ErrorResult
import com.renlarix.sdk.exception.Result
import java.util.concurrent.Executor

class Flow<T>(val collect: ((Result<T>) -> Unit) -> Unit)

class Emitter<T>(val emit: (Result<T>) -> Unit)

fun <T> flow(block: Emitter<T>.() -> Unit) = Flow<T> { downstream ->
    try {
        // Downstream runs inside the try, so a throw from the collector also comes back to it as
        // an ErrorResult.
        Emitter(downstream).block()
    } catch (e: Throwable) {
        downstream(ErrorResult(e))
    }
}

fun <T> Flow<T>.emitOn(scheduler: Executor) = Flow<T> { downstream -> scheduler.execute { collect(downstream) } }

fun <T> Flow<T>.catchElse(fallback: (Throwable) -> Result<T>) =
    Flow<T> { downstream -> collect { downstream(if (it is ErrorResult) fallback(it.error) else it) } }

fun <T> Flow<T>.runOn(scheduler: Executor) =
    Flow<T> { downstream -> collect { result -> scheduler.execute { downstream(result) } } }

fun <T> Flow<T>.collectResult(collector: (Result<T>) -> Unit) = collect(collector)
