package com.syvetro.fx.mandatoryupdate.serialization

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Dates as ISO-8601 text in UTC, "2027-01-31T00:00:00Z"; a date alone, "2027-01-31", is read as
 * midnight UTC. Gson, which the app uses on the same config, reads both forms too.
 */
object DateSerializer : KSerializer<Date> {
    private val patterns = arrayOf("yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd")

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("com.syvetro.fx.mandatoryupdate.Date", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Date) {
        encoder.encodeString(format(patterns[0]).format(value))
    }

    override fun deserialize(decoder: Decoder): Date {
        val text = decoder.decodeString()
        for (pattern in patterns) {
            try {
                return format(pattern).parse(text)!!
            } catch (e: ParseException) {
                // try the next form
            }
        }
        throw SerializationException("Not an ISO-8601 date: $text")
    }

    private fun format(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
        isLenient = false
    }
}
