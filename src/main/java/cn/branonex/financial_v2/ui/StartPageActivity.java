/*
 * Launch screen that first runs a location step and then either forwards straight to the main
 * screen or refreshes server hosts and reports the device position. The host refresh runs as a
 * HostConfigTask on a worker thread queued in TaskHandler, which also schedules a 3000 ms timeout
 * message. When that message fires, the handler cancels the task tree and posts StartupRunnable,
 * which opens FinancialMainActivity and finishes this screen. LocationReporter sends at most one
 * position update per instance. The handler holds the activity weakly, and onDestroy drops its
 * queued messages.
 */
package cn.branonex.financial_v2.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.branonex.financial_v2.app.Analytics;
import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.api.PushUserApi;
import cn.branonex.financial_v2.api.ServerConfig;
import cn.branonex.financial_v2.api.UserApi;
import cn.branonex.financial_v2.app.CustomApplication;
import cn.branonex.financial_v2.model.dratetia.UserSession;
import cn.branonex.financial_v2.util.Locator;
import cn.branonex.financial_v2.util.Navigator;
import cn.branonex.financial_v2.util.PushHelper;
import cn.branonex.financial_v2.util.prefs.HostStore;

import com.amap.api.location.AMapLocation;
import com.dratetia.support.base.net.CipherProvider;
import com.dratetia.support.base.net.HttpRequest;
import com.dratetia.support.base.utils.LeakUtils;
import com.dratetia.support.base.utils.Logger;
import com.dratetia.support.base.utils.NetworkUtils;
import com.dratetia.support.base.utils.PermissionUtils;
import com.dratetia.support.common.utils.StatusBarUtils;
import com.dratetia.support.monitor.ActivityMonitor;
import com.dratetia.support.config.OnlineConfig;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.network.callback.EmptyCallback;
import com.dratetia.support.permission.PermissionManager;
import com.dratetia.support.tools.LocationHelper;
import com.dratetia.support.tools.PrefsUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Queue;

import javax.crypto.Cipher;

import okhttp3.HttpUrl;

/**
 * 启动页
 */
public class StartPageActivity extends AppCompatActivity {

