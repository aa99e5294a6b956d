/*
 * Wraps the platform CountDownTimer so that tick and finish behaviour come from optional lambdas
 * instead of a subclass. The Builder collects the total time, the interval and the callbacks, and
 * build creates the timer. Nothing runs until the caller calls start on the result. An unset
 * lambda makes its callback do nothing.
 */
package com.syvetro.fx.core.android.utils

import android.os.CountDownTimer

class CountDownTimerAction(totalCountDownTimeInMs: Long,
                           countDownIntervalInMs: Long,
                           private val onTick: ((millisUntilFinished: Long) -> Unit)? = null,
                           private val onFinish: (() -> Unit)? = null) :
        CountDownTimer(totalCountDownTimeInMs, countDownIntervalInMs) {

    override fun onFinish() {
        onFinish?.invoke()
    }

    override fun onTick(millisUntilFinished: Long) {
        onTick?.invoke(millisUntilFinished)
    }

    class Builder {

        /**
         * Both durations stay zero if their setters are never called, and build passes them to the
         * timer unchanged.
         */
        private var totalCountDownTimeInMs: Long = 0
        private var countDownIntervalInMs: Long = 0
        private var onTick: ((millisUntilFinished: Long) -> Unit)? = null
        private var onFinish: (() -> Unit)? = null

        fun setTotalCountDownTimeInMs(totalCountDownTimeInMs: Long): Builder {
            this.totalCountDownTimeInMs = totalCountDownTimeInMs

            return this
        }

        fun setCountDownIntervalInMs(countDownIntervalInMs: Long): Builder {
            this.countDownIntervalInMs = countDownIntervalInMs

            return this
        }

        fun setOnTickAction(onTick: (millisUntilFinished: Long) -> Unit): Builder {
            this.onTick = onTick

            return this
        }

        fun setOnFinish(onFinish: () -> Unit): Builder {
            this.onFinish = onFinish

            return this
        }

        /**
         * Each call creates a new, unstarted timer from the builder's current values, so one
         * builder can produce several timers.
         */
        fun build(): CountDownTimerAction {
            return CountDownTimerAction(
                    totalCountDownTimeInMs,
                    countDownIntervalInMs,
                    onTick,
                    onFinish)
        }
    }
}
