/*
 * Turns a possibly null Single or Observable into a non-null stream, substituting one that fails
 * with a NullPointerException or a caller-given error.
 */
package com.syvetro.fx.core.reactivex.extensions

import io.reactivex.Observable
import io.reactivex.Single

fun <T> Single<T>?.orError(): Single<T> {
    // The error reaches subscribers only when they subscribe, not at this call.
    return this ?: Single.error(NullPointerException("Observable cannot be null"))
}

fun <T> Observable<T>?.orError(): Observable<T> {
    return this ?: Observable.error(NullPointerException("Observable cannot be null"))
}

fun <T> Single<T>?.orError(exception: Throwable): Single<T> {
    return this ?: Single.error(exception)
}

fun <T> Observable<T>?.orError(exception: Throwable): Observable<T> {
    return this ?: Observable.error(exception)
}
