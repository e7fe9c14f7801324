/*
 * Downloads one file from a URL in the background, then starts an intent to open it, with a
 * horizontal progress dialog shown meanwhile. The activity must be set before execute, because the
 * dialog, the storage folder and the toasts all use it. onPreExecute shows the dialog and
 * subscribes to StopDownload on the shared KVO. The dialog's stop button fires that event, and
 * onEvent then cancels the task and sets stopFlag so the read loop exits. doInBackground returns
 * the decoded file name, or null on any failure, and onPostExecute turns null into an error toast.
 */
package com.dorrero.FangMengTong.Util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.dorrero.FangMengTong.Enums.UpdateLevel;
import com.dorrero.FangMengTong.FmtApplication;
import com.mitenia.framework.KVO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloaderAsyncTask extends AsyncTask<String, String, String> implements KVO.Observer {
    private HorizontalProgressDialog mProgressDialog;
    /**
     * Checked after each chunk is read. Once it is true, the loop breaks before writing that
     * chunk, so the file on disk is left partial.
     */
    private boolean stopFlag = false;
    /**
     * Compared with UpdateLevel.Y's code. When they are equal, the dialog gets no stop button.
     */
    private String isForceUpdate;

    public void setIsForceUpdate(String isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    public void setStopFlag(boolean stopFlag) {
        this.stopFlag = stopFlag;
    }

    private Activity activity;
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only s[0] is used. The file name is the text after the last slash, URL-decoded, so
     * ".../app%20v2.apk" gives "app v2.apk". Any existing file with that name in app storage is
     * deleted before the request.
     */
    @Override
    protected String doInBackground(String... s) {
        FileOutputStream fos = null;
        InputStream stream = null;
        String url = s[0];
        String path = url.substring(url.lastIndexOf("/") + 1);
        path = URLDecoder.decode(path);
        FileUtil fileUtil = new FileUtil(activity);
        String folder = fileUtil.getAppStorageDirectory();
        File file = new File(folder + File.separator + path);
        if (file.exists()) {
            file.delete();
        }
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = httpClient.execute(httpGet);
            // Any status other than 200 yields null without reading the body.
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                final HttpEntity entity = response.getEntity();
                stream = entity.getContent();
                // This can be -1 when the server sends no length; the guard below then skips
                // progress.
                long lenghtOfFile = entity.getContentLength();
                File folderFile = new File(folder);
                // The storage folder is created only after a 200 response.
                if (!folderFile.exists()) {
                    folderFile.mkdirs();
                }
                File mFile = new File(folderFile, path);
                try {
                    fos = new FileOutputStream(mFile);
                    int total = 0;
                    byte[] b = new byte[2048];
                    int len;
                    while ((len = stream.read(b)) != -1) {
                        // total counts the bytes read so far. With 512000 of 2048000 bytes read,
                        // the published value is 512000*100/2048000 = 25, computed in long so that
                        // total*100 cannot overflow int.
                        total += len;
                        // A length of 0 or below is unknown, so no progress is shown.
                        if (lenghtOfFile > 0) publishProgress(String.valueOf((int) ((total * 100L) / lenghtOfFile)));
                        // When stopped, the task has also been cancelled, so AsyncTask calls
                        // onCancelled instead of onPostExecute and the returned name goes unused.
                        if (stopFlag) {
                            break;
                        }
                        fos.write(b, 0, len);
                    }
                    fos.flush();
                } catch (FileNotFoundException e) {
                    // Clearing path is how every failure reaches onPostExecute as null.
                    path = null;
                    e.printStackTrace();
                } catch (IOException e) {
                    path = null;
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                path = null;
            }
        } catch (IOException e) {
            path = null;
            e.printStackTrace();
        } finally {
            // The input stream is closed here whether or not the inner write block ran.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * Runs instead of onPostExecute once the task is cancelled, so the StopDownload observer must
     * be removed here as well.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.StopDownload, this);
    }

    /**
     * Runs on the UI thread before doInBackground. Registering here lets the dialog's stop button
     * reach this task through the KVO.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog();
        FmtApplication.getInstance().getKvo().registerObserver(KVOEvents.StopDownload, this);
    }

    @Override
    protected void onPostExecute(String path) {
        super.onPostExecute(path);
        closeProgressDialog();
        FmtApplication.getInstance().getKvo().removeObserver(KVOEvents.StopDownload, this);
        // null means a connection, status or I/O failure. Otherwise the same storage folder plus
        // the returned name locates the file, and the intent from FileUtil.getFileIntent for it is
        // started.
        if (path == null) {
            Toast toast = Toast.makeText(this.getActivity(), "连接错误！请稍后再试！", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Toast toast = Toast.makeText(this.getActivity(), "更新程序已下载。", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            FileUtil fileUtil = new FileUtil(activity);
            File folderFile = new File(fileUtil.getAppStorageDirectory());
            File file = new File(folderFile, path);
            Intent intent = FileUtil.getFileIntent(file);
            this.getActivity().startActivity(intent);
        }
    }

    /**
     * Each value is a percentage string published by doInBackground, parsed back to int for the
     * dialog.
     */
    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate();
        mProgressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    private void showProgressDialog() {
        // Only one dialog is built at a time. closeProgressDialog nulls the field, so a later call
        // builds a new one.
        if (mProgressDialog == null) {
            mProgressDialog = new HorizontalProgressDialog(this.activity);
            mProgressDialog.setMessage("正在下载");
            mProgressDialog.setTitle("版本更新");
            mProgressDialog.setIndeterminate(false);
            // 设置进度条是否可以按退回健取消
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            // Unless the update is forced, a negative button lets the user stop. It stops and
            // cancels the dialog, then fires StopDownload, which arrives at onEvent.
            if (!UpdateLevel.Y.getCode().equals(isForceUpdate)) {
                mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "停止下载", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mProgressDialog.onStop();
                        mProgressDialog.cancel();
                        FmtApplication.getInstance().getKvo().fire(KVOEvents.StopDownload);
                    }
                });
            }
            mProgressDialog.show();
        }
    }

    private void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onEvent(String eventName, Object... params) {
        // Cancellation is posted to the activity's UI thread. cancel(true) interrupts the worker
        // thread, and stopFlag ends the read loop after its current chunk.
        if (KVOEvents.StopDownload.equals(eventName)) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    DownloaderAsyncTask.this.cancel(true);
                    DownloaderAsyncTask.this.setStopFlag(true);
                }
            };
            this.getActivity().runOnUiThread(run);
        }
    }
}
