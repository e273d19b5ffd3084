package com.braravia.calendariomenstrual.adapterItems;

import java.util.Date;

/**
 * One row of the notes list: a note with its day, or a month header (isHeader) carrying the date
 * of the first note below it. dateMillis is date's time in milliseconds.
 */
public class NoteItem {
    public String name;
    public Date date;
    public long dateMillis;
    public boolean isHeader;

    public NoteItem(String name, Date date, boolean isHeader) {
        this.name = name;
        this.date = date;
        this.dateMillis = date.getTime();
        this.isHeader = isHeader;
    }
}
