/*
 * A JUnit rule that, for each test, routes RxJava's io, computation and new-thread schedulers to
 * one shared TestScheduler and the Android main-thread scheduler to a synchronous one, restoring
 * defaults afterwards.
 */
package com.syvetro.fx.core.reactivex.test

import io.reactivex.Scheduler
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.internal.schedulers.ExecutorScheduler
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.Executor
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

class RxTestSchedulerRule: TestRule {
    /**
     * Exposed so tests can call advanceTimeBy or triggerActions, since background work waits until
     * its virtual clock moves.
     */
    val testScheduler = TestScheduler()

    // Custom immediate scheduler
    private val immediate = object: Scheduler() {
        override fun createWorker(): Worker {
            // Runs each task at once on the calling thread.
            return ExecutorScheduler.ExecutorWorker(Executor { command -> command.run() }, true)
        }
    }

    override fun apply(base: Statement, description: Description): Statement {
        return object: Statement() {
            override fun evaluate() {
                // Replace background schedulers by TestScheduler
                RxJavaPlugins.setIoSchedulerHandler { testScheduler }
                RxJavaPlugins.setComputationSchedulerHandler { testScheduler }
                RxJavaPlugins.setNewThreadSchedulerHandler { testScheduler }

                // Replace main thread scheduler by an immediate scheduler
                RxAndroidPlugins.setMainThreadSchedulerHandler { immediate }

                try {
                    base.evaluate()
                } finally {
                    // Reset sits in finally so the overrides are cleared even when the test throws
                    // and do not carry into later tests.
                    RxJavaPlugins.reset()
                    RxAndroidPlugins.reset()
                }
            }

        }
    }
}
