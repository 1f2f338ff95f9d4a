// Stand-in for the Facebook SDK 3 (WebDialog: feed dialog that publishes or cancels a post).
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

/**
 * Shows the post's name, caption and description with publish and cancel buttons, not the SDK's
 * web feed page, and a publish reports a random UUID as the post_id.
 */
public class WebDialog extends Dialog {

    private static WebDialog lastShown;

    private final Bundle params;
    private final OnCompleteListener listener;

    private WebDialog(Context context, Bundle params, OnCompleteListener listener) {
        super(context);
        this.params = params;
        this.listener = listener;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String key : new String[] {"name", "caption", "description"}) {
            TextView text = new TextView(context);
            text.setText(params.getString(key));
            layout.addView(text);
        }
        Button publish = new Button(context);
        publish.setText("Publicar");
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle values = new Bundle();
                values.putString("post_id", UUID.randomUUID().toString());
                complete(values, null);
            }
        });
        layout.addView(publish);
        Button cancel = new Button(context);
        cancel.setText("Cancelar");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                complete(null, new FacebookOperationCanceledException("Publicação cancelada."));
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }

    /** Test hook: the feed dialog shown last. */
    public static WebDialog getLastShown() {
        return lastShown;
    }

    /** Test hook: the post (name, caption, description, link, picture). */
    public Bundle getParams() {
        return params;
    }

    @Override
    public void show() {
        super.show();
        lastShown = this;
    }

    private void complete(Bundle values, FacebookException error) {
        dismiss();
        if (listener != null) {
            listener.onComplete(values, error);
        }
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Bundle params;
        private OnCompleteListener listener;

        /**
         * The session is ignored here, while the SDK takes its access token from it.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            this.context = context;
            this.params = params;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, params, listener);
        }
    }
}
