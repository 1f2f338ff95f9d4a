// Stand-in for the Facebook SDK 3 (FacebookDialog: share dialog of the Facebook app, which is never installed).
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class FacebookDialog {

    private final Bundle params;

    private FacebookDialog(Bundle params) {
        this.params = params;
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return false;
    }

    public PendingCall present() {
        return new PendingCall();
    }

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public static class PendingCall {
        private PendingCall() {
        }
    }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }

    public static class ShareDialogBuilder {
        private final Bundle params = new Bundle();

        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setLink(String link) {
            params.putString("link", link);
            return this;
        }

        public ShareDialogBuilder setName(String name) {
            params.putString("name", name);
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            params.putString("picture", picture);
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            params.putString("caption", caption);
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            params.putString("description", description);
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(params);
        }
    }
}
