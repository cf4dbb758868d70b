/*
 * Binds a list of chat messages to a RecyclerView, picking one of fourteen row layouts from each
 * message's type number: odd numbers are first-person rows built on FpBaseHolder, even numbers are
 * third-person rows built on TpBaseHolder. computeTimeVisibility fills showTimeFlags and moves
 * latestDate forward, and onBindViewHolder later reads both to decide which rows get a time label
 * and how that label is worded. A long press on any row opens a menu to edit the message, insert
 * before or after it, or delete it. Edit and insert hand the list, the message or the target
 * position to an editor activity through the shared ValueStore. Delete changes the list in place,
 * recomputes the flags, notifies the adapter and writes the stored composers object to a file.
 */
package app.chat.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.font.FontStyleSpan;
import app.store.ValueStore;
import app.util.DateTextFormatter;

import com.dalterio.sam.fakedirect.R;
import com.dalterio.sam.fakedirect.model.BitmapWrapper;
import com.dalterio.sam.fakedirect.model.Message;
import com.dalterio.sam.fakedirect.ui.AddMFPT1Activity;
import com.dalterio.sam.fakedirect.ui.AddMFPT2Activity;
import com.dalterio.sam.fakedirect.ui.AddMFPT3Activity;
import com.dalterio.sam.fakedirect.ui.AddMFPT4Activity;
import com.dalterio.sam.fakedirect.ui.AddMFPT5Activity;
import com.dalterio.sam.fakedirect.ui.AddMFPT6Activity;
import com.dalterio.sam.fakedirect.ui.AddMFPT7Activity;
import com.dalterio.sam.fakedirect.ui.AddMTPT1Activity;
import com.dalterio.sam.fakedirect.ui.AddMTPT2Activity;
import com.dalterio.sam.fakedirect.ui.AddMTPT3Activity;
import com.dalterio.sam.fakedirect.ui.AddMTPT4Activity;
import com.dalterio.sam.fakedirect.ui.AddMTPT5Activity;
import com.dalterio.sam.fakedirect.ui.AddMTPT6Activity;
import com.dalterio.sam.fakedirect.ui.AddMTPT7Activity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import sdk.util.SdkUtils;

/**
 * Extends the raw RecyclerView.Adapter type, so onBindViewHolder receives plain ViewHolders and
 * casts them to BaseHolder and its subclasses before touching any view.
 */
public class MessageAdapter extends RecyclerView.Adapter {

    /**
     * Maps list position to whether that row shows its time label; positions never put read back
     * as false. It is keyed by position, so computeTimeVisibility must run again whenever the list
     * changes, as the delete path does.
     */
    public SparseBooleanArray showTimeFlags;
    /**
     * Shared singleton used to pass data to the editor activities: the message list, the message
     * being edited and the insert position. The delete path also reads the composers object from
     * it.
     */
    public ValueStore extras = ValueStore.getInstance();
    /**
     * Reference point for the Today, Yesterday, weekday and date labels. computeTimeVisibility
     * moves it forward to the newest message time and never moves it back.
     */
    public Calendar latestDate;
    /**
     * Held by reference, not copied, so removals made by the delete option also change the
     * caller's list.
     */
    public List<Message> messages;
    /**
     * Loaded into the third-person avatar and into the third-person like avatars on both kinds of
     * row.
     */
    public BitmapWrapper profileAvatar;
    /**
     * Loaded into the first-person like avatar on both kinds of row.
     */
    public BitmapWrapper userAvatar;

    public MessageAdapter(BitmapWrapper userAvatar, Calendar latestDate,
                          BitmapWrapper profileAvatar, List<Message> messages) {
        this.userAvatar = userAvatar;
        // Copies the caller's calendar into a new instance, so moving latestDate forward in
        // computeTimeVisibility does not change the calendar that was passed in.
        this.latestDate = Calendar.getInstance();
        this.latestDate.setTimeInMillis(latestDate.getTimeInMillis());
        this.profileAvatar = profileAvatar;
        this.messages = messages;
        this.showTimeFlags = new SparseBooleanArray();
        // Runs last because it reads messages and writes showTimeFlags, and both must already be
        // assigned.
        computeTimeVisibility();
    }

