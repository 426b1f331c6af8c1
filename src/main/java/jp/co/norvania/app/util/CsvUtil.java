/*
 * Rewrites the given text so every non-blank line ends with CRLF, and returns an empty string for
 * null input.
 */
package jp.co.norvania.app.util;

/**
 * Turns the joined text of medicine-record QR codes into CSV records: one line per record, each
 * ended by CRLF, with blank lines dropped.
 */
public final class CsvUtil {

    private CsvUtil() {
    }

    public static String toCsv(String text) {
        StringBuilder csv = new StringBuilder();
        if (text == null) {
            return "";
        }
        // CRLF is tried first, so it counts as a single break. For example, "a\r\n\r\n b" becomes
        // "a\r\n b\r\n": the blank middle line is dropped and leading spaces on kept lines stay.
        for (String line : text.split("\r\n|\r|\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            csv.append(line).append("\r\n");
        }
        return csv.toString();
    }
}
