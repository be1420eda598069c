/*
 * A Unity activity that loads the FileSystem native library, passes the AssetManager to native
 * code and offers static helpers for volume, screen size and launching apps. The helpers work
 * through the instance stored in onCreate. SetRefreshRate finds Unity's SurfaceView and registers
 * this activity as its callback, and the surface callbacks then reapply the stored rate whenever
 * the surface is created or changed. Configuration changes compare the display size with the last
 * recorded one and send "WxH" to the FoldableScreenManager object only when it differs. While no
 * instance exists, the static helpers do nothing or return -1 or "0,0".
 */
package com.melvalia;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.melvalia.permission.PermissionManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class FunActivity extends UnityPlayerActivity implements   SurfaceHolder.Callback
{

    static {
        // The library loads when the class initializes, before SetAssetManager can be called; if
        // loading fails, class initialization throws.
        System.loadLibrary("FileSystem");
    }

    final static String TAG = "FunActivity";
    
    // 常量：折叠屏管理器GameObject名称
    private static final String UNITY_GAME_OBJECT = "FoldableScreenManager";
    
    /**
     * Set to the latest activity in onCreate; every static helper checks it for null before use.
     */
    static FunActivity instance;
    /**
     * Both of these stay null until setAudioListener runs, which is why onDestroy checks before
     * unregistering.
     */
    EarPhonesReceiver earphonesReceiver;
    StreamVolumeObserver streamVolumeObserver;

    Surface mSurface;
    /**
     * Stays 0 until SetRefreshRate runs; surface callbacks apply whatever is stored, and Android
     * treats a rate of 0 as no preference.
     */
    float targetRefreshRate = 0;

    boolean  compatibilityFixedSource=false;
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        instance = this;
        // Native code receives the AssetManager right after the base Unity setup.
        SetAssetManager(getAssets());
        
        // 初始化屏幕信息
        updateScreenInfo();
    }
    
    @Override
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return appendCommandLineArgument(cmdLine, "-platform-android-jobworker-affinity little");
    }

    /**
     * Examples: "-a" becomes "-a <argument>", and a null or empty cmdLine returns the argument
     * alone.
     */
    private String appendCommandLineArgument(String cmdLine, String argument) {
        if ((argument == null) || argument.isEmpty()) {
            return cmdLine;
        }
        if ((cmdLine == null) || cmdLine.isEmpty()) {
            return argument;
        }
        return cmdLine + " " + argument;
    }

    public void SetRefreshRate(float rate,boolean compatibilityFixedSource)
    {
        // Below R nothing happens at all, not even storing the rate.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            targetRefreshRate=rate;
            // The SurfaceView is searched for only while no surface is cached; after that, the
            // holder callbacks keep mSurface current.
            if(mSurface==null)
            {
                SurfaceView surfaceView = findSurfaceView(mUnityPlayer.getView());
                if(surfaceView!=null)
                {
                    SurfaceHolder holder = surfaceView.getHolder();
                    holder.addCallback(this);
                    mSurface = holder.getSurface();
                }
            }
            this.compatibilityFixedSource=compatibilityFixedSource;

            applyFrameRate(targetRefreshRate, compatibilityFixedSource);
        }
    }

    /**
     * Depth-first search in child order; returns the first SurfaceView found, or null when the
     * tree has none.
     */
    private SurfaceView findSurfaceView(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                SurfaceView surfaceView = findSurfaceView(child);
                if (surfaceView != null) {
                    return surfaceView;
                }
            }
        }

        return null;
    }

    private void applyFrameRate(float rate, boolean compatibilityFixedSource){
        try {
            if (mSurface != null) {
                int compatibility = compatibilityFixedSource?Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE : Surface.FRAME_RATE_COMPATIBILITY_DEFAULT;
                // Exactly R uses the two-argument overload; S and later add
                // CHANGE_FRAME_RATE_ALWAYS. Exceptions are logged and not rethrown.
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                    mSurface.setFrameRate(rate, compatibility);
                }
                else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)
                {
                    mSurface.setFrameRate(rate, compatibility,Surface.CHANGE_FRAME_RATE_ALWAYS);
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "applyFrameRate:"+ e);
        }
    }
    
    @Override
    public void onDestroy(){
        if(earphonesReceiver != null){
            // Unregisters only when setAudioListener registered the receiver.
            unregisterReceiver(earphonesReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 hands the returned Uri to Helper.SelectedImagePath; a null Intent, as on
        // cancel, is ignored.
        if (1 == requestCode) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            Helper.SelectedImagePath(uri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionManager sees the result before the base activity does.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static FunActivity getInstance() {
        return instance;
    }

    private void setAudioListener(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        earphonesReceiver = new EarPhonesReceiver();
        streamVolumeObserver = new StreamVolumeObserver(this);
        // Calling this twice replaces the receiver field, and only the newest receiver is
        // unregistered in onDestroy.
        registerReceiver(earphonesReceiver, intentFilter);
    }

    public static void onSetAudioListner(){
        if(instance == null) return;
        instance.setAudioListener();
    }

    public static float getVolume(){
        if(instance == null) return -1;
        AudioManager audio = (AudioManager) instance.getSystemService(Context.AUDIO_SERVICE);
        // Multiplying by 1.0f avoids integer division: 7 of 15 gives about 0.467 instead of 0.
        return (audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 1.0f) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }


    /**
     * 设置音量变化回调
     */
    public static void setVolumeChangeCallback(StreamVolumeObserverCallback callback){
        if(instance == null) return;
        // Requires onSetAudioListner to have run first, because streamVolumeObserver is only
        // created in setAudioListener.
        instance.streamVolumeObserver.setCallback(callback);
    }

    //辅助跳转
    public void OpenAPP(String packageName) {
        PackageManager pm = getPackageManager();
        // Returns null when the package is not installed or has no launcher entry, and then only a
        // log line is written.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (null != intent) {
            startActivity(intent);
        } else {
            Log.e("WLQ", packageName + " 未安装");
        }
    }
    



    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Frame-rate settings belong to a Surface, so each new surface gets the stored rate again.
        mSurface = holder.getSurface();   
    
        applyFrameRate(targetRefreshRate, compatibilityFixedSource);


    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mSurface = holder.getSurface();
        applyFrameRate(targetRefreshRate, compatibilityFixedSource);


    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Once cleared, applyFrameRate skips the call until surfaceCreated supplies a new surface.
        mSurface = null;
    }

    public static native void SetAssetManager(AssetManager asset);
    
    /**
     * The last size reported or recorded; checkScreenSizeChange compares against it.
     */
    private int lastScreenWidth = 0;
    private int lastScreenHeight = 0;

    
    // 重写屏幕配置变化方法，检测折叠屏展开/折叠事件
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkScreenSizeChange();
    }
    
    // 检查屏幕尺寸是否发生变化
    private void checkScreenSizeChange() {
        Point currentSize = getScreenSize();
        int currentWidth = currentSize.x;
        int currentHeight = currentSize.y;

        // 如果屏幕尺寸发生变化，发送给Unity
        if (currentWidth != lastScreenWidth || currentHeight != lastScreenHeight) {
            lastScreenWidth = currentWidth;
            lastScreenHeight = currentHeight;
            sendScreenInfoToUnity(currentWidth, currentHeight);
        }
    }
    
    // 获取当前屏幕尺寸
    private Point getScreenSize() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }
    
    // 获取真实屏幕尺寸（包括状态栏和导航栏）
    private Point getRealScreenSize() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    
    // 更新屏幕信息
    private void updateScreenInfo() {
        Point screenSize = getScreenSize();
        lastScreenWidth = screenSize.x;
        lastScreenHeight = screenSize.y;

    }
    
    // 发送屏幕信息给Unity
    private void sendScreenInfoToUnity(int width, int height) {
        String message = width + "x" + height;
        Log.d(TAG, "Sending screen info to Unity: " + message);

        try {
            // Calls OnFoldableDPI on the FoldableScreenManager object with the "WxH" string;
            // failures are only logged.
            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, "OnFoldableDPI", message);
        } catch (Exception e) {
            Log.e(TAG, "Failed to send screen info to Unity: " + e.getMessage());
        }
    }
    
    // 获取当前屏幕信息
    public static String getCurrentScreenInfo() {
        if (instance != null) {
            Point size = instance.getScreenSize();
            // Uses "," as the separator, unlike the "x" in messages sent to Unity.
            return size.x + "," + size.y;
        }
        return "0,0";
    }
    
    // 获取真实屏幕信息
    public static String getRealScreenInfo() {
        if (instance != null) {
            Point size = instance.getRealScreenSize();
            return size.x + "," + size.y;
        }
        return "0,0";
    }

}
