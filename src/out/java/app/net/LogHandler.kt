/*
 * Forwards each java.util.logging record to Analytics, with its level mapped by androidLevel;
 * close and flush do nothing.
 */
package app.net

import java.util.logging.Handler
import java.util.logging.LogRecord

object LogHandler : Handler() {

    override fun close() = Unit

    override fun flush() = Unit

    override fun publish(record: LogRecord) {
        Analytics.log(record.loggerName, record.androidLevel(), record.message, record.thrown)
    }
}
