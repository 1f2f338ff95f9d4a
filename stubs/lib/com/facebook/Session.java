// Stand-in for the Facebook SDK 3 (Session: signs in only the account a run or test hands over with setAccount).
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {

    private static Session activeSession;
    private static GraphUser account;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> permissions = new ArrayList<>();
    private SessionState state = SessionState.CREATED;

    /**
     * The context is ignored in this stub.
     */
    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Test hook: the account that sign-in succeeds with; a null id means no account is signed in. */
    public static void setAccount(final String id, final String name, final String email, final String gender) {
        if (id == null) {
            account = null;
            return;
        }
        account = new GraphUser() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getProperty(String propertyName) {
                if ("email".equals(propertyName)) {
                    return email;
                }
                if ("gender".equals(propertyName)) {
                    return gender;
                }
                return null;
            }
        };
    }

    static GraphUser getAccount() {
        return account;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public List<String> getPermissions() {
        return new ArrayList<>(permissions);
    }

    /** Opens a new session for reading: OPENED with the signed-in account, CLOSED_LOGIN_FAILED without one. */
    public void openForRead(final List<String> readPermissions) {
        // Unlike the SDK, no login screen is shown. The session opens by itself on the next
        // main-looper turn, and only when setAccount gave an account; otherwise it fails with a
        // cancellation.
        if (state != SessionState.CREATED) {
            return;
        }
        setState(SessionState.OPENING, null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state != SessionState.OPENING) {
                    return;
                }
                if (account != null) {
                    addPermissions(readPermissions);
                    setState(SessionState.OPENED, null);
                } else {
                    setState(SessionState.CLOSED_LOGIN_FAILED,
                            new FacebookOperationCanceledException("Nenhuma conta do Facebook conectada."));
                }
            }
        });
    }

    public void requestNewPublishPermissions(final NewPermissionsRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                addPermissions(request.permissions);
                setState(SessionState.OPENED_TOKEN_UPDATED, null);
            }
        });
    }

    public void closeAndClearTokenInformation() {
        permissions.clear();
        setState(SessionState.CLOSED, null);
    }

    private void addPermissions(List<String> newPermissions) {
        for (String permission : newPermissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
    }

    // Reports the change on the main thread to every live UiLifecycleHelper.
    private void setState(final SessionState newState, final Exception exception) {
        state = newState;
        final List<StatusCallback> targets = UiLifecycleHelper.liveCallbacks();
        Runnable report = new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : targets) {
                    callback.call(Session.this, newState, exception);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            report.run();
        } else {
            mainHandler.post(report);
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, String... permissions) {
            this.permissions = Arrays.asList(permissions);
        }
    }
}
