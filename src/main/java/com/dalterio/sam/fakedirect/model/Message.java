package com.dalterio.sam.fakedirect.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One chat message. messageType 1-14: odd types are sent by me, even ones by the other person;
 * pairs are text, voice, image, heart, IGTV, story and post.
 */
public class Message implements Serializable {
    private static final long serialVersionUID = 1L;

    public int messageType;
    public String messageText = "";
    public String messageTime = "";
    public String messageComposerUsername = "";
    public boolean messageLikable;
    public boolean messageFPLiked;
    public boolean messageTPLiked;
    public boolean messageSent;
    public boolean messageSeen;
    public boolean messagePlayable;
    public BitmapWrapper messageImage = new BitmapWrapper();
    public BitmapWrapper messageComposerImage = new BitmapWrapper();

    /**
     * The time field as a Calendar; an empty or unparsable time gives the current time.
     */
    public Calendar toCalendar() {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy/MM/dd - hh:mm a", Locale.getDefault()).parse(messageTime));
        } catch (Exception ignored) {
            // An empty or unparsable time keeps the current time.
        }
        return calendar;
    }

    /**
     * 0 for my messages (odd types), 1 for the other person's (even types).
     */
    public int getViewType() {
        return messageType % 2 == 1 ? 0 : 1;
    }
}
