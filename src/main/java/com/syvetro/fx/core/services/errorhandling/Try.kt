package com.syvetro.fx.core.services.errorhandling

/**
 * Because of out-variance, a Failure (Try<Nothing>) can stand in for any Try<A>.
 */
sealed class Try<out A> {
    data class Success<out A>(val value: A) : Try<A>()
    data class Failure(val exception: Throwable) : Try<Nothing>()

    val valueOrThrow: A
        get() = when (this) {
            is Success -> value
            is Failure -> throw exception
        }

    /**
     * Handle error in case of failure.
     * @param onSuccess optional block to execute in case of success, empty one by default
     * @param onFailure block to execute in case of failure
     */
    fun handleResponse(onSuccess: (A) -> Unit = {}, onFailure: (Throwable) -> Unit): Try<A> {
        when (this) {
            is Failure -> onFailure(exception)
            is Success -> onSuccess(this.value)
        }
        return this
    }

    /**
     * Unlike mapSuccess, execute receives the whole Try and runs for both Success and Failure.
     */
    fun <B> map(execute: (Try<A>) -> Try<B>): Try<B> = execute(this)

    /**
     * An exception thrown by execute propagates and is not turned into a Failure.
     */
    fun <B> mapSuccess(execute: (A) -> B): Try<B> {
        return when (this) {
            is Success -> just(execute(value))
            is Failure -> this
        }
    }

    fun mapFailure(execute: (Throwable) -> Throwable): Try<A> {
        return when (this) {
            is Success -> this
            is Failure -> raise(execute(this.exception))
        }
    }

    companion object {
        fun <A> just(value: A): Try<A> = Success(value)
        fun raise(exception: Throwable): Failure = Failure(exception)

        /**
         * Catches every Throwable, including Errors, and wraps it as a Failure.
         */
        operator fun <A> invoke(toExecute: () -> A): Try<A> {
            return try {
                Success(toExecute())
            } catch (e: Throwable) {
                Failure(e)
            }
        }
    }
}
