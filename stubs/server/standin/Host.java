// Stand-in for the Android device that runs the app (not rebuilt): under Robolectric it sets the
// device's clock to the current time, turns its internet on or off, opens each screen and service the
// app asks for, keeps the back stack, hands results back to the caller and runs the main looper,
// printing each screen that opens.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

public class Host {

    /** A screen on the back stack, with the request that opened it. */
    static class Screen {
        ActivityController<? extends Activity> controller;
        Activity caller;
        int requestCode;
    }

    final Application app = RuntimeEnvironment.getApplication();
    final List<Screen> stack = new ArrayList<Screen>();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
    /** Intents that no screen of the app answers (calls, web pages), in order. */
    public final List<Intent> outside = new ArrayList<Intent>();

    /** The device starts with its clock on the current time (Robolectric's starts in 1970). */
    public Host() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Connects the device to a Wi-Fi network, or leaves it with no network. */
    public void setInternet(boolean on) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /** Opens the app's screen for the intent on top of the stack. */
    public Activity open(Intent intent) {
        return open(intent, null, -1);
    }

    Activity open(Intent intent, Activity caller, int requestCode) {
        Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && !top.controller.get().isFinishing()) {
            top.controller.pause().stop();
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Screen screen = new Screen();
        screen.caller = caller;
        screen.requestCode = requestCode;
        screen.controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(screen);
        System.out.println("[host] screen " + cls.getSimpleName());
        return screen.controller.get();
    }

    /** The screen on top of the stack. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The controller of the screen on top, to pause or resume it as the user would. */
    public ActivityController<? extends Activity> topController() {
        return stack.get(stack.size() - 1).controller;
    }

    /**
     * Runs the main looper once, then does what the app asked for: opens started screens, closes
     * finished ones (handing their result to the caller) and starts or stops services.
     */
    public void step() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                open(intent, top(), started.requestCode);
            } else {
                outside.add(intent);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            Activity activity = screen.controller.get();
            if (activity.isFinishing()) {
                stack.remove(i);
                boolean wasTop = i == stack.size();
                screen.controller.pause().stop().destroy();
                System.out.println("[host] closed " + activity.getClass().getSimpleName());
                if (screen.caller != null && screen.requestCode >= 0 && !screen.caller.isFinishing()) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(screen.caller).callOnActivityResult(screen.requestCode, shadow.getResultCode(), shadow.getResultIntent());
                }
                if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
                    topController().start().resume();
                }
            }
        }
        // Starts are handled before stops: the host steps between lifecycle changes.
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            String name = service.getComponent().getClassName();
            if (!services.containsKey(name)) {
                try {
                    Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
                    services.put(name, Robolectric.buildService(cls, service).create().startCommand(0, 1));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        while ((service = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> running = services.remove(service.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes every screen and service, as when the app's process ends. */
    public void closeAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.remove(i).controller;
            if (!controller.get().isFinishing()) {
                controller.pause().stop();
            }
            controller.destroy();
        }
        for (ServiceController<? extends Service> running : services.values()) {
            running.destroy();
        }
        services.clear();
    }

    /** The running service of that class, or null. */
    public Service service(Class<? extends Service> cls) {
        ServiceController<? extends Service> running = services.get(cls.getName());
        return running == null ? null : running.get();
    }

    /** Steps until the condition holds; fails after the timeout. */
    public void until(BooleanSupplier condition, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out; top screen " + top());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Steps until a screen of that class is on top, and returns it. */
    public <T extends Activity> T until(final Class<T> cls, long timeoutMillis) {
        until(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return cls.isInstance(top()) && !top().isFinishing();
            }
        }, timeoutMillis);
        return cls.cast(top());
    }
}
