/*
 * Shows the composer list as rows and handles taps on them. A click puts the tapped composer in
 * ValueStore and opens ProfileActivity. A long click opens an Edit/Delete menu. Edit puts both
 * this adapter and the composer in the store for AddComposerActivity. Delete removes the row, then
 * saves the store's composers value to composers.obj on a background thread. Avatars are loaded
 * with Glide when a row is bound and cleared when it is recycled.
 */
package app.chat.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.store.ValueStore;
import app.util.DateTextFormatter;

import com.bumptech.glide.Glide;

import com.dalterio.sam.fakedirect.R;
import com.dalterio.sam.fakedirect.model.Composer;
import com.dalterio.sam.fakedirect.ui.AddComposerActivity;
import com.dalterio.sam.fakedirect.ui.ProfileActivity;

import java.util.List;

import sdk.util.SdkUtils;

/**
 * The composer list of the home screen. One row per composer, with no header, so an adapter
 * position is the list index (AddComposerActivity notifies with the index it changed).
 */
public class ComposerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list, held without copying, so a Delete here removes the composer from that
     * same list.
     */
    public List<Composer> composers;
    /**
     * The ValueStore singleton; values put here are read by the next activity.
     */
    public ValueStore extras;

    public ComposerAdapter(List<Composer> composers) {
        this.composers = composers;
        extras = ValueStore.getInstance();
    }

    public class ComposerViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView name;
        public TextView title;
        public TextView time;

        public ComposerViewHolder(View view) {
            super(view);
            // Views are looked up once per holder, so binding a reused row does not search the
            // layout again.
            avatar = view.findViewById(R.id.avatar);
            name = view.findViewById(R.id.name);
            title = view.findViewById(R.id.title);
            time = view.findViewById(R.id.time);

            // Taken from the row view and used to start activities and to build the options
            // dialog.
            final Context context = view.getContext();

            // The composer is looked up at click time through getAdapterPosition, so a row that
            // moved after an earlier delete still opens its own composer.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ProfileActivity takes the composer out of the store with remove.
                    extras.put("com.dalterio.sam.fakedirect.extra.composer", composers.get(getAdapterPosition()));
                    context.startActivity(new Intent(context, ProfileActivity.class));
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The position and composer are fixed when the menu opens, and the Edit and
                    // Delete actions use these saved values.
                    final int position = getAdapterPosition();
                    final Composer composer = composers.get(position);
                    // Show the composer options: 0 edit, 1 delete
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    builder.setItems(new CharSequence[]{"Edit", "Delete"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closed first, so the dialog is gone before an activity starts or the
                            // row is removed.
                            dialog.dismiss();
                            if (which == 0) {
                                // AddComposerActivity edits the given composer and refreshes its
                                // row through this adapter.
                                extras.put("com.dalterio.sam.fakedirect.extra.adapter", ComposerAdapter.this);
                                extras.put("com.dalterio.sam.fakedirect.extra.composer", composer);
                                context.startActivity(new Intent(context, AddComposerActivity.class));
                            } else if (which == 1) {
                                // The list shrinks before notifyItemRemoved, so getItemCount
                                // already gives the new size. For example, deleting index 2 of 5
                                // leaves 4 rows, and the rows that followed move up one place.
                                composers.remove(position);
                                ComposerAdapter.this.notifyItemRemoved(position);
                                // The file write runs on AsyncTask's serial executor, off the main
                                // thread, so saves run one after another.
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Saves the object the store holds under the composers
                                        // key, not this adapter's field.
                                        SdkUtils.writeObjectToFile(context, "composers.obj", extras.get("com.dalterio.sam.fakedirect.extra.composers", null));
                                    }
                                });
                            }
                        }
                    });
                    builder.show();
                    // Returning true consumes the long press, so the click listener does not also
                    // open the profile.
                    return true;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        Composer composer = composers.get(position);
        // BitmapWrapper loads the avatar file through Glide without the memory cache, so a
        // re-saved avatar shows its new image.
        composer.avatar.loadIntoView(context, ((ComposerViewHolder) holder).avatar);
        ((ComposerViewHolder) holder).name.setText(composer.name);
        ((ComposerViewHolder) holder).title.setText(composer.title);
        ((ComposerViewHolder) holder).time.setText(composer.time);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clears the avatar request of a recycled row.
        Context context = holder.itemView.getContext();
        // Cancels any pending avatar load for this view, so an image from an earlier binding
        // cannot land in the reused row.
        Glide.with(context).clear(((ComposerViewHolder) holder).avatar);
    }

    @Override
    public int getItemCount() {
        // The count is the list size with no extra rows, so each adapter position matches a list
        // index.
        return composers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches rows itself.
        return new ComposerViewHolder(DateTextFormatter.inflate(parent, R.layout.rvc_composer, parent, false));
    }
}
