package com.dalterio.sam.fakedirect.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One chat set: the composer's avatar, name, direct-screen title, its "current" time and its
 * profiles. Kept in composers.obj.
 */
public class Composer implements Serializable {
    private static final long serialVersionUID = 1L;

    public BitmapWrapper avatar = new BitmapWrapper();
    public String name = "";
    public String title = "";
    public String time = "";
    public List<Profile> profiles = new ArrayList<>();

    /**
     * The time field as a Calendar; text that does not parse gives the current time.
     */
    public Calendar toCalendar() {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy/MM/dd - hh:mm a", Locale.getDefault()).parse(time));
        } catch (Exception ignored) {
            // An empty or unparsable time keeps the current time.
        }
        return calendar;
    }
}
