/*
 * Hosts a WebView browser with one popup-window layer, plus a self-update flow. checkForUpdate
 * fetches update information, and when the remote version is newer it calls requestPermissions.
 * That method checks the REQUIRED permission group, asks for it, and once everything is granted
 * downloads the new package into the public Downloads folder. If permissions are permanently
 * denied, the user is sent to a settings screen with request code 1024, and onActivityResult
 * re-runs requestPermissions when they come back with all of them granted. onResume and onPause
 * pair up so a dim-screen wake lock is held only while the activity is in the foreground.
 */
package com.zaldaria.enjoybetlite.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import support.common.util.PermissionUtils;

import com.hjq.permissions.ManifestException;
import com.zaldaria.androideasywinnga.lite.R;
import com.zaldaria.enjoybetlite.MyApplication;
import com.zaldaria.enjoybetlite.data.achieve.GetUpdateMessage;
import com.zaldaria.enjoybetlite.data.entity.UpdateMessage;
import com.zaldaria.enjoybetlite.data.entity.base.ErrorMsg;

import lib.permissions.request.PermissionCallback;
import lib.permissions.request.PermissionGroups;
import lib.permissions.request.PermissionHelper;
import lib.permissions.request.PermissionRequester;
import lib.app.core.util.ToastHelper;

import app.net.request.DownloadCallback;
import app.net.request.HttpManager;
import app.net.request.MainThreadListener;
import app.net.request.OkHttpHelper;
import app.net.request.ResultCallback;

import app.update.ApkInstaller;
import app.update.DownloadCallbackImpl;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 主活动类，继承自BaseActivity
 * 负责WebView配置、版本更新检查、权限申请与新版本下载
 */
public class MainActivity extends BaseActivity {
    public String homeUrl = "https://m.sportsbook.example?PID=YOUR_PARTNER_ID";                 // 首页URL地址

    public WebView webView;                                                                      // WebView实例用于加载网页内容
    /**
     * Only one popup is tracked; a Back press removes it before the main WebView's history is
     * used.
     */
    public WebView popupWebView;                                                                 // 用于显示新打开窗口的WebView
    public FrameLayout webContainer;                                                             // WebView容器布局
    public ProgressBar progressBar;                                                              // 页面加载进度条

    /**
     * Null means no lock is held. onPause resets it to null so the next onResume creates and
     * acquires a fresh lock.
     */
    public PowerManager.WakeLock wakeLock = null;                                                // 屏幕常亮锁，防止前台时系统休眠
    /**
     * onDenied casts this to AppCompatActivity, so it must hold an activity, not an application
     * context.
     */
    public Context appContext;                                                                   // 当前Activity的Context
    /**
     * Written by the update check's success callback and read again in onGranted, which assumes it
     * was set before permissions are requested.
     */
    public UpdateMessage updateMessage = null;                                                   // 服务器返回的更新信息

