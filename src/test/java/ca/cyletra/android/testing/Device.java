package ca.cyletra.android.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device the app runs on under Robolectric: the system's part that Robolectric leaves out
 * (starting the app's activities, services and jobs as the app asks, the clock, the network, the
 * screen and touch). It creates nothing the app should hold and passes no check the app makes.
 * Used by the tests and by the start command (run.AppSession).
 */
public final class Device {
    private static final long STEP_MS = 50;
    private static final long FRAME_MS = 16;
    private static Device sCurrent;

    private final Application mApp;
    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    private final Map<ComponentName, Running> mServices = new LinkedHashMap<>();
    private final List<Runnable> mPending = new ArrayList<>();
    private final List<Intent> mOutside = new ArrayList<>();
    private final ExecutorService mJobThread = Executors.newSingleThreadExecutor();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private int mToastsSeen;
    private int mOutsideSeen;

    private static final class Running {
        ServiceController<? extends Service> controller;
        Service service;
        int lastStartId;
        boolean started;
        final Set<ServiceConnection> connections = new LinkedHashSet<>();
    }

    private Device(Application app) {
        mApp = app;
        // Apps a phone has that take shared text.
        install("com.google.android.gm", "Gmail", sharedText(), null);
        install("com.example.notes", "Bloc-notes", sharedText(), null);
    }

    /** What an app that takes shared text answers to. */
    public static IntentFilter sharedText() {
        return IntentFilter.create(Intent.ACTION_SEND, "text/plain");
    }

    /** Another app on the device, with one activity taking the filter. */
    public void install(String pkg, String label, IntentFilter filter, String category) {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        if (category != null) {
            filter.addCategory(category);
        }
        ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
        pm.addOrUpdateActivity(activity);
        pm.addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
    }

    /** The device of the application now running (made on first use in each test). */
    public static synchronized Device get() {
        Application app = RuntimeEnvironment.getApplication();
        if (sCurrent == null || sCurrent.mApp != app) {
            sCurrent = new Device(app);
        }
        return sCurrent;
    }

    /** The user taps the app's icon: its launcher activity starts. */
    public Activity launch() {
        Intent launcher = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        if (launcher == null) {
            launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(mApp.getPackageName());
            ResolveInfo info = mApp.getPackageManager().resolveActivity(launcher, 0);
            launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        startActivity(launcher);
        pump();
        return top();
    }

    /**
     * Launches the app, lets the splash run out, and closes the update onboarding that the served
     * configuration brings, if it shows.
     */
    public void launchHome() {
        launch();
        advance(4000);
        View later = find("dialog_mandatoryupdate_onboarding_button_negative");
        if (later != null) {
            tap(later);
        }
    }

    // ---- services (called by HostContextShadow, from any thread) ----

    static ComponentName appService(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
            return null;
        }
        return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    static void queueStart(final ComponentName component, final Intent intent) {
        final Device device = get();
        device.post(() -> {
            Running running = device.ensureService(component, intent);
            running.started = true;
            running.controller.withIntent(intent).startCommand(0, ++running.lastStartId);
        });
    }

    static boolean queueStop(final ComponentName component) {
        final Device device = get();
        boolean running;
        synchronized (device) {
            running = device.mServices.containsKey(component);
        }
        device.post(() -> {
            Running r = device.mServices.get(component);
            if (r != null) {
                r.started = false;
                device.destroyIfUnused(component, r);
            }
        });
        return running;
    }

    static void prepareBind(ComponentName component, Intent intent, ServiceConnection connection) {
        Device device = get();
        Running running = device.ensureService(component, intent);
        running.connections.add(connection);
    }

    static void unbound(ServiceConnection connection) {
        final Device device = get();
        device.post(() -> {
            for (Map.Entry<ComponentName, Running> e : new ArrayList<>(device.mServices.entrySet())) {
                if (e.getValue().connections.remove(connection)) {
                    device.destroyIfUnused(e.getKey(), e.getValue());
                }
            }
        });
    }

    static void queueJob(final ComponentName component, final Intent work) {
        final Device device = get();
        device.post(() -> {
            final ServiceController<? extends Service> controller = device.buildService(component, work).create();
            device.mJobThread.execute(() -> {
                try {
                    Method handle = findMethod(controller.get().getClass(), "onHandleWork", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(controller.get(), work);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                } finally {
                    device.mMain.post(controller::destroy);
                }
            });
        });
    }

    /** A running service of the app, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends Service> T service(Class<T> cls) {
        Running running = mServices.get(new ComponentName(mApp, cls));
        return running == null ? null : (T) running.service;
    }

    private synchronized Running ensureService(ComponentName component, Intent intent) {
        Running running = mServices.get(component);
        if (running == null) {
            running = new Running();
            // onCreate is called directly: the controller's create() would also run the main
            // looper, inside whatever app code (a fragment transaction) called bindService
            running.controller = buildService(component, intent);
            running.service = running.controller.get();
            running.service.onCreate();
            mServices.put(component, running);
            android.os.IBinder binder = running.service.onBind(intent);
            shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent().setComponent(component), component, binder);
        }
        return running;
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> buildService(ComponentName component, Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
            return Robolectric.buildService(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void destroyIfUnused(ComponentName component, Running running) {
        if (!running.started && running.connections.isEmpty() && mServices.get(component) == running) {
            mServices.remove(component);
            running.controller.destroy();
        }
    }

    private void checkSelfStopped() {
        for (Map.Entry<ComponentName, Running> e : new ArrayList<>(mServices.entrySet())) {
            Running r = e.getValue();
            ShadowService shadow = shadowOf(r.service);
            if (r.started && shadow.isStoppedBySelf()
                    && (shadow.getStopSelfId() == 0 || shadow.getStopSelfId() >= r.lastStartId)) {
                r.started = false;
                destroyIfUnused(e.getKey(), r);
            }
        }
    }

    private synchronized void post(Runnable work) {
        mPending.add(work);
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>... types) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }

    // ---- activities ----

    private void startActivity(Intent intent) {
        ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null || !mApp.getPackageName().equals(info.activityInfo.packageName)) {
            mOutside.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> previous = topController();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = mActivities.size() - 1; i >= 0; i--) {
                if (mActivities.get(i).get().getClass() == cls) {
                    while (mActivities.size() - 1 > i) {
                        finishTop(false);
                    }
                    ActivityController<? extends Activity> existing = mActivities.get(i);
                    if (existing != previous) {
                        existing.restart().resume();
                    }
                    existing.newIntent(intent);
                    return;
                }
            }
        }
        if (previous != null) {
            previous.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        mActivities.add(controller);
        if (previous != null) {
            previous.stop();
        }
    }

    private ActivityController<? extends Activity> topController() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    /** The activity on top, or null when the app shows none. */
    public Activity top() {
        ActivityController<? extends Activity> top = topController();
        return top == null ? null : top.get();
    }

    private void finishTop(boolean resumeNext) {
        ActivityController<? extends Activity> top = mActivities.remove(mActivities.size() - 1);
        top.pause().stop().destroy();
        ActivityController<? extends Activity> next = topController();
        if (resumeNext && next != null) {
            next.restart().resume();
        }
    }

    private void checkFinishing() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = mActivities.get(i);
            if (c.get().isFinishing()) {
                if (i == mActivities.size() - 1) {
                    finishTop(true);
                } else {
                    mActivities.remove(i);
                    c.destroy();
                }
            }
        }
    }

