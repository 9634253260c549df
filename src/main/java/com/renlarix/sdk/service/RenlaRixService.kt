/*
 * Base for services started with a callback that gets the service and a success flag, and cleared
 * by reset.
 */
package com.renlarix.sdk.service

abstract class RenlaRixService {
    fun initService(completeAction: (RenlaRixService, Boolean) -> Unit) = initServiceImpl(completeAction)

    fun reset() = resetImpl()

    protected abstract fun initServiceImpl(completeAction: (RenlaRixService, Boolean) -> Unit)

    protected abstract fun resetImpl()
}
