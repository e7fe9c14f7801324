/*
 * Sets up the application process: at startup it points the API invoker at its base URL, reads the
 * debug flag from manifest meta-data and starts the sharing SDK, then exposes itself through a
 * static singleton. A list of parameter maps is held in memory and also written to
 * SharedPreferences as JSON, so lookups can rebuild it after the process restarts. Helper methods
 * read manifest meta-data and app version info, and show confirmation dialogs that place phone
 * calls through the system dialer.
 */
package com.dorrero.FangMengTong;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.frontia.FrontiaApplication;
import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.mitenia.framework.KVO;

import java.util.List;
import java.util.Map;

public class FmtApplication extends FrontiaApplication {

    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static FmtApplication instance;
    /**
     * Each element is a Map holding an Integer "paramCode" and a String "paramValue"; null until
     * setParams runs or getParam loads it from preferences.
     */
    private List params;
    /**
     * 运行过程中的参数key，放到sharepreferences
     */
    public final static String PARAMS_KEY = "params_key";
    public final static String PARAMS_PREFERENCE_KEY = "params_preference_key";

    /**
     * 是否是调试模式
     */
    private boolean debug;

    /**
     * 有新版本
     */
    private boolean newVersion;

    /**
     * kvo observable
     */
    private KVO kvo = new KVO();

    public boolean call = false;

    /**
     * Returns the instance set in onCreate; nothing is created here.
     */
    public static synchronized FmtApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so anything started later in this method can already reach getInstance.
        instance = this;
        ApiInvoker.getInstance().setApiBaseUrl("https://backend.example/agentapi");
        try {
            ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getBoolean returns false when the key is absent, and a failed package lookup
            // is ignored, so debug stays false in both cases.
            debug = ai.metaData.getBoolean("debug");
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        // Started once per process; onTerminate stops it again.
        ShareSDK.initSDK(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ShareSDK.stopSDK(this);
    }

    public String getAppVersion() {
        // Stays null if the package info cannot be found.
        String version = null;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return version;
    }

    public int getAppVersionCode() {
        // Falls back to 1 if the package info cannot be found.
        int version = 1;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return version;
    }

    public void setParams(List<Object> params) {
        this.params = params;
        // The whole list is serialised so getParam can rebuild it when the in-memory copy is gone.
        String paramsJson = JsonUtil.writeValueAsString(params);
        SharedPreferences sharedPreferences = this.getSharedPreferences(PARAMS_PREFERENCE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PARAMS_KEY, paramsJson);
        // commit writes synchronously, so the stored JSON matches the field before this method
        // returns.
        editor.commit();
    }

    public String getParam(String paramCode) {
        if (paramCode == null)
            return null;
        // Reloads only when the in-memory list is null; an empty list set earlier is used as is.
        if (this.params == null) {
            SharedPreferences sharedPreferences = this.getSharedPreferences(PARAMS_PREFERENCE_KEY, Context.MODE_PRIVATE);
            String paramsJson = sharedPreferences.getString(PARAMS_KEY, null);
            this.params = JsonUtil.deSerialize(paramsJson, List.class);
        }
        if (this.params != null) {
            for (int i = 0; i < this.params.size(); i++) {
                // Codes are compared as strings, e.g. a request for "3" matches an Integer
                // paramCode of 3; with duplicate codes the first match in list order wins.
                Map param = (Map) this.params.get(i);
                Integer code = (Integer) param.get("paramCode");
                if (paramCode.equals(String.valueOf(code))) {
                    return (String) param.get("paramValue");
                }
            }
        }
        // Null when the code is not found or nothing could be loaded.
        return null;
    }

    /**
     * The same observable instance for the life of the application.
     */
    public KVO getKvo() {
        return kvo;
    }

    /**
     * Shows a confirmation dialog titled with the hint text plus the number; only the confirm
     * button places the call, and cancel just closes the dialog.
     */
    public void callPhoneNo(final String no,Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(getString(R.string.dial_phone_hint) + no)
                .setPositiveButton(getString(R.string.alert_dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent myIntentDial = new Intent();
                        myIntentDial.setAction(Intent.ACTION_CALL);
                        // Needed because startActivity is called on the Application rather than on
                        // an Activity.
                        myIntentDial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        myIntentDial.setData(Uri.parse("tel:" + no));
                        startActivity(myIntentDial);
                    }
                })
                .setNegativeButton(getString(R.string.alert_dialog_cancel), null)
                .create();
        dialog.show();
    }

    /**
     * Same call flow as callPhoneNo, but the caller supplies the title and the button labels are
     * fixed.
     */
    public void useSystemCallPhoneNo(final  String telno,String message, Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(message)
                .setPositiveButton("使用系统拨号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent myIntentDial = new Intent();
                        myIntentDial.setAction(Intent.ACTION_CALL);
                        myIntentDial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        myIntentDial.setData(Uri.parse("tel:" + telno));
                        startActivity(myIntentDial);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * 获取AndroidManifest 中的 meta-data
     *
     * @param key meta-data 节点的 name
     */
    public String getMetaValue(String key) {
        Bundle metaData = null;
        String wantedValue = null;
        // A null key returns null at once, without a package manager lookup.
        if (null == key) {
            return wantedValue;
        }

        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai)
                metaData = ai.metaData;
            if (null != metaData) {
                // Bundle.getString gives null when the key is absent or its value is not a string.
                wantedValue = metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            FmtLog.debug("获取百度api key 出错", e);
        }

        return wantedValue;
    }

    /**
     * 获取百度的api key
     */
    public String getBaiduApiKey() {
        // Null when the manifest has no string meta-data entry with this name.
        return getMetaValue("baiduApiKey");
    }

    public boolean isNewVersion(){
        return newVersion;
    }

    /**
     * Held only in memory, so the flag resets to false when the process restarts.
     */
    public void setNewVersion(boolean newVersion){
        this.newVersion = newVersion;
    }
}