    // ---- the run loop and the clock ----

    /** Runs what is due now: the main looper, and the activities, services and jobs the app asked for. */
    public void pump() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean laidOut = layOut();
            List<Runnable> work;
            synchronized (this) {
                work = new ArrayList<>(mPending);
                mPending.clear();
            }
            for (Runnable r : work) {
                r.run();
            }
            Intent next;
            boolean started = false;
            while ((next = shadowOf(mApp).getNextStartedActivity()) != null) {
                startActivity(next);
                started = true;
            }
            checkFinishing();
            checkSelfStopped();
            if (!laidOut && work.isEmpty() && !started && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    /**
     * Lays out now each window that asked for it (frames come only as the clock moves, see
     * HostPreparation): until its layout runs, a window holds back the main looper's messages.
     */
    private boolean layOut() {
        boolean any = false;
        for (Object root : new ArrayList<Object>(ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mRoots"))) {
            if ((Boolean) ReflectionHelpers.getField(root, "mTraversalScheduled")) {
                ReflectionHelpers.callInstanceMethod(root, "doTraversal");
                any = true;
            }
        }
        return any;
    }

    /** Lets ms pass on the device clock, giving background work as much real time. */
    public void advance(long ms) {
        for (long done = 0; done < ms; done += STEP_MS) {
            step(Math.min(STEP_MS, ms - done));
        }
        pump();
    }

    /** Advances the clock until the condition holds; false when it still does not after maxMs. */
    public boolean waitFor(BooleanSupplier condition, long maxMs) {
        pump();
        for (long done = 0; !condition.getAsBoolean(); done += STEP_MS) {
            if (done >= maxMs) {
                return false;
            }
            step(STEP_MS);
        }
        return true;
    }

    private void step(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        pump();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        frame();
    }

    /**
     * What the screen does each frame and Robolectric leaves out: each window that changed is
     * drawn (which runs its scroll animations and view animations), then its scroll changes are
     * reported to the view tree's listeners.
     */
    private void frame() {
        for (View root : windows()) {
            if (root.getWidth() <= 0 || root.getHeight() <= 0) {
                continue;
            }
            if (root.isDirty()) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
            if (attachInfo != null && (Boolean) ReflectionHelpers.getField(attachInfo, "mViewScrollChanged")) {
                ReflectionHelpers.setField(attachInfo, "mViewScrollChanged", false);
                ReflectionHelpers.callInstanceMethod(root.getViewTreeObserver(), "dispatchOnScrollChanged");
            }
        }
        pump();
    }

    // ---- touch, keys, network and broadcasts ----

    /** The views of the top window and of each shown dialog, dialogs first (they are on top). */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && d.getWindow() != null) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        Activity top = top();
        if (top != null) {
            roots.add(top.getWindow().getDecorView());
        }
        return roots;
    }