    /**
     * The type numbers come in pairs: 1 and 2 text, 3 and 4 like and raise, 5 and 6 video, 7 and 8
     * empty, 9 and 10 image, 11 and 12 story, 13 and 14 composer. The odd number of each pair is
     * the first-person holder and layout. Any number outside 1 to 14 leaves holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            holder = new FpTextHolder(DateTextFormatter.inflate(parent,
                    R.layout.rvm_fp_type1, parent, false));
        } else if (viewType == 2) {
            holder = new TpTextHolder(DateTextFormatter.inflate(parent,
                    R.layout.rvm_tp_type1, parent, false));
        } else if (viewType == 3) {
            holder = new FpLikeHolder(DateTextFormatter.inflate(parent,
                    R.layout.rvm_fp_type2, parent, false));
        } else if (viewType == 4) {
            holder = new TpRaiseHolder(DateTextFormatter.inflate(parent,
                    R.layout.rvm_tp_type2, parent, false));
        } else if (viewType == 5) {
            holder = new FpVideoHolder(DateTextFormatter.inflate(parent,
                    R.layout.rvm_fp_type3, parent, false));
        } else if (viewType == 6) {
            holder = new TpVideoHolder(DateTextFormatter.inflate(parent,
                    R.layout.rvm_tp_type3, parent, false));
        } else if (viewType == 7) {
            holder = new FpEmptyHolder(DateTextFormatter.inflate(parent,
                    R.layout.rvm_fp_type4, parent, false));
        } else if (viewType == 8) {
            holder = new TpEmptyHolder(DateTextFormatter.inflate(parent,
                    R.layout.rvm_tp_type4, parent, false));
        } else if (viewType == 9) {
            holder = new FpImageHolder(DateTextFormatter.inflate(parent,
                    R.layout.rvm_fp_type5, parent, false));
        } else if (viewType == 10) {
            holder = new TpImageHolder(DateTextFormatter.inflate(parent,
                    R.layout.rvm_tp_type5, parent, false));
        } else if (viewType == 11) {
            holder = new FpStoryHolder(DateTextFormatter.inflate(parent,
                    R.layout.rvm_fp_type6, parent, false));
        } else if (viewType == 12) {
            holder = new TpStoryHolder(DateTextFormatter.inflate(parent,
                    R.layout.rvm_tp_type6, parent, false));
        } else if (viewType == 13) {
            holder = new FpComposerHolder(DateTextFormatter.inflate(parent,
                    R.layout.rvm_fp_type7, parent, false));
        } else if (viewType == 14) {
            holder = new TpComposerHolder(DateTextFormatter.inflate(parent,
                    R.layout.rvm_tp_type7, parent, false));
        }
        return holder;
    }

    /**
     * A chain of instanceof checks. The FpBaseHolder or TpBaseHolder block runs first and sets the
     * shared like, sent, seen and avatar views, then exactly one concrete holder block fills that
     * row's own content. Each view is set on every bind because holders are recycled and would
     * otherwise keep the last message's state.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseHolder h = (BaseHolder) holder;
        Context context = h.itemView.getContext();
        Message message = messages.get(position);
        // Both the visibility and the text are reset on every bind, so a recycled row never keeps
        // an earlier label.
        h.timeText.setVisibility(showTimeFlags.get(position) ? View.VISIBLE : View.GONE);

        if (showTimeFlags.get(position)) {
            // messageDay and latestDay are moved to midnight of their own dates, so the difference
            // below counts calendar days, not the hours between the two times.
            Calendar messageTime = message.toCalendar();
            Calendar messageDay = Calendar.getInstance();
            messageDay.setTimeInMillis(messageTime.getTimeInMillis());
            messageDay.set(messageDay.get(Calendar.YEAR), messageDay.get(Calendar.MONTH),
                    messageDay.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            Calendar latestDay = Calendar.getInstance();
            latestDay.setTimeInMillis(latestDate.getTimeInMillis());
            latestDay.set(latestDate.get(Calendar.YEAR), latestDate.get(Calendar.MONTH),
                    latestDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            // The day difference in milliseconds, absolute, so order does not matter. One day
            // apart gives days = 1 and the label Yesterday; two days gives twoDays = 1 and a weekday
            // label; seven days gives weeks = 1 and a month-and-day label.
            long compareVal = Math.abs(latestDay.getTimeInMillis() - messageDay.getTimeInMillis());
            // The largest unit is tested first, so a gap of a week or more always gets the
            // month-and-day format. Example: a message three days before latestDate gives
            // compareVal 259200000, weeks 0.43 and twoDays 1.5, so the weekday branch is taken,
            // giving text like Tue 4:05 PM. The label always formats the message's own time, not
            // its midnight value.
            float weeks = compareVal / 604800000.0F;
            float twoDays = compareVal / 172800000.0F;
            float days = compareVal / 86400000.0F;
            SimpleDateFormat format;
            String text;
            if (weeks >= 1) {
                format = new SimpleDateFormat("MMM dd, h:mm a", Locale.getDefault());
                text = format.format(messageTime.getTime());
            } else if (twoDays >= 1) {
                format = new SimpleDateFormat("EEE h:mm a", Locale.getDefault());
                text = format.format(messageTime.getTime());
            } else if (days >= 1) {
                format = new SimpleDateFormat("h:mm a", Locale.getDefault());
                text = new StringBuilder().append("Yesterday ").append(format.format(messageTime.getTime())).toString();
            } else if (days < 1) {
                format = new SimpleDateFormat("h:mm a", Locale.getDefault());
                text = new StringBuilder().append("Today ").append(format.format(messageTime.getTime())).toString();
            } else {
                text = null;
            }
            h.timeText.setText(text);
        } else {
            h.timeText.setText(null);
        }
        // Like indicators are only touched when the holder has likes. When both people liked a
        // message, likeContainer and both like avatars are shown, likeTp is hidden and likeFp is
        // shown. When only the third person liked it, likeTp shows in place of likeFp.
        if (holder instanceof FpBaseHolder) {
            if (h.hasLikes) {
                ((FpBaseHolder) h).likeContainer.setVisibility(message.messageTPLiked ? View.VISIBLE : View.GONE);
                ((FpBaseHolder) h).likeTp.setVisibility(message.messageTPLiked
                        && !message.messageFPLiked ? View.VISIBLE : View.GONE);
                ((FpBaseHolder) h).likeFp.setVisibility(message.messageFPLiked ? View.VISIBLE : View.GONE);
                ((FpBaseHolder) h).avatarLikeTp.setVisibility(message.messageTPLiked ? View.VISIBLE : View.GONE);
                ((FpBaseHolder) h).avatarLikeFp.setVisibility(message.messageFPLiked ? View.VISIBLE : View.GONE);
                // Both avatars are loaded on every bind, whether or not their views are visible at
                // this point.
                profileAvatar.loadIntoView(context, ((FpBaseHolder) h).avatarLikeTp);
                userAvatar.loadIntoView(context, ((FpBaseHolder) h).avatarLikeFp);
            }
            ((FpBaseHolder) h).sentIcon.setVisibility(message.messageSent ? View.GONE : View.VISIBLE);
            for (int i = position + 1; i < messages.size(); i++) {
                if (messages.get(i).messageSent) {
                    ((FpBaseHolder) h).sentIcon.setVisibility(View.GONE);
                    break;
                }
            }
            // Only the last row in the list can show the seen label. When it is seen, the seen
            // label takes the place of the sent icon.
            if (position == messages.size() -1) {
                ((FpBaseHolder) h).seenText.setVisibility(message.messageSeen ? View.VISIBLE : View.GONE);
                if (message.messageSeen) {
                    ((FpBaseHolder) h).sentIcon.setVisibility(View.GONE);
                }
            } else {
                ((FpBaseHolder) h).seenText.setVisibility(View.GONE);
            }

        }
        // The avatar stays visible on the last row, or when the next message's getViewType()
        // returns 0. Otherwise it is set INVISIBLE rather than GONE, so it still keeps its space
        // in the layout.
        if (holder instanceof TpBaseHolder) {
            boolean showAvatar = true;
            if (position < messages.size() - 1) {
                if (messages.get(position + 1).getViewType() == 0) {
                    showAvatar = true;
                } else {
                    showAvatar = false;
                }
            }
            ((TpBaseHolder) h).avatar.setVisibility(showAvatar ? View.VISIBLE : View.INVISIBLE);
            profileAvatar.loadIntoView(context, ((TpBaseHolder) h).avatar);
            // For third-person rows, the like container depends on messageLikable, not on whether
            // anyone liked the message. The heart and the tap prompt appear only while neither
            // person has liked it, and each like avatar follows its own liked flag.
            if (h.hasLikes) {
                profileAvatar.loadIntoView(context, ((TpBaseHolder) h).avatar);
                ((TpBaseHolder) h).likeContainer.setVisibility(message.messageLikable ? View.VISIBLE : View.GONE);
                ((TpBaseHolder) h).likeTp.setVisibility(!message.messageFPLiked
                        && !message.messageTPLiked ? View.VISIBLE : View.GONE);
                ((TpBaseHolder) h).tapToLike.setVisibility(!message.messageFPLiked
                        && !message.messageTPLiked ? View.VISIBLE : View.GONE);
                ((TpBaseHolder) h).likeFp.setVisibility(message.messageFPLiked ? View.VISIBLE : View.GONE);
                ((TpBaseHolder) h).avatarLikeFp.setVisibility(message.messageFPLiked ? View.VISIBLE : View.GONE);
                ((TpBaseHolder) h).avatarLikeTp.setVisibility(message.messageTPLiked ? View.VISIBLE : View.GONE);
                profileAvatar.loadIntoView(context, ((TpBaseHolder) h).avatarLikeTp);
                userAvatar.loadIntoView(context, ((TpBaseHolder) h).avatarLikeFp);
            }
        }
        // isEmojiOnly decides the style. An emoji-only message gets 30sp text with no padding and
        // no bubble background, and any other text gets 16sp, 16dp horizontal and 12dp vertical
        // padding and the bubble drawable. Both branches set all three properties so a recycled
        // holder does not keep the other style. An empty string counts as emoji-only.
        if (holder instanceof FpTextHolder) {
            if (h.isEmojiOnly(message.messageText)) {
                ((FpTextHolder) h).messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                ((FpTextHolder) h).messageText.setPadding(0, 0, 0, 0);
                ((FpTextHolder) h).messageText.setBackground(null);
            } else {
                int horizontalPaddingPx = SdkUtils.dpToPx(context, 16);
                int verticalPaddingPx = SdkUtils.dpToPx(context, 12);
                ((FpTextHolder) h).messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                ((FpTextHolder) h).messageText.setPadding(horizontalPaddingPx, verticalPaddingPx,
                        horizontalPaddingPx, verticalPaddingPx);

                ((FpTextHolder) h).messageText.setBackgroundResource(R.drawable.fp_t1_bg);
            }
            ((FpTextHolder) h).messageText.setText(message.messageText);
        }
        // Same styling rule as the first-person text row, but with the third-person bubble
        // drawable.
        if (holder instanceof TpTextHolder) {
            if (h.isEmojiOnly(message.messageText)) {
                ((TpTextHolder) h).messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                ((TpTextHolder) h).messageText.setPadding(0, 0, 0, 0);
                ((TpTextHolder) h).messageText.setBackground(null);
            } else {
                int horizontalPaddingPx = SdkUtils.dpToPx(context, 16);
                int verticalPaddingPx = SdkUtils.dpToPx(context, 12);
                ((TpTextHolder) h).messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                ((TpTextHolder) h).messageText.setPadding(horizontalPaddingPx, verticalPaddingPx,
                        horizontalPaddingPx, verticalPaddingPx);

                ((TpTextHolder) h).messageText.setBackgroundResource(R.drawable.tp_t1_bg);
            }
            ((TpTextHolder) h).messageText.setText(message.messageText);
        }
        // The raise prompt follows messageLikable, so a message that cannot be liked hides it.
        if (holder instanceof TpRaiseHolder) {
            ((TpRaiseHolder) h).raiseText.setVisibility(message.messageLikable ? View.VISIBLE : View.GONE);
        }
        // Minimum sizes come from the image's orientation: taller than wide gives 160 by 200 dp,
        // wider than tall gives 256 by 134 dp, and square gives 200 by 200 dp. Example: a 1080 by
        // 1920 image takes the first branch. These are minimums only, so the view can still grow
        // past them.
        if (holder instanceof FpVideoHolder) {
            BitmapWrapper imageWrapper = message.messageImage;
            int width = imageWrapper.width;
            int height = imageWrapper.height;

            int minWidthPx = 0;
            int minHeightPx = 0;

            ImageView imageView = ((FpVideoHolder) h).image;
            if (width < height) {
                minWidthPx = SdkUtils.dpToPx(context, 160);
                imageView.setMinimumWidth(minWidthPx);

                minHeightPx = SdkUtils.dpToPx(context, 200);
            } else if (width > height) {
                minWidthPx = SdkUtils.dpToPx(context, 256);
                imageView.setMinimumWidth(minWidthPx);

                minHeightPx = SdkUtils.dpToPx(context, 134);
            } else {
                minWidthPx = SdkUtils.dpToPx(context, 200);
                imageView.setMinimumWidth(minWidthPx);

                minHeightPx = SdkUtils.dpToPx(context, 200);
            }
            imageView.setMinimumHeight(minHeightPx);
            // The image is loaded after both minimums are set, and the play icon follows
            // messagePlayable.
            imageWrapper.loadIntoView(context, imageView);

            ((FpVideoHolder) h).playIcon.setVisibility(message.messagePlayable ? View.VISIBLE : View.GONE);
        }
        // Same orientation-based minimum sizes as the first-person video row.
        if (holder instanceof TpVideoHolder) {
            BitmapWrapper imageWrapper = message.messageImage;
            int width = imageWrapper.width;
            int height = imageWrapper.height;

            int minWidthPx = 0;
            int minHeightPx = 0;

            ImageView imageView = ((TpVideoHolder) h).image;
            if (width < height) {
                minWidthPx = SdkUtils.dpToPx(context, 160);
                imageView.setMinimumWidth(minWidthPx);

                minHeightPx = SdkUtils.dpToPx(context, 200);
            } else if (width > height) {
                minWidthPx = SdkUtils.dpToPx(context, 256);
                imageView.setMinimumWidth(minWidthPx);

                minHeightPx = SdkUtils.dpToPx(context, 134);
            } else {
                minWidthPx = SdkUtils.dpToPx(context, 200);
                imageView.setMinimumWidth(minWidthPx);

                minHeightPx = SdkUtils.dpToPx(context, 200);
            }
            imageView.setMinimumHeight(minHeightPx);
            imageWrapper.loadIntoView(context, imageView);

            ((TpVideoHolder) h).playIcon.setVisibility(message.messagePlayable ? View.VISIBLE : View.GONE);
        }
        // The shared post row shows the image, the caption and the composer's avatar and username.
        // It reads messageImage and messageComposerImage without checking for null.
        if (holder instanceof FpImageHolder) {
            message.messageImage.loadIntoView(context, ((FpImageHolder) h).image);
            ((FpImageHolder) h).messageText.setText(message.messageText);

            message.messageComposerImage.loadIntoView(context, ((FpImageHolder) h).composerAvatar);
            ((FpImageHolder) h).composerUsername.setText(message.messageComposerUsername);
        }
        if (holder instanceof TpImageHolder) {
            message.messageImage.loadIntoView(context, ((TpImageHolder) h).image);
            ((TpImageHolder) h).messageText.setText(message.messageText);

            message.messageComposerImage.loadIntoView(context, ((TpImageHolder) h).composerAvatar);
            ((TpImageHolder) h).composerUsername.setText(message.messageComposerUsername);
        }
        // The first-person title reads You sent followed by the composer's name and 's story, and
        // the third-person title below drops the You.
        if (holder instanceof FpStoryHolder) {
            String text = DateTextFormatter.startBuilder("You sent ")
                    .append(message.messageComposerUsername)
                    .append("'s story")
                    .toString();
            ((FpStoryHolder) h).storyTitle.setText(text);
            message.messageImage.loadIntoView(context, ((FpStoryHolder) h).image);

        }
        if (holder instanceof TpStoryHolder) {
            String text = DateTextFormatter.startBuilder("Sent ")
                    .append(message.messageComposerUsername)
                    .append("'s story")
                    .toString();
            ((TpStoryHolder) h).storyTitle.setText(text);
            message.messageImage.loadIntoView(context, ((TpStoryHolder) h).image);

        }
        // The height is scaled to the aspect ratio at a 256dp width, then clamped between 144dp
        // and 320dp. Example with dpToPx giving 512, 288 and 640: a 1000 by 1500 image gives
        // 512*1500/1000 = 768, so the height is clamped to 640. A 1920 by 1080 image gives exactly
        // 288, so the minimum branch is taken. This is integer arithmetic, so a width of 0 throws
        // ArithmeticException.
        if (holder instanceof FpComposerHolder) {
            BitmapWrapper image = message.messageImage;
            int width = image.width;
            int height = image.height;

            int minWidthPx = SdkUtils.dpToPx(context, 256);
            int minHeightPx = SdkUtils.dpToPx(context, 144);
            int maxHeightPx = SdkUtils.dpToPx(context, 320);

            int calcHeight = minWidthPx * height / width;
            ImageView imageView = ((FpComposerHolder) h).image;
            if (calcHeight >= maxHeightPx) {
                imageView.setMinimumHeight(maxHeightPx);
            } else if (calcHeight <= minHeightPx) {
                imageView.setMinimumHeight(minHeightPx);
            } else {
                imageView.setMinimumHeight(calcHeight);
            }
            // CENTER_CROP fills the clamped box and crops whatever part of the image falls outside
            // it.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.loadIntoView(context, imageView);

            message.messageComposerImage.loadIntoView(context, ((FpComposerHolder) h).composerAvatar);
            String messageUsername = message.messageComposerUsername;
            ((FpComposerHolder) h).composerUsername.setText(messageUsername);

            // The caption is the username, a space and the message text, and the bold span covers
            // only the username. Example: username user1 and text hi give user1 hi, with
            // characters 0 to 5 bold.
            Typeface boldFont = ResourcesCompat.getFont(context, R.font.roboto_bold);
            SpannableString ss = new SpannableString(messageUsername + " " + message.messageText);
            ss.setSpan(new FontStyleSpan(boldFont), 0, messageUsername.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((FpComposerHolder) h).messageText.setText(ss);
        }
        // Same height clamping and bold-username caption as the first-person composer row.
        if (holder instanceof TpComposerHolder) {
            BitmapWrapper image = message.messageImage;
            int width = image.width;
            int height = image.height;

            int minWidthPx = SdkUtils.dpToPx(context, 256);
            int minHeightPx = SdkUtils.dpToPx(context, 144);
            int maxHeightPx = SdkUtils.dpToPx(context, 320);

            int calcHeight = minWidthPx * height / width;
            ImageView imageView = ((TpComposerHolder) h).image;
            if (calcHeight >= maxHeightPx) {
                imageView.setMinimumHeight(maxHeightPx);
            } else if (calcHeight <= minHeightPx) {
                imageView.setMinimumHeight(minHeightPx);
            } else {
                imageView.setMinimumHeight(calcHeight);
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.loadIntoView(context, imageView);

            message.messageComposerImage.loadIntoView(context, ((TpComposerHolder) h).composerAvatar);
            String messageUsername = message.messageComposerUsername;
            ((TpComposerHolder) h).composerUsername.setText(messageUsername);

            Typeface boldFont = ResourcesCompat.getFont(context, R.font.roboto_bold);
            SpannableString ss = new SpannableString(messageUsername + " " + message.messageText);
            ss.setSpan(new FontStyleSpan(boldFont), 0, messageUsername.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TpComposerHolder) h).messageText.setText(ss);
        }
    }

    /**
     * Decides for every message whether its time label is shown, comparing it with
     * the last earlier message whose label is shown. Also advances the latest date.
     */
    public void computeTimeVisibility() {
        // Cleared first, so after a deletion no flag is left at the old last index, which is now
        // past the end of the shorter list.
        showTimeFlags.clear();
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            // toCalendar is called once for the comparison and again for the copy. latestDate only
            // moves forward.
            if (message.toCalendar().after(latestDate)) {
                latestDate.setTimeInMillis(message.toCalendar().getTimeInMillis());
            }
            boolean isVisible = false;
            // A message with an empty messageTime never gets a label. The first message, and any
            // timed message that follows an untimed one, always gets a label.
            if (!message.messageTime.isEmpty()) {
                isVisible = true;
                if (i > 0 && !messages.get(i - 1).messageTime.isEmpty()) {
                    int priorIndex = -1;

                    // Searches backwards through the flags already written in this pass for the
                    // nearest labelled message. If none is found, priorIndex stays -1 and the
                    // message stays unlabelled.
                    for (int j = i - 1; j >= 0; j--) {
                        if (showTimeFlags.get(j)) {
                            priorIndex = j;
                            break;
                        }
                    }
                    isVisible = false;
                    if (priorIndex > -1) {
                        Message priorMessage = messages.get(priorIndex);
                        if (!priorMessage.messageTime.isEmpty()) {
                            Calendar c1 = message.toCalendar();
                            Calendar c2 = priorMessage.toCalendar();
                            if (c1 != null && c2 != null) {
                                // Shows a label when the Calendar.HOUR fields differ by 2 or more,
                                // or when the real gap is at least 7.2E06 ms, which is two hours.
                                // Example: 9:00 then 10:30 on the same day gives an HOUR
                                // difference of 1 and 5400000 / 7.2E06 = 0.75, so no label. 9:00
                                // then 11:10 gives an HOUR difference of 2, so a label is shown.
                                // If either calendar is null, the false set above stands.
                                if (Math.abs(c1.get(Calendar.HOUR) - c2.get(Calendar.HOUR)) >= 2
                                        || (Math.abs(c1.getTimeInMillis() - c2.getTimeInMillis()) / 7.2E06F >= 1.0F)) {
                                    isVisible = true;
                                } else {
                                    isVisible = false;
                                }
                            }
                        } else {
                            isVisible = true;
                        }
                    }
                }
            }
            showTimeFlags.put(i, isVisible);
        }
    }

    /**
     * These are the same numbers that onCreateViewHolder maps to holders and that the editor
     * switch maps to activities.
     */
    @Override
    public int getItemViewType(int position) {
        return messages.get(position).messageType;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Returns the position itself, so an item's id changes whenever an earlier item is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps hasLikes true, inherited from FpBaseHolder, so the first-person like block runs for
     * it.
     */
    public class FpTextHolder extends FpBaseHolder {

        public TextView messageText;

        public FpTextHolder(View itemView) {
            super(itemView);

            messageText = itemView.findViewById(R.id.message);
        }
    }

    public class TpTextHolder extends TpBaseHolder {

        public TextView messageText;

        public TpTextHolder(View itemView) {
            super(itemView);

            messageText = itemView.findViewById(R.id.message);
        }
    }

    /**
     * Turns hasLikes off after the base constructor sets it to true, so binding skips the like
     * views for this row.
     */
    public class FpLikeHolder extends FpBaseHolder {

        public FpLikeHolder(View itemView) {
            super(itemView);
            this.hasLikes = false;
        }
    }

    /**
     * Also turns likes off. Binding shows its raise prompt for likable messages.
     */
    public class TpRaiseHolder extends TpBaseHolder {

        public TextView raiseText;

        public TpRaiseHolder(View itemView) {
            super(itemView);
            this.hasLikes = false;

            raiseText = itemView.findViewById(R.id.raise_to_play);
        }
    }

    /**
     * Video rows keep likes on, and binding sets their image minimums and play icon.
     */
    public class FpVideoHolder extends FpBaseHolder {

        public ImageView image;
        public ImageView playIcon;

        public FpVideoHolder(View itemView) {
            super(itemView);
            this.hasLikes = true;

            image = itemView.findViewById(R.id.image);
            playIcon = itemView.findViewById(R.id.play);
        }
    }

    public class TpVideoHolder extends TpBaseHolder {

        public ImageView image;
        public ImageView playIcon;

        public TpVideoHolder(View itemView) {
            super(itemView);
            this.hasLikes = true;

            image = itemView.findViewById(R.id.image);
            playIcon = itemView.findViewById(R.id.play);
        }
    }

    /**
     * Empty rows show only the shared views, such as the time, sent and seen views, or the avatar
     * on third-person rows.
     */
    public class FpEmptyHolder extends FpBaseHolder {

        public FpEmptyHolder(View itemView) {
            super(itemView);
            this.hasLikes = false;
        }
    }

    public class TpEmptyHolder extends TpBaseHolder {

        public TpEmptyHolder(View itemView) {
            super(itemView);
            this.hasLikes = false;
        }
    }

    /**
     * Image rows hold the post image, the caption and the composer's avatar and name.
     */
    public class FpImageHolder extends FpBaseHolder {

        public ImageView image;
        public TextView messageText;

        public ImageView composerAvatar;
        public TextView composerUsername;

        public FpImageHolder(View itemView) {
            super(itemView);
            this.hasLikes = true;

            image = itemView.findViewById(R.id.image);
            messageText = itemView.findViewById(R.id.message);

            composerAvatar = itemView.findViewById(R.id.composer_avatar);
            composerUsername = itemView.findViewById(R.id.composer_username);
        }
    }

    public class TpImageHolder extends TpBaseHolder {

        public ImageView image;
        public TextView messageText;

        public ImageView composerAvatar;
        public TextView composerUsername;

        public TpImageHolder(View itemView) {
            super(itemView);
            this.hasLikes = true;

            image = itemView.findViewById(R.id.image);
            messageText = itemView.findViewById(R.id.message);

            composerAvatar = itemView.findViewById(R.id.composer_avatar);
            composerUsername = itemView.findViewById(R.id.composer_username);
        }
    }

    /**
     * Story rows hold only a title and an image, and keep likes on.
     */
    public class FpStoryHolder extends FpBaseHolder {

        public TextView storyTitle;
        public ImageView image;

        public FpStoryHolder(View itemView) {
            super(itemView);
            this.hasLikes = true;

            storyTitle = itemView.findViewById(R.id.story_title);
            image = itemView.findViewById(R.id.image);
        }
    }

    public class TpStoryHolder extends TpBaseHolder {

        public TextView storyTitle;
        public ImageView image;

        public TpStoryHolder(View itemView) {
            super(itemView);
            this.hasLikes = true;

            storyTitle = itemView.findViewById(R.id.story_title);
            image = itemView.findViewById(R.id.image);
        }
    }

    /**
     * Composer rows use the same view ids as image rows, but binding clamps the image height and
     * bolds the username.
     */
    public class FpComposerHolder extends FpBaseHolder {

        public ImageView image;
        public TextView messageText;

        public ImageView composerAvatar;
        public TextView composerUsername;

        public FpComposerHolder(View itemView) {
            super(itemView);
            this.hasLikes = true;

            image = itemView.findViewById(R.id.image);
            messageText = itemView.findViewById(R.id.message);

            composerAvatar = itemView.findViewById(R.id.composer_avatar);
            composerUsername = itemView.findViewById(R.id.composer_username);
        }
    }

    public class TpComposerHolder extends TpBaseHolder {

        public ImageView image;
        public TextView messageText;

        public ImageView composerAvatar;
        public TextView composerUsername;

        public TpComposerHolder(View itemView) {
            super(itemView);
            this.hasLikes = true;

            image = itemView.findViewById(R.id.image);
            messageText = itemView.findViewById(R.id.message);

            composerAvatar = itemView.findViewById(R.id.composer_avatar);
            composerUsername = itemView.findViewById(R.id.composer_username);
        }
    }


    /**
     * Looks up the like, sent and seen views that every first-person row uses. The constructor
     * sets hasLikes true before any subclass constructor runs, so a subclass can override it.
     */
    public class FpBaseHolder extends BaseHolder {

        public LinearLayout likeContainer;
        public ImageView likeFp;
        public ImageView likeTp;
        public ImageView avatarLikeFp;
        public ImageView avatarLikeTp;
        public ImageView sentIcon;
        public TextView seenText;

        public FpBaseHolder(final View itemView) {
            super(itemView);
            this.hasLikes = true;

            likeContainer = itemView.findViewById(R.id.like_container);
            likeFp = itemView.findViewById(R.id.like_fp);
            likeTp = itemView.findViewById(R.id.like_tp);
            avatarLikeFp = itemView.findViewById(R.id.avatar_like_fp);
            avatarLikeTp = itemView.findViewById(R.id.avatar_like_tp);
            sentIcon = itemView.findViewById(R.id.sent);
            seenText = itemView.findViewById(R.id.seen);
        }
    }

    /**
     * Looks up the avatar and like views shared by every third-person row, including the
     * tap-to-like prompt.
     */
    public class TpBaseHolder extends BaseHolder {

        public ImageView avatar;
        public LinearLayout likeContainer;
        public ImageView likeTp;
        public ImageView likeFp;
        public ImageView avatarLikeTp;
        public ImageView avatarLikeFp;
        public TextView tapToLike;

        public TpBaseHolder(View itemView) {
            super(itemView);
            this.hasLikes = true;

            avatar = itemView.findViewById(R.id.avatar);
            likeContainer = itemView.findViewById(R.id.like_container);
            likeTp = itemView.findViewById(R.id.like_tp);
            likeFp = itemView.findViewById(R.id.like_fp);
            avatarLikeTp = itemView.findViewById(R.id.avatar_like_tp);
            avatarLikeFp = itemView.findViewById(R.id.avatar_like_fp);
            tapToLike = itemView.findViewById(R.id.tap_to_like);
        }
    }

    /**
     * Every holder finds the time view here and gets the long-press menu. The listener reads the
     * adapter's messages and extras at press time, not at creation.
     */
    public class BaseHolder extends RecyclerView.ViewHolder {

        public TextView timeText;
        public boolean hasLikes;

        public BaseHolder(View itemView) {
            super(itemView);

            timeText = itemView.findViewById(R.id.time);
            // This item-view context is captured by every dialog, intent and file write below.
            Context context = itemView.getContext();
            // Long press opens the options menu: edit, insert before, insert after, delete
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Read at press time, so the position reflects any rows deleted since this
                    // holder was bound.
                    final int position = getAdapterPosition();
                    final Message message = messages.get(position);
                    new AlertDialog.Builder(context)
                            .setItems(R.array.message_options, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, final int which) {
                                    // A one-element array so the nested dialog listeners can
                                    // change the type after openEditor is created. openEditor
                                    // reads type[0] only when it runs.
                                    final int[] type = new int[]{message.messageType};
                                    // Stores the message list and opens the editor for the selected type
                                    final Runnable openEditor = new Runnable() {
                                        @Override
                                        public void run() {
                                            // The list is stored before the type is checked, so it
                                            // is stored even when the default case returns without
                                            // starting any activity.
                                            extras.put("com.dalterio.sam.fakedirect.extra.messages", messages);
                                            Intent intent = null;
                                            // Odd types open the first-person editors and even
                                            // types the third-person editors, numbered by pair.
                                            // Example: 5 opens AddMFPT3Activity and 6 opens
                                            // AddMTPT3Activity.
                                            switch (type[0]) {
                                                case 1:
                                                    intent = new Intent(context, AddMFPT1Activity.class);
                                                    break;
                                                case 3:
                                                    intent = new Intent(context, AddMFPT2Activity.class);
                                                    break;
                                                case 5:
                                                    intent = new Intent(context, AddMFPT3Activity.class);
                                                    break;
                                                case 7:
                                                    intent = new Intent(context, AddMFPT4Activity.class);
                                                    break;
                                                case 9:
                                                    intent = new Intent(context, AddMFPT5Activity.class);
                                                    break;
                                                case 11:
                                                    intent = new Intent(context, AddMFPT6Activity.class);
                                                    break;
                                                case 13:
                                                    intent = new Intent(context, AddMFPT7Activity.class);
                                                    break;
                                                case 2:
                                                    intent = new Intent(context, AddMTPT1Activity.class);
                                                    break;
                                                case 4:
                                                    intent = new Intent(context, AddMTPT2Activity.class);
                                                    break;
                                                case 6:
                                                    intent = new Intent(context, AddMTPT3Activity.class);
                                                    break;
                                                case 8:
                                                    intent = new Intent(context, AddMTPT4Activity.class);
                                                    break;
                                                case 10:
                                                    intent = new Intent(context, AddMTPT5Activity.class);
                                                    break;
                                                case 12:
                                                    intent = new Intent(context, AddMTPT6Activity.class);
                                                    break;
                                                case 14:
                                                    intent = new Intent(context, AddMTPT7Activity.class);
                                                    break;
                                                default:
                                                    return;
                                            }
                                            context.startActivity(intent);
                                        }
                                    };
                                    // Built for every menu choice but shown only for the two
                                    // insert options.
                                    AlertDialog.Builder typeDialog = new AlertDialog.Builder(context)
                                            .setItems(R.array.message_types, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Odd types are first-person, the following even type third-person
                                                    type[0] = which * 2 + 1;
                                                    new AlertDialog.Builder(context)
                                                            .setItems(R.array.composer_types, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // The second choice adds its index to the odd base.
                                                                    // Example: picking the third message type (which 2)
                                                                    // gives 2*2+1 = 5, and then picking composer index 1
                                                                    // gives 6, which opens AddMTPT3Activity.
                                                                    type[0] += which;
                                                                    // Posting to the main looper starts the editor on
                                                                    // the main thread once this click callback has
                                                                    // returned.
                                                                    new Handler(Looper.getMainLooper()).post(openEditor);
                                                                }
                                                            })
                                                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                                @Override
                                                                public void onCancel(DialogInterface dialog) {
                                                                    // Cancelling at either step removes the stored list and
                                                                    // insert position again.
                                                                    extras.remove("com.dalterio.sam.fakedirect.extra.messages", null);
                                                                    extras.remove("com.dalterio.sam.fakedirect.extra.position", null);
                                                                }
                                                            })
                                                            .show();
                                                }
                                            })
                                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    // Cancelling the first dialog clears the same two
                                                    // entries as cancelling the second one.
                                                    extras.remove("com.dalterio.sam.fakedirect.extra.messages", null);
                                                    extras.remove("com.dalterio.sam.fakedirect.extra.position", null);
                                                }
                                            });
                                    switch (which) {
                                        case 0:
                                            // Edit stores the message itself and opens the editor
                                            // for its current type right away. No position is
                                            // stored.
                                            extras.put("com.dalterio.sam.fakedirect.extra.message", message);
                                            openEditor.run();
                                            break;
                                        case 1:
                                            // Insert before stores the row's own position, and
                                            // insert after stores position + 1. Both then ask for
                                            // the new message's type.
                                            extras.put("com.dalterio.sam.fakedirect.extra.position", position);
                                            typeDialog.show();
                                            break;
                                        case 2:
                                            extras.put("com.dalterio.sam.fakedirect.extra.position", position + 1);
                                            typeDialog.show();
                                            break;
                                        case 3:
                                            // Delete: the item is removed from the list first and
                                            // the time labels decided again, then the adapter is
                                            // notified, and the following rows are rebound so their
                                            // positions and labels refresh.
                                            messages.remove(position);
                                            computeTimeVisibility();
                                            MessageAdapter.this.notifyItemRemoved(position);
                                            notifyItemRangeChanged(position, getItemCount());
                                            // Passes the stored composers object and the file name
                                            // composers.obj to SdkUtils.writeObjectToFile on
                                            // AsyncTask's background executor, so the dialog
                                            // callback does not wait for the write.
                                            AsyncTask.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    SdkUtils.writeObjectToFile(context, "composers.obj",
                                                            extras.get("com.dalterio.sam.fakedirect.extra.composers", null));
                                                }
                                            });
                                            break;
                                    }
                                }
                            })
                            .show();
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }

        // True when every char is a surrogate or other symbol
        public boolean isEmojiOnly(CharSequence s) {
            // Checks one char at a time, so an emoji stored as a surrogate pair passes as two
            // SURROGATE chars. Example: two thumbs-up emoji return true, while ok followed by an
            // emoji returns false at the letter o. A space between emoji also returns false. An
            // empty sequence never enters the loop and returns true.
            boolean isOnlyEmoji = true;
            for (int i = 0; i < s.length(); i++) {
                int type = Character.getType(s.charAt(i));
                if (type != Character.OTHER_SYMBOL && type != Character.SURROGATE) {
                    isOnlyEmoji = false;
                    break;
                }
            }
            return isOnlyEmoji;
        }

    }
}
