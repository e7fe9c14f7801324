/*
 * Checks the server for a newer app version and reacts on the UI thread. updateVersion optionally
 * shows a progress dialog, asks ApiInvoker for the latest version, stores any "ext.param" list on
 * the application, then compares versions with isNeedUpdate. When the app is behind, it sets the
 * application's new-version flag and fires a refresh event. A forced update starts the download at
 * once; an optional one first asks the user in a dialog. isNeedUpdate turns each version string
 * into a double with convertDouble and compares the two numbers.
 */
package com.dorrero.FangMengTong.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.Api.ApiResponse;
import com.dorrero.FangMengTong.Common.BaseApiCallback;
import com.dorrero.FangMengTong.Domain.LatestVersion;
import com.dorrero.FangMengTong.Enums.UpdateLevel;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.R;

import java.util.List;
import java.util.Map;

public class VersionUpdateUtil {

    /**
     * Must be an Activity, because dialogs need a window and the callback uses runOnUiThread.
     */
    private Activity context;
    /**
     * Set only for foreground checks and cleared in onComplete, so it is null again between
     * checks.
     */
    private ProgressDialog progressDialog;

    public VersionUpdateUtil(Activity context) {
        this.context = context;
    }

    /**
     * When backend is true the check runs silently: no loading dialog, and no "already current"
     * dialog.
     */
    public void updateVersion(final boolean backend) {
        if (!backend) {
            // 非后台静默更新检测版本则显示一个锁屏
            this.progressDialog = ProgressDialogUtil.show(context, null, "loading...");
        }
        ApiInvoker.getInstance().loadLatestVersion(new BaseApiCallback(context) {

            @Override
            public void onComplete(int code) {
                FmtLog.debug("loadLatestVersion complete");
                // Background checks never create the dialog, so it may be null here; resetting it
                // to null also stops a second dismiss.
                if (progressDialog!=null) {
                    progressDialog.dismiss();
                    progressDialog=null;
                }

            }

            @Override
            public void onSucceed(int code, final ApiResponse apiResponse) {
                FmtLog.debug("loadLatestVersion success");
                // A failed business result ends here, with no dialog and no stored params.
                if (!apiResponse.isSuccess()) {
                    return;
                }
                Map<String, ?> bizDataMap = apiResponse.getBizDataMap();
                final LatestVersion versionInfo = LatestVersion.detailFromMap(bizDataMap);
                @SuppressWarnings("unchecked")
                Map<String, ?> extMap = (Map<String, ?>) bizDataMap.get("ext");
                // The params are stored even when no version info is parsed, because this step
                // comes before the versionInfo null check.
                if (extMap != null) {
                    @SuppressWarnings("unchecked")
                    List<Object> paramList = (List<Object>) extMap.get("param");
                    FmtApplication.getInstance().setParams(paramList);
                }
                // Without parsed version info nothing is shown and no download starts.
                if (versionInfo !=null) {
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            String appVersion = FmtApplication.getInstance().getAppVersion();
                            String latestVersion = versionInfo.getLatestVersion();
                            // Only a strictly newer server version counts; an equal or older one
                            // only produces the hint in foreground mode.
                            if (!isNeedUpdate(appVersion, latestVersion)) {
                                if (!backend) {//如果不是后台定时检测版本则需要提示
                                    context.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            new AlertDialog.Builder(context)
                                                    .setTitle(context.getString(R.string.current_version_hint))
                                                    .setNegativeButton(context.getString(R.string.alert_dialog_close), null)
                                                    .create().show();
                                        }
                                    });
                                }
                                return;
                            }
                            // The flag is set before the event fires, so anything refreshing on
                            // RefreshMineReaded already sees it.
                            FmtApplication.getInstance().setNewVersion(true);
                            //1.提示更新，底部红点标志
                            FmtApplication.getInstance().getKvo().fire(KVOEvents.RefreshMineReaded);

                            //0.强更，下载然后安装
                            if (UpdateLevel.Y.getCode().equals(versionInfo.getIsForceUpdate())) {
                                // Forced path: the download starts without asking the user, and
                                // the force code is passed on to the task.
                                DownloaderAsyncTask downloaderAsyncTask = new DownloaderAsyncTask();
                                downloaderAsyncTask.setActivity(context);
                                downloaderAsyncTask.setIsForceUpdate(UpdateLevel.Y.getCode());
                                downloaderAsyncTask.execute(versionInfo.getUrl());
                            } else {
                                // The dialog cannot be cancelled, so the user must pick a button;
                                // "稍后更新" only closes it, and the check runs again only on the next
                                // updateVersion call.
                                new AlertDialog.Builder(context)
                                        .setTitle(context.getString(R.string.version_update_title))
                                        .setMessage(context.getString(R.string.latest_version_hint) + versionInfo.getLatestVersion() + context.getString(R.string.latest_version_download_hint))
                                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // This optional download never sets the force flag,
                                                // unlike the forced path.
                                                DownloaderAsyncTask downloaderAsyncTask = new DownloaderAsyncTask();
                                                downloaderAsyncTask.setActivity(context);
                                                downloaderAsyncTask.execute(versionInfo.getUrl());
                                            }
                                        })
                                        .setNegativeButton("稍后更新", null).setCancelable(false).create().show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 检测是否需要升级
     */
    boolean isNeedUpdate(String curV, String saveV) {
        String curVersion = curV;
        boolean needUpdate = false;
        // A null or empty latest version, or an exact string match, returns false without any
        // parsing.
        if (saveV == null || saveV.length() == 0 || curVersion.equals(saveV)) {
            return false;
        }
        // "[.]" matches a literal dot, because a bare "." in a regex would match any character.
        String[] curVerStr = curVersion.split("[.]");
        String[] saveVerStr = saveV.split("[.]");
        double curVerD = convertDouble(curVerStr);
        double saveVerD = convertDouble(saveVerStr);

        // Example: current "1.2.9" gives 1.002009 and latest "1.3" gives 1.003, so the app needs
        // an update.
        if (curVerD >= saveVerD) {
            return false;
        }
        needUpdate = true;
        return needUpdate;
    }

    /**
     * Each part after the first takes three digits, so 1.10.0 gives 1.010000 and stays above 1.2.0's 1.002000.
     */
    double convertDouble(String[] verStr) {
        StringBuffer verBuf = new StringBuffer("");
        for (int i = 0; i < verStr.length; i++) {
            // A non-numeric part such as "2-beta" makes Integer.parseInt throw. A part above 999
            // gives more than three digits and shifts the later parts.
            verBuf.append(i == 0 ? verStr[i] : String.format("%03d", Integer.parseInt(verStr[i])));
            // The dot is added only after the first part, so "3" gives "3" and "2.3.15" gives
            // "2.003015".
            if (i == 0 && i + 1 < verStr.length) {
                verBuf.append(".");
            }
        }
        return Double.parseDouble(verBuf.toString());
    }
}