    /**
     * The shown view with that id name, or with that text when the name is in quotes; null if none.
     * A view on screen comes first (the shown hero page, not the next one beside it).
     */
    public View find(String name) {
        boolean byText = name.length() > 1 && name.startsWith("\"") && name.endsWith("\"");
        String wanted = byText ? name.substring(1, name.length() - 1) : name;
        for (boolean onScreen : new boolean[] {true, false}) {
            for (View root : windows()) {
                View found = find(root, wanted, byText, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View find(View v, String wanted, boolean byText, boolean onScreen) {
        if (!v.isShown()) {
            return null;
        }
        if ((byText ? (v instanceof TextView && wanted.contentEquals(((TextView) v).getText()))
                || (v.getContentDescription() != null && wanted.contentEquals(v.getContentDescription()))
                : wanted.equals(idName(v))) && (!onScreen || onScreen(v))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = find(g.getChildAt(i), wanted, byText, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view (a click on it, on the list item it is in, or on the nearest clickable parent). */
    public void tap(View view) {
        View target = view;
        while (!target.isClickable() && !(target.getParent() instanceof AdapterView) && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (target.getParent() instanceof AdapterView) {
            // an item of a list: the list reports the click on that item
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else {
            (target.isClickable() ? target : view).performClick();
        }
        // the screen shows what the tap changed on its next frame
        advance(FRAME_MS);
    }

    /** Drags a finger across the view, to the left or to the right. */
    public void swipe(View view, boolean toLeft) {
        // across the middle of the part of the view that shows (a row may be half scrolled off)
        android.graphics.Rect shown = new android.graphics.Rect();
        view.getGlobalVisibleRect(shown);
        float y = shown.exactCenterY();
        float from = shown.left + shown.width() * (toLeft ? 0.9f : 0.1f);
        float to = shown.left + shown.width() * (toLeft ? 0.1f : 0.9f);
        View root = view.getRootView();
        long down = press(root, from, y, to, y);
        dispatch(root, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to, y, 0));
        advance(1000);
    }

    /** A finger goes down at (x0, y0) and moves to (x1, y1) in ten moves, a frame apart; its down time. */
    private static long press(View root, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        dispatch(root, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            dispatch(root, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10f, y0 + (y1 - y0) * i / 10f, 0));
        }
        return down;
    }

    private static void dispatch(View root, MotionEvent event) {
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The back key. */
    public void back() {
        Activity top = top();
        if (top != null) {
            for (View root : windows()) {
                if (root != top.getWindow().getDecorView()) {
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    advance(FRAME_MS);
                    return;
                }
            }
            top.onBackPressed();
        }
        advance(FRAME_MS);
    }

    /** The device loses or regains its Wi-Fi connection; the system broadcasts the change. */
    @SuppressWarnings("deprecation")
    public void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null;
        shadowOf(cm).setActiveNetworkInfo(info);
        if (on) {
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        }
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** A broadcast from the system. */
    public void broadcast(Intent intent) {
        mApp.sendBroadcast(intent);
        pump();
    }

    /** A media button pressed and released. */
    public void mediaButton(int keyCode) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        }
    }

    // ---- what the user sees ----

    /** The app's notifications, newest last. */
    public List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /** Presses the action of that title on the newest notification that has it; false if none. */
    public boolean pressAction(String title) throws Exception {
        List<Notification> all = notifications();
        for (int i = all.size() - 1; i >= 0; i--) {
            Notification.Action[] actions = all.get(i).actions;
            for (int j = 0; actions != null && j < actions.length; j++) {
                if (title.contentEquals(actions[j].title)) {
                    actions[j].actionIntent.send();
                    pump();
                    return true;
                }
            }
        }
        return false;
    }

    /** Activities started outside the app (browser, store, share) since the last call. */
    public List<Intent> newOutsideIntents() {
        List<Intent> fresh = new ArrayList<>(mOutside.subList(mOutsideSeen, mOutside.size()));
        mOutsideSeen = mOutside.size();
        return fresh;
    }

    /** Every activity started outside the app so far. */
    public List<Intent> outsideIntents() {
        return new ArrayList<>(mOutside);
    }

    /** Texts of the toasts shown since the last call. */
    public List<String> newToasts() {
        List<String> texts = new ArrayList<>();
        List<android.widget.Toast> shown = shadowOf(mApp).getShownToasts();
        for (int i = mToastsSeen; i < shown.size(); i++) {
            View v = shown.get(i).getView();
            TextView text = v == null ? null : (TextView) v.findViewById(android.R.id.message);
            texts.add(text != null ? text.getText().toString() : String.valueOf((Object) ReflectionHelpers.getField(shadowOf(shown.get(i)), "text")));
        }
        mToastsSeen = shown.size();
        return texts;
    }

    /** One line per shown view: class, id name, text and state, indented by depth. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        List<View> roots = windows();
        for (View root : roots) {
            out.append(root == roots.get(roots.size() - 1) && top() != null
                    ? "== " + top().getClass().getSimpleName() : "== dialog").append('\n');
            dump(root, "", false, out);
        }
        return out.toString();
    }

    private void dump(View v, String indent, boolean offScreen, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // a view wholly outside the screen (a pager's next page, rows below the fold) is marked
        boolean off = !offScreen && !onScreen(v);
        out.append(indent).append(v.getClass().getSimpleName());
        String id = idName(v);
        if (id != null) {
            out.append(" #").append(id);
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" \"").append(((TextView) v).getText().toString().replace('\n', ' ')).append('"');
        } else if (v.getContentDescription() != null) {
            out.append(" [").append(v.getContentDescription()).append(']');
        }
        if (!v.isEnabled()) {
            out.append(" disabled");
        }
        if (v.isSelected()) {
            out.append(" selected");
        }
        if (v instanceof CompoundButton && ((CompoundButton) v).isChecked()) {
            out.append(" checked");
        }
        if (v instanceof ProgressBar && !((ProgressBar) v).isIndeterminate()) {
            out.append(" progress=").append(((ProgressBar) v).getProgress()).append('/').append(((ProgressBar) v).getMax());
        }
        if (v.getAlpha() < 1f) {
            out.append(" alpha=").append(v.getAlpha());
        }
        if (off) {
            out.append(" (off screen)");
        }
        out.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ", offScreen || off, out);
            }
        }
    }

    /** Some of the view is inside the screen. */
    private static boolean onScreen(View v) {
        return v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    /** The id's resource name ("android:..." for the platform's), or null. */
    public static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            String pkg = v.getResources().getResourcePackageName(v.getId());
            String name = v.getResources().getResourceEntryName(v.getId());
            return "android".equals(pkg) ? "android:" + name : name;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The screen as a picture: the top activity, with the shown dialogs drawn over it. */
    public Bitmap screenshot() {
        Activity top = top();
        View decor = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            if (root != decor) {
                canvas.save();
                canvas.translate((bitmap.getWidth() - root.getWidth()) / 2f, (bitmap.getHeight() - root.getHeight()) / 2f);
                root.draw(canvas);
                canvas.restore();
            }
        }
        return bitmap;
    }

    /**
     * The Cast receiver on the network (the Cast stand-in's one device) goes away or comes back;
     * going away ends a session on it. The framework tells the app the new cast state.
     */
    public void setCastDeviceAvailable(boolean available) throws Exception {
        com.google.android.gms.cast.framework.CastContext cast =
                com.google.android.gms.cast.framework.CastContext.getSharedInstance(mApp);
        if (!available) {
            cast.getSessionManager().endCurrentSession(false);
        }
        Method setState = cast.getClass().getDeclaredMethod("setCastState", int.class);
        setState.setAccessible(true);
        setState.invoke(cast, available ? com.google.android.gms.cast.framework.CastState.NOT_CONNECTED
                : com.google.android.gms.cast.framework.CastState.NO_DEVICES_AVAILABLE);
        pump();
    }

    /** Presses the view and moves the finger dy pixels down (up when negative), then lifts it. */
    public void drag(View view, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float from = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = press(root, x, from, x, from + dy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        dispatch(root, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, from + dy, 0));
        advance(1000);
    }

    /** Ends the app's activities and services, as when the device turns off. */
    public void shutdown() {
        while (!mActivities.isEmpty()) {
            finishTop(false);
        }
        for (Iterator<Running> it = mServices.values().iterator(); it.hasNext(); ) {
            it.next().controller.destroy();
            it.remove();
        }
        mJobThread.shutdownNow();
    }

    /** Another app takes (AUDIOFOCUS_LOSS*) or gives back (AUDIOFOCUS_GAIN) the audio focus the app last asked for. */
    public void audioFocus(int focusChange) {
        android.media.AudioManager am = (android.media.AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(focusChange);
        pump();
    }
}
