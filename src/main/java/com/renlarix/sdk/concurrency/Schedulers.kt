/*
 * IO runs tasks on a cached thread pool, and MAIN posts each task to the main thread.
 */
package com.renlarix.sdk.concurrency

import com.renlarix.sdk.Utils
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object Schedulers {
    val IO: Executor = Executors.newCachedThreadPool()
    val MAIN = Executor { Utils.getHandler().post(it) }
}
