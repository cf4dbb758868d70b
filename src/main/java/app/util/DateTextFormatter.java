package app.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Small view and text helpers: row inflation, text building, and a calendar written into a field.
 */
public class DateTextFormatter {

    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    public static StringBuilder startBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Writes the calendar's time, in the given format, into the field.
     */
    public static void setFormattedText(Calendar calendar, SimpleDateFormat format, TextView field) {
        field.setText(format.format(calendar.getTime()));
    }
}
