/*
 * A plain mutable value that search results and the name list adapter display.
 */
package common;

/**
 * One name and its name day. The month is 1-based (1–12).
 */
public class NameDay {
    public String name;
    public int month;
    public int day;

    public NameDay(String name, int month, int day) {
        this.name = name;
        this.month = month;
        this.day = day;
    }
}