    /**
     * Shared by the direct launch path and the timeout path; it holds the activity strongly, so a
     * posted copy keeps this screen reachable until it runs.
     */
    private final StartupRunnable startupRunnable = new StartupRunnable(this);
    private TaskHandler handler;
    /**
     * Kept from onCreate and handed to Navigator when StartupRunnable forwards.
     */
    private Intent launchIntent;
    private Locator locator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityMonitor.getInstance().attach(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
            StatusBarUtils.setLightStatusBar(this, false);
        } else {
            final Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_start_page);
        Logger.log("onCreate = [" + System.currentTimeMillis() + "]");
        launchIntent = getIntent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On windows without the MIUI extras this call just returns false.
            setStatusBarDark(getWindow(), true);
        }
        handler = new TaskHandler(this);
        locator = new Locator();
        // Nothing else starts until the locator reports: true leads to startApp, false closes the
        // screen.
        locator.locate(this, this::continueOrFinish);

    }

    protected void continueOrFinish(boolean isSuccess) {
        if (isSuccess) {
            startApp();
        } else {
            finish();
        }
    }

    protected void startApp() {
        OnlineConfig.getInstance().update();
        // Launches tagged with origin 1 skip the host refresh and location report and go straight
        // to the main screen.
        if (Navigator.isFrom(launchIntent, 1)) {
            startupRunnable.run();
            finish();
        } else {
            // On this path, forwarding to the main screen happens when the handler's 3000 ms
            // timeout message fires.
            initHostConfig();
            LocationHelper client = LocationHelper.getInstance(getApplicationContext());
            // The last saved coordinates, defaulting to "0", are the reference point
            // LocationReporter measures movement from.
            String lat = PrefsUtils.getString(this, "pre_location_lat", "0");
            String lng = PrefsUtils.getString(this, "pre_location_lng", "0");
            // Without fine-location permission no updates are requested, so nothing is reported on
            // this launch.
            if (PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                client.setCallback(new LocationReporter(getApplicationContext(), lat, lng));
                client.start();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dropping queued messages before teardown stops a pending timeout from posting
        // StartupRunnable for a destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        LeakUtils.fixLeaks(this);
    }

    private void initHostConfig() {
        runHostConfigTask();
    }

    private void runHostConfigTask() {
        HostConfigTask task = new HostConfigTask(handler, this);
        handler.add(task);
        handler.startAll();
    }

    /**
     * Sets or clears the MIUI dark status bar flag by reflection. True passes the flag as both
     * value and mask; false passes 0 with the flag as mask. It returns true only if the class,
     * field and setExtraFlags method all resolve and the call succeeds; any exception yields
     * false.
     */
    public boolean setStatusBarDark(Window window, boolean darkmode) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    setExtraFlags.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception ignore) {
            }

        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returned result repeats the locate step, so continueOrFinish can run again and
        // start the app or close the screen from here.
        locator.locate(this, this::continueOrFinish);
    }

    /**
     * Reports a position only when the fix is more than 100 distance units from the saved point or
     * the distance comes back as -1.
     */
    private static class LocationReporter implements LocationHelper.Callback {
        boolean reported = false;
        private Context context;
        private String lat;
        private String lng;

        LocationReporter(Context applicationContext, String lat, String lng) {
            this.context = applicationContext;
            this.lat = lat;
            this.lng = lng;
        }

        @Override
        public void onLocationUpdate(AMapLocation location) {
            double distance = LocationHelper.getInstance(context).distanceTo(lat, lng);
            // Example: distance 150 or -1 reports, while 100 or 40 does not. After the first
            // report the flag blocks every later update from this callback.
            if (!reported && (distance == -1 || distance > 100)) {
                reported = true;
                // Position details go to the user service only for a logged-in session; the
                // push-service location update is sent either way.
                if (UserSession.isLogin(context)) {
                    ApiFactory.create(UserApi.class)
                            .updatePosition(location.getLatitude(), location.getLongitude(), location.getProvince(), location.getCity(), location.getDistrict(), location.getAddress())
                            .enqueue(new EmptyCallback());
                }
                ApiFactory.create(PushUserApi.class)
                        .updateLocation(PushHelper.getPushToken(context), "GAODE", location.getCityCode())
                        .enqueue(new EmptyCallback());
            }
        }

        @Override
        public void onError() {

        }
    }

    /**
     * Shows a warning toast when offline but forwards regardless, passing the original launch
     * intent to Navigator.forwardFrom, then finishes this activity.
     */
    private static class StartupRunnable implements Runnable {

        private StartPageActivity activity;

        StartupRunnable(StartPageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            Context applicationContext = activity.getApplicationContext();
            if (NetworkUtils.isNetworkUnavailable(applicationContext)) {
                Toast.makeText(applicationContext, "没有可用网络，请确认已连接网络！", Toast.LENGTH_LONG).show();
            }

            Navigator.forwardFrom(activity, activity.launchIntent, FinancialMainActivity.class);
            activity.finish();
        }
    }

    /**
     * Unit of startup work run by TaskHandler. Background tasks get their own thread in startAll;
     * others run inline on the caller's thread. run implementations check the cancelled flag at
     * their own checkpoints.
     */
    private abstract static class BaseTask implements Runnable {
        private Queue<BaseTask> children = new LinkedList<>();
        protected Handler handler;
        protected Context appContext;
        protected Thread thread;
        protected boolean cancelled;
        private boolean resultSuccess;
        /**
         * Never set here; subclasses override isBackground instead.
         */
        private boolean background;

        public BaseTask(TaskHandler handler, Context appContext) {
            this.handler = handler;
            this.appContext = appContext.getApplicationContext();
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isBackground() {
            return background;
        }
        /**
         * Stores the outcome and sends message 1, carrying this task, to the handler's thread.
         */
        public void postResult(boolean isSuccess) {
            resultSuccess = isSuccess;
            handler.sendMessage(handler.obtainMessage(1, this));
        }
        public Queue<BaseTask> getChildren() {
            return children;
        }
    }

    private static class HostConfigTask extends BaseTask {

        HostConfigTask(TaskHandler handler, Context context) {
            super(handler, context);
            // Class.forName initializes ServerConfig on the constructing thread, so its static
            // setup finishes before run uses it from the worker thread.
            try {
                Class.forName(ServerConfig.class.getName());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // For envType 1 and 2 the host refresh is skipped and the task goes straight to
            // postResult(true).
            if (CustomApplication.envType != 2
                    && CustomApplication.envType != 1) {
                String hosts = null;
                try {
                    // 获取host
                    int env = HostStore.getEnv(appContext);
                    HttpUrl.Builder builder = HttpUrl.parse("https://passport.app.example/app/host/").newBuilder();

                    // An env of 0 or below sends no env parameter; for example, env 3 adds env=3.
                    if (env > 0) {
                        builder.addQueryParameter("env", String.valueOf(env));
                    }

                    ServerConfig.addCommonParams(builder);
                    String url = builder.build().toString();
                    if (Logger.isEnabled()) {
                        Logger.log(url);
                    }
                    // Last checkpoint before the blocking request; cancel also interrupts the
                    // thread.
                    if (cancelled) {
                        // 任务已经取消，中断
                        return;
                    }
                    HttpRequest response = HttpRequest.get(url);
                    if (response.isSuccessful()) {
                        String body = response.body();
                        JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                        // Only code 1 yields hosts. Any other code, a failed status, or any parse
                        // or missing-field error caught below leaves hosts null.
                        if (json.get("code").getAsInt() == 1) {
                            hosts = json.getAsJsonObject("data").get("hosts").getAsString();
                        }
                    }
                } catch (Throwable ignored) {
                }

                // 走错误流程
                if (TextUtils.isEmpty(hosts)) {
                    // When the fetch gives nothing, the cached encrypted hosts string is used
                    // instead.
                    hosts = HostStore.getCachedHosts(appContext);
                }
                if (cancelled) {
                    // 任务已经取消，中断
                    return;
                }
                if (!TextUtils.isEmpty(hosts)) {
                    try {
                        // cacheHosts is reached only when decryptHosts returns normally, including
                        // when no cipher is available; a throw skips caching.
                        decryptHosts(hosts);
                        // 保存到本地
                        HostStore.cacheHosts(appContext, hosts);
                    } catch (Throwable e) {
                        // 解析失败，走常规流程
                    }
                }
            }
            if (cancelled) {
                // 任务已经取消，中断
                return;
            }
            // The result is true whether or not new hosts were applied; only cancellation
            // suppresses it.
            postResult(true);
        }

        /**
         * Decodes the Base64 text without line wrapping, decrypts it with the shared cipher and
         * passes the JSON object to ServerConfig.updateUrls. With no cipher it does nothing. The
         * bytes become a String in the platform default charset.
         */
        private void decryptHosts(String hosts) throws Throwable {
            Cipher cipher = CipherProvider.getCipher();
            if (cipher != null) {
                byte[] decrypted = cipher.doFinal(Base64.decode(hosts.getBytes(), Base64.NO_WRAP));
                String hostsJson = new String(decrypted);
                if (Logger.isEnabled()) {
                    Logger.log(hostsJson);
                }
                ServerConfig.updateUrls(new JsonParser().parse(hostsJson).getAsJsonObject());
            }
        }

        @Override
        public boolean isBackground() {
            return true;
        }
        @Override
        public void cancel() {
            // Besides setting the flag, this interrupts the worker thread assigned in startAll.
            // Before startAll the thread is null and only the flag is set.
            super.cancel();
            if (thread != null) {
                thread.interrupt();
            }
        }
    }

    /**
     * Bound to the looper of the thread that created it, the main thread from onCreate. It keeps
     * the activity through a weak reference so queued messages do not hold the screen alive.
     */
    private static class TaskHandler extends Handler {
        private final WeakReference<StartPageActivity> activityRef;
        private Queue<BaseTask> pendingTasks = new LinkedList<>();

        public TaskHandler(StartPageActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void add(BaseTask task) {
            pendingTasks.add(task);
        }
        /**
         * Call once after adding tasks: each call starts every pending task again and schedules
         * another timeout.
         */
        public void startAll() {
            for (BaseTask task : pendingTasks) {
                if (task.isBackground()) {
                    task.thread = new Thread(task);
                    task.thread.start();
                } else {
                    task.run();
                }
            }
            // Message 2 fires after 3000 ms whether or not the tasks have finished.
            sendEmptyMessageDelayed(2, 3000);
        }

        /**
         * Depth-first: each task's children are cancelled before the task itself.
         */
        public void cancelTasks(Queue<BaseTask> tasks) {
            for (BaseTask task : tasks) {
                if (task.getChildren() != null && task.getChildren().size() > 0) {
                    cancelTasks(task.getChildren());
                }
                task.cancel();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // 超时保护
                    removeCallbacksAndMessages(null);
                    cancelTasks(pendingTasks);
                    StartPageActivity activity = activityRef.get();
                    // A collected or finishing activity is not forwarded; otherwise
                    // StartupRunnable runs on this handler's thread after the current message.
                    if (activity != null && !activity.isFinishing()) {
                        post(activity.startupRunnable);
                    }
                    break;
            }
        }
    }
}
