package com.dalterio.sam.fakedirect.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the direct screen and its chat. storyState: 0 no ring, 1 unseen, 2 seen.
 */
public class Profile implements Serializable {
    private static final long serialVersionUID = 1L;

    public BitmapWrapper avatar = new BitmapWrapper();
    public String username = "";
    public boolean verified;
    public boolean muted;
    public int storyState;
    public int posts;
    public int followers;
    public List<Message> messages = new ArrayList<>();
}