    @Override
    public void onBackPressed() {
        // Back handling is layered: first the popup is closed, then the main page goes back in its
        // history, and only after that does the activity itself handle Back.
        if (popupWebView != null) {
            Log.d("EnjoyBetLite", "关闭新打开的WebView窗口");
            // 移除最新的弹出窗口
            webContainer.removeView(popupWebView);
            // Clearing the reference lets the next Back press fall through to the main WebView.
            popupWebView = null;
        } else if (webView != null && webView.canGoBack()) {
            // 主WebView返回上一页
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 配置WebView设置
     * @param settings WebView的设置对象
     */
    public final void configureWebSettings(WebSettings settings) {
        // 不允许HTTPS页面加载HTTP资源（禁止混合内容）
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // 不保存密码
        settings.setSavePassword(false);
        // 启用JavaScript
        settings.setJavaScriptEnabled(true);
        // 启用缩放功能
        settings.setSupportZoom(true);
        // Built-in zoom controls only take effect together with setSupportZoom(true) above.
        settings.setBuiltInZoomControls(true);
        // 启用宽视图端口
        settings.setUseWideViewPort(true);
        // 启用适应屏幕大小的模式
        settings.setLoadWithOverviewMode(true);
        // 启用应用缓存
        settings.setAppCacheEnabled(true);
        // 设置应用缓存路径
        settings.setAppCachePath(getFilesDir().getAbsolutePath() + "/cache/");
        // 设置应用缓存最大容量
        settings.setAppCacheMaxSize(50 * 1024 * 1024);
        // 启用文件访问，但不允许文件URL页面的脚本读取其他文件或访问其他来源
        settings.setAllowFileAccess(true);
        // File access stays on for the WebView, but scripts on file URLs are kept from reaching
        // other files or origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);

        // 设置WebView缓存模式（自动选择）
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 启用DOM存储
        settings.setDomStorageEnabled(true);

        // 自动加载图片
        settings.setLoadsImagesAutomatically(true);
        // 不阻止网络图片加载
        settings.setBlockNetworkImage(false);

        // 启用地理位置
        settings.setGeolocationEnabled(true);
        // Geolocation data is stored directly in the app's private files directory.
        settings.setGeolocationDatabasePath(getFilesDir().getPath());

        // 设置窄列布局模式
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // 设置用户代理字符串，添加自定义标记
        String ua = settings.getUserAgentString();
        // The marker is appended to whatever string the settings already hold, so a second call on
        // the same settings would append it twice.
        settings.setUserAgentString(ua + ";is258Lite");

        // 允许JavaScript自动打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * 提取URL中的主机名
     * @param url 原始URL字符串
     * @return 返回主机名部分，如有路径或查询串则截取到其之前
     */
    public final String extractHost(String url) {
        // 移除URL前缀
        String host = url.replace("http://", "")
                .replace("https://", "");

        // 如果包含路径部分，截取到路径之前
        if (host.contains("/")) {
            host = host.substring(0, host.indexOf('/'));
        }
        // 如果包含查询串（如无路径的首页URL），截取到查询串之前
        if (host.contains("?")) {
            // Handles URLs with a query but no path: "host?PID=1" becomes "host". After the slash
            // cut this check only matters when no slash was present.
            host = host.substring(0, host.indexOf('?'));
        }

        return host;
    }

    public final void checkForUpdate() {
        // Without a network the check is skipped entirely and no update prompt happens this time.
        if (PermissionUtils.Impl.isNetworkAvailable(appContext)) {
            // 获取应用更新信息
            GetUpdateMessage getUpdateMessage = new GetUpdateMessage();
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    // The result string is ignored; the parsed message is taken from the
                    // GetUpdateMessage object passed to OkHttpHelper below.
                    updateMessage = getUpdateMessage.getUpdateMessage();

                    if (updateMessage != null) {
                        String remoteVersionNum = updateMessage.version_num;
                        // The local version comes first and the remote version second. Permissions
                        // are requested only when the remote one is newer.
                        if (PermissionUtils.Impl.isNewerVersion(MyApplication.appVersion, remoteVersionNum)) {
                            // 有新版本需要升级，先申请权限
                            requestPermissions();
                        }
                    }
                }

                // Both error callbacks do nothing, so a failed request or bad response data just
                // means no update this time.
                @Override
                public void onRequestError(ErrorMsg errorMsg) {
                }

                @Override
                public void onRespDataError(ErrorMsg errorMsg) {
                }
            };
            // The same GetUpdateMessage instance and callback are handed over here; the two
            // trailing booleans are passed as false.
            new OkHttpHelper(appContext, getSupportFragmentManager(), getUpdateMessage, callback, false, false);
        }
    }

    /**
     * 请求必要的应用权限
     * 权限全部授予后下载新版本安装包
     */
    public final void requestPermissions() {
        // Validation below may add to this list, so it has to be mutable.
        List<String> permissions = PermissionUtils.Impl.asList(PermissionGroups.REQUIRED);
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean all) {
                // all is true only when every requested permission was granted. A partial grant
                // does not start the download.
                if (all) {
                    Log.d("EnjoyBetLite", "获取应用权限成功");

                    // Network and version are checked again because this callback can run much
                    // later, after a round trip through the settings screen.
                    if (PermissionUtils.Impl.isNetworkAvailable(appContext)) {
                        // 下载新版本安装包
                        ApkInstaller apkInstaller = new ApkInstaller(appContext, MainActivity.this.getSupportFragmentManager());
                        // Relies on updateMessage already being set by checkForUpdate's success
                        // callback.
                        UpdateMessage message = updateMessage;
                        if (!apkInstaller.downloading) {
                            String remoteVersionNum = message.version_num;
                            if (PermissionUtils.Impl.isNewerVersion(MyApplication.appVersion, remoteVersionNum)) {
                                // The flag is set before the request is enqueued, so the installer
                                // is marked as downloading from this point on.
                                apkInstaller.downloading = true;
                                if (apkInstaller.context != null) {
                                    String url = message.url;
                                    apkInstaller.downloadUrl = url;
                                    MainThreadListener listener = new MainThreadListener(new DownloadCallbackImpl(apkInstaller));
                                    HttpManager httpManager = HttpManager.getInstance();
                                    // The target is the shared public Downloads directory, not
                                    // app-private storage.
                                    String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                            .getAbsolutePath();
                                    Request request = new Request.Builder().url(url).build();
                                    // 在主线程通知下载开始
                                    listener.handler.post(new MainThreadListener.StartTask(listener));
                                    // The download runs asynchronously on the HTTP client.
                                    // DownloadCallback receives the manager, the main-thread
                                    // listener, the target directory and the URL.
                                    HttpManager.getClient().newCall(request).enqueue(new DownloadCallback(httpManager, listener, downloadDir, url));
                                }
                            }
                        }
                    }
                } else {
                    // 未全部授予时不立即再次请求：onDenied 已提示或跳转设置页，授予后在 onActivityResult 中再请求
                    Log.d("EnjoyBetLite", "部分权限未授予");
                }
            }

            // 当权限请求被拒绝时调用
            @Override
            public void onDenied(List<String> denied, boolean never) {
                Context context = appContext;
                // 检查Activity是否仍在运行
                if (!((AppCompatActivity) context).isFinishing()) {
                    // 显示权限被拒绝的提示
                    Toast toast = ToastHelper.toast;
                    // A single shared Toast in ToastHelper is reused. Its text is replaced instead
                    // of creating a new toast, so repeated denials don't stack messages.
                    if (toast == null) {
                        ToastHelper.toast = Toast.makeText(context, R.string.permission_setting_denied_tips, Toast.LENGTH_LONG);
                    } else {
                        toast.setText(R.string.permission_setting_denied_tips);
                    }
                    ToastHelper.toast.setGravity(Gravity.CENTER, 0, 0);
                    ToastHelper.toast.show();
                }
                // 检查是否被永久拒绝
                if (never) {
                    Log.d("EnjoyBetLite", "被永久拒绝授权，请手动授予应用权限");
                    // 跳转到对应的权限设置页面，引导用户手动授予权限
                    Activity activity = MainActivity.this;
                    Intent intent;
                    // Settings-screen choice: a single special permission gets its own screen. For
                    // example, a lone REQUEST_INSTALL_PACKAGES opens the install-permission page.
                    if (!denied.isEmpty() && PermissionUtils.Impl.containsSpecialPermission(denied)) {
                        if (denied.size() == 1) {
                            String permission = denied.get(0);
                            if (!"android.permission.MANAGE_EXTERNAL_STORAGE".equals(permission)) {
                                if ("android.permission.REQUEST_INSTALL_PACKAGES".equals(permission)) {
                                    intent = PermissionUtils.Impl.getInstallPermissionIntent(activity);
                                } else if ("android.permission.SYSTEM_ALERT_WINDOW".equals(permission)) {
                                    intent = PermissionUtils.Impl.getWindowPermissionIntent(activity);
                                } else if ("android.permission.ACCESS_NOTIFICATION_POLICY".equals(permission)) {
                                    intent = PermissionUtils.Impl.getNotifyPolicyIntent(activity);
                                } else if ("android.permission.WRITE_SETTINGS".equals(permission)) {
                                    intent = PermissionUtils.Impl.getSettingPermissionIntent(activity);
                                } else {
                                    intent = PermissionUtils.Impl.getApplicationDetailsIntent(activity);
                                }
                            } else {
                                intent = PermissionUtils.Impl.getStoragePermissionIntent(activity);
                            }
                        } else if (denied.size() != 3 || !denied.contains("android.permission.MANAGE_EXTERNAL_STORAGE")
                                || !denied.contains("android.permission.READ_EXTERNAL_STORAGE")
                                || !denied.contains("android.permission.WRITE_EXTERNAL_STORAGE") || !PermissionUtils.Impl.isAndroid11()) {
                            intent = PermissionUtils.Impl.getApplicationDetailsIntent(activity);
                        } else {
                            intent = PermissionUtils.Impl.getStoragePermissionIntent(activity);
                        }
                    } else {
                        intent = PermissionUtils.Impl.getApplicationDetailsIntent(activity);
                    }
                    // 1024 为跳转权限设置页的请求码
                    activity.startActivityForResult(intent, 1024);
                }
                else
                    Log.d("EnjoyBetLite", "获取存储和安装应用权限失败");
            }
        };
        // Nothing runs for an activity that is finishing or destroyed, so a late callback can't
        // show dialogs on a dead screen.
        if (!isFinishing() && !isDestroyed()) {
            if (permissions == null || permissions.isEmpty()) {
                throw new IllegalArgumentException("The requested permission cannot be empty");
            }
            // 根据应用是否可调试决定是否做清单检查
            if (PermissionHelper.debugMode == null) {
                // Computed once and cached in the static PermissionHelper.debugMode. Later calls
                // reuse the first result.
                PermissionHelper.debugMode = getApplicationInfo() != null
                        && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
            // MANAGE_EXTERNAL_STORAGE must not be combined with the legacy storage permissions.
            // Below Android 11 those two are added here so the request still covers storage.
            if (permissions.contains("android.permission.MANAGE_EXTERNAL_STORAGE")) {
                if (permissions.contains("android.permission.READ_EXTERNAL_STORAGE")
                        || permissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    throw new IllegalArgumentException("Please do not apply for these two permissions dynamically");
                }
                if (!PermissionUtils.Impl.isAndroid11()) {
                    permissions.add("android.permission.READ_EXTERNAL_STORAGE");
                    permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
                }
            }
            // Before Android 10, ANSWER_PHONE_CALLS also brings in PROCESS_OUTGOING_CALLS. Listing
            // both up front is rejected.
            if (permissions.contains("android.permission.ANSWER_PHONE_CALLS")) {
                if (permissions.contains("android.permission.PROCESS_OUTGOING_CALLS")) {
                    throw new IllegalArgumentException("Please do not apply for these two permissions dynamically");
                }
                if (!PermissionUtils.Impl.isAndroid10() && !permissions.contains("android.permission.PROCESS_OUTGOING_CALLS")) {
                    permissions.add("android.permission.PROCESS_OUTGOING_CALLS");
                }
            }
            // Before Android 10, ACTIVITY_RECOGNITION also brings in BODY_SENSORS.
            if (permissions.contains("android.permission.ACTIVITY_RECOGNITION") && !PermissionUtils.Impl.isAndroid10()
                    && !permissions.contains("android.permission.BODY_SENSORS")) {
                permissions.add("android.permission.BODY_SENSORS");
            }
            // Manifest and target-SDK checks run only in debuggable builds; release builds skip
            // straight to the grant check.
            if (PermissionHelper.debugMode) {
                // 检查 targetSdkVersion 是否满足所申请权限的要求
                int requiredTargetSdk;
                // Required target SDK follows the first match: 30 for MANAGE_EXTERNAL_STORAGE, 28
                // for ACCEPT_HANDOVER, 29 for the location/recognition/media-location group, 26
                // for install/answer-calls/phone-numbers, otherwise 23. For example, a list
                // holding only REQUEST_INSTALL_PACKAGES needs 26.
                if (permissions.contains("android.permission.MANAGE_EXTERNAL_STORAGE")) {
                    requiredTargetSdk = 30;
                } else if (permissions.contains("android.permission.ACCEPT_HANDOVER")) {
                    requiredTargetSdk = 28;
                } else if (!permissions.contains("android.permission.ACCESS_BACKGROUND_LOCATION")
                        && !permissions.contains("android.permission.ACTIVITY_RECOGNITION")
                        && !permissions.contains("android.permission.ACCESS_MEDIA_LOCATION")) {
                    if (!permissions.contains("android.permission.REQUEST_INSTALL_PACKAGES")
                            && !permissions.contains("android.permission.ANSWER_PHONE_CALLS")
                            && !permissions.contains("android.permission.READ_PHONE_NUMBERS")) {
                        requiredTargetSdk = 23;
                    } else {
                        requiredTargetSdk = 26;
                    }
                } else {
                    requiredTargetSdk = 29;
                }
                if (getApplicationInfo().targetSdkVersion < requiredTargetSdk) {
                    throw new RuntimeException("The targetSdkVersion SDK must be " + requiredTargetSdk + " or more");
                }
                // 检查所申请的权限是否都已在清单中注册
                List<String> manifestPermissions = PermissionUtils.Impl.getManifestPermissions(this);
                // A manifest with no declared permissions fails immediately, before any single
                // permission is checked.
                if (manifestPermissions == null || manifestPermissions.isEmpty()) {
                    throw new ManifestException();
                }
                int minSdkVersion;
                // ApplicationInfo.minSdkVersion exists only from API 24. Older devices are treated
                // as minSdk 23.
                if (Build.VERSION.SDK_INT >= 24) {
                    minSdkVersion = getApplicationInfo().minSdkVersion;
                } else {
                    minSdkVersion = 23;
                }
                for (String permission : permissions) {
                    // Permissions added above for older platforms must also be declared whenever
                    // the app can install on those platforms, so each one is checked against the
                    // manifest.
                    if (minSdkVersion < 30 && "android.permission.MANAGE_EXTERNAL_STORAGE".equals(permission)) {
                        if (!manifestPermissions.contains("android.permission.READ_EXTERNAL_STORAGE")) {
                            throw new ManifestException("android.permission.READ_EXTERNAL_STORAGE");
                        }
                        if (!manifestPermissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                            throw new ManifestException("android.permission.WRITE_EXTERNAL_STORAGE");
                        }
                    }
                    if (minSdkVersion < 29 && "android.permission.ACTIVITY_RECOGNITION".equals(permission)
                            && !manifestPermissions.contains("android.permission.BODY_SENSORS")) {
                        throw new ManifestException("android.permission.BODY_SENSORS");
                    }
                    if (minSdkVersion < 26) {
                        if ("android.permission.ANSWER_PHONE_CALLS".equals(permission)
                                && !manifestPermissions.contains("android.permission.PROCESS_OUTGOING_CALLS")) {
                            throw new ManifestException("android.permission.PROCESS_OUTGOING_CALLS");
                        }
                        if ("android.permission.READ_PHONE_NUMBERS".equals(permission)
                                && !manifestPermissions.contains("android.permission.READ_PHONE_STATE")) {
                            throw new ManifestException("android.permission.READ_PHONE_STATE");
                        }
                    }
                    // ACCESS_NOTIFICATION_POLICY is the only permission exempt from the manifest
                    // check. Every other requested permission must be declared.
                    if (!"android.permission.ACCESS_NOTIFICATION_POLICY".equals(permission) && !manifestPermissions.contains(permission)) {
                        throw new ManifestException(permission);
                    }
                }
            }
            // When everything is already granted, onGranted is called synchronously with all =
            // true and no dialog is shown.
            if (PermissionUtils.Impl.isGrantedPermissions(this, permissions)) {
                callback.onGranted(permissions, true);
            } else {
                // A copy of the list is passed, so the requester doesn't share the list changed
                // above.
                PermissionRequester.request(this, new ArrayList<>(permissions), callback);
            }
        }
    }

