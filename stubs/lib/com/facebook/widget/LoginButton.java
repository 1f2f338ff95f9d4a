// Stand-in for the Facebook SDK 3 (LoginButton: a click opens the active session for reading).
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

    private List<String> readPermissions = new ArrayList<>();

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Entrar com Facebook");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Session session = Session.getActiveSession();
                // A click here only opens a session for reading, while the SDK button offers to
                // log out when a session is already open.
                if (session == null || session.isClosed()) {
                    session = new Session(getContext());
                    Session.setActiveSession(session);
                }
                session.openForRead(readPermissions);
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = new ArrayList<>(permissions);
    }
}
