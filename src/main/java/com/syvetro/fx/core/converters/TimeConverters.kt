package com.syvetro.fx.core.converters

/**
 * Convert from [Int] seconds to [Long] milliseconds
 *
 * @param timeInSeconds time in seconds in type [Int]
 * @return time in milliseconds in type [Long]
 */
fun convertSecondsToMilliseconds(timeInSeconds: Int): Long = timeInSeconds.toLong() * 1000L

/**
 * Convert from [Long] milliseconds to [Long] seconds
 *
 * @param timeInMilliseconds time in milliseconds in type [Long]
 * @return time in seconds in type [Long]
 */
fun convertMillisecondsToSeconds(timeInMilliseconds: Long): Long = timeInMilliseconds / 1000