    /**
     * Static entry point that starts the update flow on the given activity.
     */
    public static void startUpdateCheck(MainActivity activity) {
        activity.checkForUpdate();
    }

    /**
     * Static entry point that runs the permission request again on the given activity.
     */
    public static void retryRequestPermissions(MainActivity activity) {
        activity.requestPermissions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are left entirely to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
        // 1024 是跳转到权限设置页的请求码
        if (requestCode == 1024) {

            // 根据权限组判断权限是否都已经授予（在权限设置页授予权限，返回APP后会触发 onActivityResult 方法）
            if (PermissionHelper.isGranted(this, PermissionGroups.REQUIRED)) {
                Log.d("EnjoyBetLite", "用户已经在权限设置页授予了应用权限");
                // Re-enters the full request path, which now finds everything granted and calls
                // onGranted directly, starting the download.
                requestPermissions();
            } else
                Log.d("EnjoyBetLite", "用户没有在权限设置页授予权限");
        }
    }

    /**
     * 当Activity暂停时调用
     */
    @Override
    public void onPause() {
        super.onPause();
        // webView must already be created by this point; it is paused together with the activity.
        webView.onPause();
        // 释放唤醒锁，允许系统休眠
        if (null != wakeLock && wakeLock.isHeld()) {
            // Released only if actually held, so pausing without a lock or with an already
            // released one is a no-op.
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * 当Activity恢复时调用
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView that onPause paused.
        webView.onResume();
        // 如果唤醒锁未初始化，则创建并获取它，防止系统休眠
        if (null == wakeLock) {
            Context context = appContext;
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A screen-dim lock keeps the screen on but dimmed, acquired with no timeout. Its only
            // release in this class is in onPause.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MainActivity");
            wakeLock.acquire();
        }
    }

}
