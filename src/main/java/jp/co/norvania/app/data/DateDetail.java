/*
 * Plain mutable holder: one long value with a getter and setter.
 */
package jp.co.norvania.app.data;

/**
 * The OCPF resource "date": the server's current time in seconds.
 */
public class DateDetail {

    private long date;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
