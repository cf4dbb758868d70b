// Stand-in for Dexter (com.karumi.dexter.Dexter) and its builder chain: withActivity(...).withPermissions(...)
// .withListener(...).check(). Checks each permission with checkSelfPermission; when some are missing it asks for
// them with Activity.requestPermissions and checks again when the activity next resumes (the permission dialog
// pauses it), then reports what is granted.
package com.karumi.dexter;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

public class Dexter implements Application.ActivityLifecycleCallbacks {
    private static final int REQUEST_CODE = 42;

    private final Activity activity;
    private String[] permissions = new String[0];
    private BaseMultiplePermissionsListener listener;

    private Dexter(Activity activity) {
        this.activity = activity;
    }

    public static Dexter withActivity(Activity activity) {
        return new Dexter(activity);
    }

    public Dexter withPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Dexter withListener(BaseMultiplePermissionsListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * A second check while one is pending starts another request here, whereas Dexter refuses a
     * request while another is ongoing.
     */
    public void check() {
        List<String> missing = denied();
        if (missing.isEmpty()) {
            report();
            return;
        }
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    private List<String> denied() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions)
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) denied.add(permission);
        return denied;
    }

    private void report() {
        if (listener != null) listener.onPermissionsChecked(new MultiplePermissionsReport(denied()));
    }

    @Override
    public void onActivityResumed(Activity a) {
        // Reports on this activity's next resume rather than from the permission result, which
        // Dexter gets through its own activity.
        if (a != activity) return;
        a.getApplication().unregisterActivityLifecycleCallbacks(this);
        report();
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        if (a == activity) a.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override public void onActivityCreated(Activity a, Bundle state) {}
    @Override public void onActivityStarted(Activity a) {}
    @Override public void onActivityPaused(Activity a) {}
    @Override public void onActivityStopped(Activity a) {}
    @Override public void onActivitySaveInstanceState(Activity a, Bundle state) {}
}
