/*
 * Checks the rows of the Direct screen's profile list: each row's digest text, the age of its last
 * message and whether it is marked new. Messages are written as short specs that m parses. Each
 * case adds one profile to a single composer, which is then opened once through
 * ProfileActivityTest's helpers, and every row is compared with its case.
 */
package app.chat.adapter;

import static com.dalterio.sam.fakedirect.ui.ProfileActivityTest.*;
import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dalterio.sam.fakedirect.R;
import com.dalterio.sam.fakedirect.model.Composer;
import com.dalterio.sam.fakedirect.model.Message;
import com.dalterio.sam.fakedirect.ui.ProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import app.store.ValueStore;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProfileListAdapterTest {

    @Before
    public void resetStore() {
        // Drops the static store so no test sees values an earlier test left in it.
        ValueStore.instance = null;
    }

    /** A message "type time flags": flags s seen, t liked by them, f liked by me. */
    static Message m(String spec) {
        // The limit of 3 keeps the flags in one piece; the flags field must be present, so a spec
        // with no flags uses "-".
        String[] p = spec.split(" ", 3);
        Message m = new Message();
        m.messageType = Integer.parseInt(p[0]);
        // Dates without a year get "2020/", and underscores become spaces: "01/10_-_09:55_AM"
        // turns into "2020/01/10 - 09:55 AM", while "2019/12/20_-_10:00_AM" keeps its year.
        m.messageTime = (p[1].startsWith("20") ? "" : "2020/") + p[1].replace('_', ' ');
        m.messageSeen = p[2].contains("s");
        m.messageTPLiked = p[2].contains("t");
        m.messageFPLiked = p[2].contains("f");
        // Flag x gives the text "hi"; without it the message text is empty.
        m.messageText = p[2].contains("x") ? "hi" : "";
        m.messageComposerUsername = "bob";
        return m;
    }

    @Test
    public void digestAgeAndBoldFollowTheLastMessages() throws Exception {
        // The composer's time is 2020/01/10 - 10:00 AM. Each case: its messages, then digest, age, bold.
        String[][] cases = {
                {"1 01/10_-_10:00_AM x", "hi", "now", "n"},
                {"2 01/10_-_09:00_AM s", "14 01/10_-_09:55_AM -", "14 01/10_-_09:55_AM -", "2 new messages \u00b7", "5m", "y"},
                {"1 01/10_-_07:00_AM t", "u liked a message you sent \u00b7", "3h", "y"},
                {"1 01/10_-_07:00_AM tfx", "u liked a message you sent \u00b7", "3h", "n"},
                {"3 01/08_-_10:00_AM -", "You sent a voice message \u00b7", "2d", "n"},
                {"4 2019/12/20_-_10:00_AM -", "Sent a voice message \u00b7", "3w", "y"},
                {"5 01/10_-_12:00_PM -", "You sent a message \u00b7", "2h", "n"},
                {"5 01/10_-_10:00_AM t", "u liked a photo you sent \u00b7", "now", "y"},
                {"6 01/10_-_10:00_AM s", "Sent a message \u00b7", "now", "n"},
                {"9 01/10_-_10:00_AM -", "You sent bob's IGTV video \u00b7", "now", "n"},
                {"9 01/10_-_10:00_AM t", "u liked an IGTV video you sent \u00b7", "now", "y"},
                {"10 01/10_-_10:00_AM s", "Sent bob's IGTV video \u00b7", "now", "n"},
                {"11 01/10_-_10:00_AM -", "You sent a story \u00b7", "now", "n"},
                {"11 01/10_-_10:00_AM t", "u liked a post you sent \u00b7", "now", "y"},
                {"12 01/10_-_10:00_AM s", "Sent a story \u00b7", "now", "n"},
                {"13 01/10_-_10:00_AM -", "You shared a post \u00b7", "now", "n"},
                {"13 01/10_-_10:00_AM t", "u liked a post you shared \u00b7", "now", "y"},
                {"14 01/10_-_10:00_AM s", "Shared a post \u00b7", "now", "n"},
                {"2 01/10_-_10:00_AM -", "1 new messages \u00b7", "now", "y"},
                {"8 01/10_-_10:00_AM sx", "hi", "now", "n"},
        };
        Composer composer = composer("Direct");
        for (String[] c : cases) {
            // All but the last three entries of a case are messages; the last three are the
            // expected digest, age and bold mark.
            Message[] messages = new Message[c.length - 3];
            for (int i = 0; i < messages.length; i++) messages[i] = m(c[i]);
            // One profile per case, added in case order, so the row order matches the cases array.
            composer.profiles.add(profile("u", 0, false, false, messages));
        }
        ProfileActivity direct = openDirect(composer);
        Typeface boldFont = direct.getResources().getFont(R.font.roboto_bold);
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            // Child 0 of the list is not a case row, so case i sits at child i + 1.
            View row = rows(direct).getChildAt(i + 1);
            // For the second case, three messages end with two unseen type-14 ones at 09:55,
            // giving "2 new messages ·", an age of 5m from the latest and bold; in another case a
            // 2019/12/20 message is 21 days old and shows 3w.
            String expected = c[c.length - 3] + " | " + c[c.length - 2] + " | " + c[c.length - 1];
            // Bold: the dot, and the username and digest in the bold font.
            boolean dot = row.findViewById(R.id.new_message_dot).getVisibility() == View.VISIBLE;
            boolean bold = ((TextView) row.findViewById(R.id.username)).getTypeface().equals(boldFont)
                    && ((TextView) row.findViewById(R.id.digest)).getTypeface().equals(boldFont);
            // When dot and font agree the mark is y or n; when they differ the text names both, so
            // a failing case shows which one is off.
            String b = dot != bold ? "dot " + dot + ", bold font " + bold : bold ? "y" : "n";
            assertEquals("case " + i, expected, text(row, R.id.digest) + " | " + text(row, R.id.time) + " | " + b);
        }
        // The heart of a read heart message stands before its text.
        assertEquals(View.VISIBLE, rows(direct).getChildAt(cases.length).findViewById(R.id.heart).getVisibility());
    }
}
