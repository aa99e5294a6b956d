/*
 * Pairs a background scheduler with a UI scheduler so both can be passed as one value.
 */
package com.syvetro.fx.core.reactivex.models

import io.reactivex.Scheduler

class Schedulers(val background: Scheduler, val ui: Scheduler)
