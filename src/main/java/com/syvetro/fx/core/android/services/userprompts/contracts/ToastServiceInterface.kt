package com.syvetro.fx.core.android.services.userprompts.contracts

interface ToastServiceInterface {
    /**
     * The default 1 gives a long toast in ToastService.
     */
    fun show(resourceId: Int, duration: Int = 1)
    fun show(message: String, duration: Int = 1)
}
