// Stand-in for the Facebook SDK 3 (UiLifecycleHelper: passes session state changes to an activity's callback).
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

import java.util.ArrayList;
import java.util.List;

public class UiLifecycleHelper {

    private static final List<UiLifecycleHelper> live = new ArrayList<>();

    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    static List<Session.StatusCallback> liveCallbacks() {
        List<Session.StatusCallback> callbacks = new ArrayList<>();
        for (UiLifecycleHelper helper : live) {
            if (helper.callback != null) {
                callbacks.add(helper.callback);
            }
        }
        return callbacks;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(activity));
        }
        if (!live.contains(this)) {
            live.add(this);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Saves nothing here, while the SDK stores the active session in the bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        live.remove(this);
    }

    /**
     * Does nothing here, while the SDK passes the result on to the active session.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
    }
}
