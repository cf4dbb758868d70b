/*
 * Feeds a RecyclerView with one search header row followed by one row per profile of the given
 * Composer, or a single placeholder row when there are none, so each list index sits one below its
 * adapter position. onBindViewHolder turns a profile's latest messages into either a bold unread
 * summary or a plain digest, plus a short relative time measured from the composer's own clock.
 * Clicks and long-click options attach no Intent extras; they put the profile list, this adapter,
 * a profile or an index into the shared ValueStore singleton and then start MessageActivity or
 * AddProfileActivity. Deleting a profile updates the list, notifies the adapter and writes the
 * stored composers to a file off the main thread.
 */
package app.chat.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.store.ValueStore;

import app.util.DateTextFormatter;
import com.bumptech.glide.Glide;

import com.dalterio.sam.fakedirect.R;
import com.dalterio.sam.fakedirect.model.Composer;
import com.dalterio.sam.fakedirect.model.Message;
import com.dalterio.sam.fakedirect.model.Profile;
import com.dalterio.sam.fakedirect.ui.AddProfileActivity;
import com.dalterio.sam.fakedirect.ui.MessageActivity;

import java.util.Calendar;
import java.util.List;

import sdk.util.SdkUtils;

public class ProfileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Same list object as composer.profiles, so a removal here changes the composer's own list,
     * and the list put into the store for AddProfileActivity is this one too.
     */
    public List<Profile> profiles;
    public Composer composer;
    /**
     * Process-wide ValueStore instance used as the hand-off channel: values go in under fixed
     * string keys right before each startActivity call, and the delete path reads the composers
     * entry back from it.
     */
    public ValueStore extras;

    public ProfileListAdapter(Composer composer) {
        this.composer = composer;
        profiles = composer.profiles;
        extras = ValueStore.getInstance();
    }

    /**
     * Holder for adapter position 0; it only keeps a reference to the search box layout, and
     * onBindViewHolder binds nothing to it.
     */
    public class SearchBoxViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout searchBoxLayout;

        public SearchBoxViewHolder(View itemView) {
            super(itemView);
            searchBoxLayout = itemView.findViewById(R.id.search_box_layout);
        }
    }

    /**
     * Holder for the placeholder at position 1 while the list is empty; tapping it stores the list
     * and this adapter, but no profile or position, before opening AddProfileActivity.
     */
    public class AddProfileViewHolder extends RecyclerView.ViewHolder {
        public AddProfileViewHolder(View view) {
            super(view);

            final Context context = view.getContext();

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    extras.put("com.dalterio.sam.fakedirect.extra.profiles", profiles);
                    extras.put("com.dalterio.sam.fakedirect.extra.adapter", ProfileListAdapter.this);
                    context.startActivity(new Intent(context, AddProfileActivity.class));
                }
            });
        }
    }

    /**
     * Looks up the row's subviews once per created view so onBindViewHolder only sets their state;
     * both listeners read the holder's adapter position at click time, so they follow the row
     * after inserts or removals.
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder {
        public View avatarBorder;
        public ImageView avatar;
        public TextView username;
        public ImageView verifiedIcon;
        public ImageView mutedIcon;
        public ImageView cameraIcon;
        public ImageView heartIcon;
        public TextView digestText;
        public TextView timeText;
        public View newMessageDot;

        public ProfileViewHolder(View view) {
            super(view);
            avatarBorder = view.findViewById(R.id.avatar_border);
            avatar = view.findViewById(R.id.avatar);
            username = view.findViewById(R.id.username);
            verifiedIcon = view.findViewById(R.id.verified);
            mutedIcon = view.findViewById(R.id.muted);
            heartIcon = view.findViewById(R.id.heart);
            digestText = view.findViewById(R.id.digest);
            timeText = view.findViewById(R.id.time);
            newMessageDot = view.findViewById(R.id.new_message_dot);
            cameraIcon = view.findViewById(R.id.camera_icon);

            final Context context = view.getContext();

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subtract one for the header row: adapter position 3 is profiles.get(2).
                    int position = getAdapterPosition() - 1;
                    Profile profile = profiles.get(position);
                    extras.put("com.dalterio.sam.fakedirect.extra.composer_avatar", composer.avatar);
                    // The composer goes in as the Calendar from toCalendar rather than as the
                    // object, beside its avatar; the index uses the update.position key, not the
                    // position key used by the insert options below.
                    extras.put("com.dalterio.sam.fakedirect.extra.composer", composer.toCalendar());
                    extras.put("com.dalterio.sam.fakedirect.extra.profile", profile);
                    extras.put("com.dalterio.sam.fakedirect.extra.update.position", position);
                    context.startActivity(new Intent(context, MessageActivity.class));
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Captured as final when the long click happens, so the dialog callback acts
                    // on this index even if the user picks an option later.
                    final int position = getAdapterPosition() - 1;
                    final Profile profile = profiles.get(position);
                    // Show the profile options
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setItems(R.array.profile_options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Options 0 to 2 all store the list and this adapter and open
                            // AddProfileActivity; they differ only in the extra added: option 0
                            // the chosen profile, option 1 its list index, option 2 the index
                            // after it (index 2 gives 3).
                            if (which == 0) {
                                extras.put("com.dalterio.sam.fakedirect.extra.profiles", profiles);
                                extras.put("com.dalterio.sam.fakedirect.extra.adapter", ProfileListAdapter.this);
                                extras.put("com.dalterio.sam.fakedirect.extra.profile", profile);
                                context.startActivity(new Intent(context, AddProfileActivity.class));
                            } else if (which == 1) {
                                extras.put("com.dalterio.sam.fakedirect.extra.profiles", profiles);
                                extras.put("com.dalterio.sam.fakedirect.extra.adapter", ProfileListAdapter.this);
                                extras.put("com.dalterio.sam.fakedirect.extra.position", position);
                                context.startActivity(new Intent(context, AddProfileActivity.class));
                            } else if (which == 2) {
                                extras.put("com.dalterio.sam.fakedirect.extra.profiles", profiles);
                                extras.put("com.dalterio.sam.fakedirect.extra.adapter", ProfileListAdapter.this);
                                extras.put("com.dalterio.sam.fakedirect.extra.position", position + 1);
                                context.startActivity(new Intent(context, AddProfileActivity.class));
                            } else if (which == 3) {
                                // Removes from the list the composer also holds, before notifying,
                                // so the adapter's count already reflects the removal.
                                profiles.remove(position);
                                // Notify with the adapter position, which is the list index plus
                                // one, not the list index used for remove. The last profile's row
                                // becomes the empty placeholder, so the count stays two.
                                if (profiles.isEmpty()) ProfileListAdapter.this.notifyItemChanged(1);
                                else ProfileListAdapter.this.notifyItemRemoved(position + 1);
                                // The file write runs on AsyncTask's background executor so the
                                // dialog click does not wait on disk; it saves whatever the store
                                // holds under the composers key, or null when that key is absent.
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        SdkUtils.writeObjectToFile(context, "composers.obj", extras.get("com.dalterio.sam.fakedirect.extra.composers", null));
                                    }
                                });
                            }
                        }
                    });
                    builder.show();
                    return true;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and placeholder rows have nothing to bind.
        if (!(holder instanceof ProfileViewHolder)) {
            return;
        }

        Context context = holder.itemView.getContext();
        // Adapter position minus the header row gives the list index.
        Profile profile = profiles.get(position - 1);
        // storyState 0 removes the ring and 1 or 2 pick the unseen or seen ring drawable; any
        // other value leaves whatever background the recycled view already had.
        if (profile.storyState == 0) {
            ((ProfileViewHolder) holder).avatarBorder.setBackground(null);
        } else if (profile.storyState == 1) {
            ((ProfileViewHolder) holder).avatarBorder.setBackground(ContextCompat.getDrawable(context, R.drawable.ring_unseen));
        } else if (profile.storyState == 2) {
            ((ProfileViewHolder) holder).avatarBorder.setBackground(ContextCompat.getDrawable(context, R.drawable.ring_seen));
        }

        profile.avatar.loadIntoView(
                context,
                ((ProfileViewHolder) holder).avatar
        );

        ((ProfileViewHolder) holder).username.setText(profile.username);

        ((ProfileViewHolder) holder).verifiedIcon.setVisibility(profile.verified ? View.VISIBLE : View.INVISIBLE);

        // With no messages, only avatar, name and badge are shown: digest, time, muted icon, dot
        // and heart are cleared and the rest of the method is skipped.
        if (profile.messages == null || profile.messages.size() <= 0) {
            ((ProfileViewHolder) holder).digestText.setText("");
            ((ProfileViewHolder) holder).timeText.setText("");
            ((ProfileViewHolder) holder).mutedIcon.setVisibility(View.INVISIBLE);
            ((ProfileViewHolder) holder).newMessageDot.setVisibility(View.INVISIBLE);
            ((ProfileViewHolder) holder).heartIcon.setVisibility(View.GONE);
            return;
        }

        // The latest message drives the digest, the heart icon and the time text.
        Message message = profile.messages.get(profile.messages.size() - 1);

        // Counts the trailing run of messages whose view type is 1 and that are not seen, stopping
        // at the first message of another type or already seen; view types 0, 1, 1, 1 with only
        // the last two unseen give 2.
        int unreadCount = 0;
        for (int i = profile.messages.size() - 1; i >= 0; i--) {
            Message m = profile.messages.get(i);
            int type = m.getViewType();
            if (type != 1 || m.messageSeen) {
                break;
            }
            unreadCount++;
        }
        // With no such run, a last message of view type 0 that has messageTPLiked set and
        // messageFPLiked clear still counts as one, so the row is drawn bold.
        if (unreadCount == 0) {
            if (message.getViewType() == 0) {
                if (message.messageTPLiked && !message.messageFPLiked) {
                    unreadCount = 1;
                }
            }
        }

        String digest = null;
        // Zero unread: regular fonts, grey text and icon, no dot, and the message text as digest;
        // the heart shows only for message types 7 and 8.
        if (unreadCount <= 0) {
            Typeface robotoRegular = ResourcesCompat.getFont(context, R.font.roboto_regular);
            int grey500 = ContextCompat.getColor(context, R.color.grey_500);
            ((ProfileViewHolder) holder).username.setTypeface(robotoRegular);
            if (message.messageType == 7 || message.messageType == 8) {
                ((ProfileViewHolder) holder).heartIcon.setVisibility(View.VISIBLE);
            } else {
                ((ProfileViewHolder) holder).heartIcon.setVisibility(View.GONE);
            }
            ((ProfileViewHolder) holder).digestText.setTypeface(robotoRegular);
            ((ProfileViewHolder) holder).digestText.setTextColor(grey500);
            digest = message.messageText;
            ((ProfileViewHolder) holder).timeText.setTextColor(ContextCompat.getColor(context, R.color.grey_400));
            ((ProfileViewHolder) holder).newMessageDot.setVisibility(View.INVISIBLE);
            ((ProfileViewHolder) holder).cameraIcon.setColorFilter(grey500);
        } else {
            // One or more unread: bold fonts, dark text, the dot, no heart, and a count digest
            // that the switch below may replace.
            Typeface robotoBold = ResourcesCompat.getFont(context, R.font.roboto_bold);
            int grey900 = ContextCompat.getColor(context, R.color.grey_900);
            ((ProfileViewHolder) holder).username.setTypeface(robotoBold);
            ((ProfileViewHolder) holder).heartIcon.setVisibility(View.GONE);
            ((ProfileViewHolder) holder).digestText.setTypeface(robotoBold);
            ((ProfileViewHolder) holder).digestText.setTextColor(grey900);
            digest = unreadCount + " new messages \u00b7";
            ((ProfileViewHolder) holder).timeText.setTextColor(grey900);
            ((ProfileViewHolder) holder).newMessageDot.setVisibility(View.VISIBLE);
            ((ProfileViewHolder) holder).cameraIcon.setColorFilter(grey900);
        }
        // For zero or one unread, the listed message types replace the digest chosen above; with
        // one unread and an unlisted type such as 2, the row keeps "1 new messages ·". Types 1, 5,
        // 9, 11 and 13 switch to a line naming the profile when messageTPLiked is set.
        if (unreadCount <= 1) {
            if (message.messageType == 1) {
                if (!message.messageTPLiked) {
                    digest = message.messageText;
                } else {
                    digest = profile.username + " liked a message you sent \u00b7";
                }
            } else if (message.messageType == 3) {
                digest = "You sent a voice message \u00b7";
            } else if (message.messageType == 4) {
                digest = "Sent a voice message \u00b7";
            } else if (message.messageType == 5) {
                if (!message.messageTPLiked) {
                    digest = "You sent a message \u00b7";
                } else {
                    digest = profile.username + " liked a photo you sent \u00b7";
                }
            } else if (message.messageType == 6) {
                digest = "Sent a message \u00b7";
            } else if (message.messageType == 9) {
                if (!message.messageTPLiked) {
                    digest = "You sent " + message.messageComposerUsername + "'s IGTV video \u00b7";
                } else {
                    digest = profile.username + " liked an IGTV video you sent \u00b7";
                }
            } else if (message.messageType == 10) {
                digest = "Sent " + message.messageComposerUsername + "'s IGTV video \u00b7";
            } else if (message.messageType == 11) {
                if (!message.messageTPLiked) {
                    digest = "You sent a story \u00b7";
                } else {
                    digest = profile.username + " liked a post you sent \u00b7";
                }
            } else if (message.messageType == 12) {
                digest = "Sent a story \u00b7";
            } else if (message.messageType == 13) {
                if (!message.messageTPLiked) {
                    digest = "You shared a post \u00b7";
                } else {
                    digest = profile.username + " liked a post you shared \u00b7";
                }
            } else if (message.messageType == 14) {
                digest = "Shared a post \u00b7";
            }
        }
        ((ProfileViewHolder) holder).digestText.setVisibility(digest != null && !digest.isEmpty() ? View.VISIBLE : View.GONE);
        ((ProfileViewHolder) holder).digestText.setText(digest);

        // Age is measured against the composer's calendar, not the device clock, and taken as an
        // absolute value, so a message dated after the composer also gets a positive age.
        Calendar currentTime = composer.toCalendar();
        Calendar messageTime = message.toCalendar();
        float mills = Math.abs(currentTime.getTimeInMillis() - messageTime.getTimeInMillis());

        // Every unit divides the same span; the first one that reaches 1 wins and is truncated: 90
        // minutes gives hours 1.5 and shows "1h", 10 days gives weeks of about 1.43 and shows
        // "1w".
        float weeks = mills / (7f * 24f * 60f * 60f * 1000f);
        float days = mills / (24f * 60f * 60f * 1000f);
        float hours = mills / (60f * 60f * 1000f);
        float min = mills / (60f * 1000f);
        float sec = mills / 1000f;

        String time = null;
        if (weeks >= 1) {
            time = (int) weeks + "w";
        } else if (days >= 1) {
            time = (int) days + "d";
        } else if (hours >= 1) {
            time = (int) hours + "h";
        } else if (min >= 1) {
            time = (int) min + "m";
        } else if (sec >= 0) {
            // After Math.abs the span is never negative, so anything under one minute lands here
            // and time is never left null.
            time = "now";
        }
        ((ProfileViewHolder) holder).timeText.setText(time);

        ((ProfileViewHolder) holder).mutedIcon.setVisibility(profile.muted ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clearing the avatar's Glide target when the holder is reused cancels a pending load, so
        // a late image cannot land in another profile's row.
        if (holder instanceof ProfileViewHolder) {
            Context context = holder.itemView.getContext();
            Glide.with(context).clear(((ProfileViewHolder) holder).avatar);
        }
    }

    @Override
    public int getItemCount() {
        // Header plus one row per profile; with no profiles the second row is the placeholder, so
        // the count never drops below two.
        if (profiles.size() == 0) {
            return 2;
        }
        return profiles.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Writes viewType + 1 followed by the position as decimal digits and parses the result: a
        // profile row at position 5 gives "3" + "5", so 35; the header gives 10 and the
        // placeholder 21.
        return Integer.parseInt(String.valueOf(getItemViewType(position) + 1) + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // View types come from getItemViewType; any value other than 0, 1 or 2 throws.
        if (viewType == 0) {
            viewHolder = new SearchBoxViewHolder(
                    DateTextFormatter.inflate(parent, R.layout.rvp_header, parent, false)
            );
        } else if (viewType == 1) {
            viewHolder = new AddProfileViewHolder(
                    DateTextFormatter.inflate(parent, R.layout.rvp_empty, parent, false)
            );
        } else if (viewType == 2) {
            viewHolder = new ProfileViewHolder(
                    DateTextFormatter.inflate(parent, R.layout.rvp_profile, parent, false)
            );
        } else {
            throw new NullPointerException();
        }
        return viewHolder;
    }

    // 0 = search header, 1 = empty placeholder, 2 = profile row (shifted by the header)
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if ((profiles.size() == 0) & (position == 1)) {
            return 1;
        } else if (profiles.size() > 0 && position > 0) {
            return 2;
        } else {
            // Reached only when the list is empty and the position is above 1, which
            // getItemCount's count of two never allows.
            return 0;
        }
    }
}
