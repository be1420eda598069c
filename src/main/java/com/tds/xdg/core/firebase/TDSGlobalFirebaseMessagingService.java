/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a system notification.
 * onMessageReceived takes an optional link from the data payload. It keeps the link only when the
 * push names no user or names the current user. It then stops without showing anything if push is
 * disabled for the current user or, on Android 13+, the notification permission is missing.
 * showNotification builds either a launcher intent or a NotificationActivity intent that carries
 * the link, wraps it in a PendingIntent, creates the channel on Android 8+, and posts the
 * notification. The static nId is shared across instances and serves as both notification id and
 * request code.
 */
package com.tds.xdg.core.firebase;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tds.xdg.account.TDSGlobalAccountComponent;
import com.tds.xdg.architecture.utils.SP;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.core.TDSGlobalSDK;
import com.tds.xdg.core.firebase.view.NotificationActivity;

import java.util.Map;

/**
 * <pre>
 *     desc   : 推送服务
 * </pre>
 */

public class TDSGlobalFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "TDSGlobalFirebaseMessagingService";
    boolean isForeground = false;
    /**
     * Static, so it is shared by every service instance. It is incremented after each post, so the
     * ids run 0, 1, 2 and so on.
     */
    private static int nId = 0;
    /**
     * The same channel id is used for every notification and every channel creation.
     */
    String channelId = "txwy_channel";
    String channelName = "TXWY";

    @Override
    public void onCreate() {
        super.onCreate();
        TDSLogger.i(" 推送服务：MyFirebaseMessagingService onCreate");
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);
        if (remoteMessage == null) {
            TDSLogger.i("接收到推送消息--remoteMessage is null !");
            return;
        }
        // Initialises SP from the application context when that has not happened yet, before the
        // user and push-enabled checks below run.
        if (!SP.inited()) {
            SP.initialize(getApplicationContext());
        }
        String openUrl = "";
        Map<String, String> data = remoteMessage.getData();
        if (data != null) {
            TDSLogger.i("remoteMessage.getData():" + remoteMessage.getData().toString());
            openUrl = remoteMessage.getData().get("xdg_notify_url");
            if (!TextUtils.isEmpty(openUrl)) {
                String xdgUid = remoteMessage.getData().get("xdg_uid");
                String uid = "";
                // If there is no current user or the lookup throws, the exception is logged and
                // uid stays "". A push that names a user then never matches.
                try {
                    uid = String.valueOf(TDSGlobalAccountComponent.INSTANCE.getTDSUser().getId());
                } catch (Exception e) {
                    TDSLogger.i(e.getMessage());
                }

                // 推送指定了用户且不是当前用户时不打开链接
                if (xdgUid != null && !(xdgUid != null && TextUtils.equals(xdgUid, uid))) {
                    openUrl = "";
                }
            } else {
                // TextUtils.isEmpty is also true for null, so a missing xdg_notify_url becomes "".
                openUrl = "";
            }
        }
        TDSLogger.i("openUrl: " + openUrl);
        isForeground = true;
        // The URL is resolved before this check, but nothing is shown when push is disabled for
        // the current user.
        boolean pushEnabled = TDSGlobalSDK.isCurrentUserPushServiceEnable();
        TDSLogger.i("是否显示推送：" + pushEnabled);
        if (!pushEnabled) {
            return;
        }
        String title = "";
        String body = "";
        if (remoteMessage != null && remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }
        if (checkPermissionGranted()) {
            showNotification(title, body, openUrl);
        } else {
            TDSLogger.w("Notifications cannot be displayed because 'android.permission.POST_NOTIFICATIONS' permission is denied");
        }
    }

    private boolean checkPermissionGranted() {
        // Before API 33 there is no runtime notification permission, so the check passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //推送通知
    public void showNotification(String title, String body, String openUrl) {

        TDSLogger.i("---notify---title: " + title);
        TDSLogger.i("---notify---body: " + body);
        Intent intent = null;
        PackageManager packageManager = getPackageManager();
        // An empty link opens the app's own launcher activity. A non-empty link opens
        // NotificationActivity with the URL in the "url" extra.
        if (TextUtils.isEmpty(openUrl)) {
            TDSLogger.i("---notify---openUrl is empty");
            intent = packageManager.getLaunchIntentForPackage(getPackageName());
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            TDSLogger.i("---notify---openUrl not empty");
            //跳转到通知页面
            intent = new Intent(TDSGlobalFirebaseMessagingService.this, NotificationActivity.class);
            intent.putExtra("url", openUrl);
            // NEW_TASK and CLEAR_TASK start NotificationActivity in a fresh task, clearing
            // whatever that task held.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (intent == null) return;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_IMMUTABLE is mandatory when targeting Android 12+; FLAG_ONE_SHOT lets the intent
        // fire only once. The notification id as request code gives each notification its own.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                nId,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);


        // Channels exist only from Android 8 (API 26). Creating a channel whose id already exists
        // does not reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TDSLogger.i("---notify--- Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");
            // 针对8.0+进行适配
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true); //设置通知出现时的闪光（如果 android 设备支持的话）
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true); //设置是否应在桌面启动器中显示此频道的徽章
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE); //设置此频道的通知在锁定屏幕上的可见性
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 600});  //设置通知出现时的震动（如果 android 设备支持的话）
            channel.setBypassDnd(true); //设置可绕过，请勿打扰模式
            manager.createNotificationChannel(channel);
        }
        //获得icon
        final int iconResource = getIconResource(packageManager, intent);
        Resources res = getResources();
        //smallIcon是必需的，largeIcon在下拉通知栏时显示大图
        Bitmap largeIcon = BitmapFactory.decodeResource(res, iconResource);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(TDSGlobalFirebaseMessagingService.this, channelId)
                .setSmallIcon(iconResource)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        TDSLogger.i("---notify--- Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP");
        // VISIBILITY_SECRET hides the notification on the lock screen, which is stricter than the
        // channel's VISIBILITY_PRIVATE.
        builder.setVisibility(NotificationCompat.VISIBILITY_SECRET) //锁屏上不展示信息
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE);
        // The id is bumped after posting so the next notification gets a new id and does not
        // replace this one.
        manager.notify(nId, builder.build());
        nId = nId + 1;
        TDSLogger.i("---notify--- end");
    }

    /**
     * Prefers the Firebase default_notification_icon meta-data from the manifest. If that is
     * missing, it falls back to the icon of the activity the given intent resolves to.
     */
    private int getIconResource(PackageManager packageManager, Intent intent) {
        //尝试获取在AndroidManifest中配置的Firebase默认通知图标meta元素，不存在时使用APP的IconResource
        ApplicationInfo applicationInfo = null;
        int iconResource = -1;
        try {
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                // getInt returns -1 when the key is absent, which triggers the fallback below.
                iconResource = applicationInfo.metaData.getInt("com.google.firebase.messaging.default_notification_icon", -1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            TDSLogger.e(e.getMessage());
        }

        if (iconResource == -1) {
            TDSLogger.i("获得icon失败");
            //AndroidManifest中没有配置meta时使用当前项目的icon作为推送的icon
            iconResource = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).getIconResource();
            TDSLogger.i("AndroidManifest中没有配置meta data，,使用AppIcon");
        }
        return iconResource;
    }


}
