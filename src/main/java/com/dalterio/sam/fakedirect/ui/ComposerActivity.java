package com.dalterio.sam.fakedirect.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.adapter.ComposerAdapter;
import app.store.ValueStore;
import app.ui.ComposerMenuListener;

import menu.NavMenu;
import menu.item.NavMenuItem;
import sdk.util.SdkUtils;

import com.dalterio.sam.fakedirect.R;
import com.dalterio.sam.fakedirect.custom.LinearLayoutManagerWrapper;
import com.dalterio.sam.fakedirect.model.Composer;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

import java.util.List;

/**
 * The home screen: the composers that SplashActivity left in ValueStore, one row each. The add
 * icon opens AddComposerActivity; a row opens its Direct screen, a long press edits or deletes it
 * (see ComposerAdapter); the menu icon opens the NavMenu that ComposerMenuListener handles.
 */
public class ComposerActivity extends AppCompatActivity {
    public Activity context;
    public ValueStore store;
    public List<Composer> composers;
    public ComposerAdapter adapter;
    public boolean showTour;
    public ImageView menuButton, addButton;
    public RecyclerView contentRecycler;
    public NavMenu navMenu;

    /**
     * Every tour step gets a fresh builder, in the accent colour at alpha 224 of 255.
     */
    public final MaterialTapTargetPrompt.Builder createTourBuilder() {
        int colorAccent = ContextCompat.getColor(context, R.color.md_deep_purple_300);
        colorAccent = Color.argb(224, Color.red(colorAccent), Color.green(colorAccent), Color.blue(colorAccent));
        MaterialTapTargetPrompt.Builder builder = new MaterialTapTargetPrompt.Builder(context);
        builder.setBackgroundColour(colorAccent);
        builder.setCaptureTouchEventOnFocal(true);
        builder.setBackButtonDismissEnabled(true);
        return builder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_composer);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        context = this;

        store = ValueStore.getInstance();
        showTour = SdkUtils.getSetting(context, "com.dalterio.sam.fakedirect.setting.tour.ca", "true").equals("true");
        // Read with get: AddComposerActivity adds to this same list and the saves write it.
        composers = store.get("com.dalterio.sam.fakedirect.extra.composers", null);

        menuButton = findViewById(R.id.act_menu);
        addButton = findViewById(R.id.act_add);
        contentRecycler = findViewById(R.id.content_recycler);

        contentRecycler.setLayoutManager(new LinearLayoutManagerWrapper(context));
        adapter = new ComposerAdapter(composers);
        contentRecycler.setAdapter(adapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No composer in the store means add mode; the new row is inserted through the
                // adapter.
                store.put("com.dalterio.sam.fakedirect.extra.adapter", adapter);
                startActivity(new Intent(context, AddComposerActivity.class));
            }
        });

        // Item ids: 0 restart the tour, 1 About, 2 the web page (ComposerMenuListener).
        navMenu = new NavMenu(context);
        navMenu.addItem(new NavMenuItem(0, "Restart tour"))
                .addItem(new NavMenuItem(1, "About"))
                .addItem(new NavMenuItem(2, "Web page"));
        navMenu.setOnMenuItemSelectedListener(new ComposerMenuListener(this));
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navMenu.show(menuButton);
            }
        });

        // Tour
        if (showTour) {
            MaterialTapTargetSequence tour = new MaterialTapTargetSequence();
            MaterialTapTargetPrompt.Builder builder;

            builder = createTourBuilder();
            builder.setTarget(addButton);
            builder.setPrimaryText("Add your first Composer!");
            builder.setSecondaryText("Tap this to add a Composer, the owner of a Direct screen.\n\n" +
                    "Tap a Composer to enter its Direct screen, hold on it to edit or remove it.");
            tour.addPrompt(builder.create());

            builder = createTourBuilder();
            builder.setTarget(menuButton);
            builder.setPrimaryText("Menu!");
            builder.setSecondaryText("Here you can restart this tour, read about the app or visit our web page.");
            tour.addPrompt(builder.create());

            // The tour setting is turned off only when the last step is done.
            tour.setSequenceCompleteListener(new MaterialTapTargetSequence.SequenceCompleteListener() {
                @Override
                public void onSequenceComplete() {
                    showTour = false;
                    SdkUtils.saveSetting(context, "com.dalterio.sam.fakedirect.setting.tour.ca", "false");
                }
            });

            tour.show();
        } // If it's the first time to enter this activity
    }
}
