package it.galnetia.ebook;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formatta ogni messaggio su una riga: il livello e il testo.
 */
public class CustomLogFormatter extends Formatter {

    @Override
    public String format(LogRecord record) {
        return record.getLevel() + ": " + formatMessage(record) + System.lineSeparator();
    }
}
