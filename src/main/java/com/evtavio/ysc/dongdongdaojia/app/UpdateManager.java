/*
 * Runs an in-app update flow for an Activity. checkUpdate first checks connectivity, then shows a
 * prompt that cannot be cancelled; its text, title and mandatory flag come from the setters.
 * Accepting opens a download dialog, which either streams the package from apkUrl on a worker
 * thread into external storage, asking for storage permissions first if needed, or hands apkUrl to
 * a browser when storage is not mounted. The worker reports through mhandler, which moves the
 * progress bar; on completion it checks that the file carries the running app's signatures and
 * then launches the system installer. Outcomes are reported to the optional OnUpdateResult
 * listener, and the fields interceptFlag and progress link the dialogs, the thread and the
 * handler.
 */
package com.evtavio.ysc.dongdongdaojia.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivity;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Implements the permission-result callback so that a BaseActivity host can forward the storage
 * permission answer back here (see showDownloadDialog).
 */
public class UpdateManager implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Host activity, used to build dialogs, request permissions and start intents; it is finished
     * when the user declines a mandatory update or accepts the browser download.
     */
    private Activity mContext;

    /**
     * Set to true by either Cancel button in the download dialog. The worker loop tests it after
     * each written chunk and then stops without posting DOWNLOAD_OVER or DOWNLOAD_FAIL.
     */
    private Boolean interceptFlag = false;// 用于取消更新
    /**
     * What-codes for the messages the download thread posts to mhandler.
     */
    private final int DOWNLOAD_ING = 1;// 因下载而产生的消息调用
    private final int DOWNLOAD_OVER = 2;// 下载完成后产的消息调用
    private final int DOWNLOAD_FAIL = 3;// 下载失败后产的消息调用
    private Thread downloadApkThread = null;
    private Dialog noticeDialog;// 提示有软件更新的对话框
    private Dialog downloadDialog;// 下载进度条对话框
    private ProgressBar mProgressBar;// 进度条对象
    private String apkUrl = "http://192.168.1.29:7771/wap/install.aspx";// app软件包存放路径(网络路径)
    /**
     * Default location only: setUpdateDir rebuilds both savePath and saveFileName from the
     * external storage directory at the start of every download.
     */
    private String savePath = "/sdcard/UpdateVersion/";// app软件包本地存放路径
    private String saveFileName = savePath + "hishopmobile.apk";// app软件包完整路径（包含名称）
    /**
     * When true, checkUpdate shows the prompt whose negative button closes the activity.
     */
    public boolean needFocusUpdate = false;//是否强制更新
    private boolean canUpdate = false; //是否需要更新
    private String appKey;
    private String appVid;
    private String updateMsg = ""; //更新说明
    /**
     * Percentage written by the download thread and read by mhandler when DOWNLOAD_ING arrives.
     */
    private int progress = 0;// 下载进度

    private OnUpdateResult onUpdateResult;
    private String titleMsg = "";
    private final String TAG = "版本更新";

    /**
     * onTeminate covers a cancelled download, denied permission or a signature mismatch.
     * onDownSuccess fires once the installer intent is started. onNetworkError covers no
     * connection or a failed download. onUpdateCancel follows declining a mandatory update, and
     * onLateUpdate follows postponing an optional one.
     */
    public interface OnUpdateResult {
        void onTeminate();

        void onDownSuccess();

        void onNetworkError();

        void onUpdateCancel();

        void onLateUpdate();
    }

    public UpdateManager(Activity ctx) {
        mContext = ctx;
    }

    public void setOnUpdateResult(OnUpdateResult onUpdateResult) {
        this.onUpdateResult = onUpdateResult;
    }

    public void setUpdateMsg(String msg) {
        this.updateMsg = msg;
    }

    public void setTitleMsg(String title) {
        this.titleMsg = title;
    }

    public void setNeedFocusUpdate(boolean flag) {
        this.needFocusUpdate = flag;
    }

    public void setApkUrl(String url){
        this.apkUrl = url;
    }

    public void setCanUpdate(boolean canUpdate){
        this.canUpdate = canUpdate;
    }

    public boolean checkNetwork(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If there is no active network info, the result is false without calling isAvailable.
        return connectivityManager.getActiveNetworkInfo() != null ? connectivityManager.getActiveNetworkInfo().isAvailable() : false;
    }

    /**
     * With no network, only onNetworkError is reported and no dialog appears.
     */
    public void checkUpdate() {
        if (!checkNetwork(mContext)) {
            if (onUpdateResult != null) {
                onUpdateResult.onNetworkError();
            }
        } else {
            if (needFocusUpdate) {
                showMustUpdateDialog(updateMsg);
            }
            // The two checks are independent. If both flags are true, showNoticeDialog dismisses
            // the mandatory dialog just shown and replaces it.
            if(canUpdate){
                showNoticeDialog(updateMsg);
            }
        }

    }

    /**
     * Mandatory variant. Update leads to the download dialog, while Cancel finishes the host
     * activity and then reports onUpdateCancel.
     */
    private void showMustUpdateDialog(String updateContent) {
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        noticeDialog = null;
        final TextView messageView = new TextView(mContext);
        messageView.setPadding(25, 10, 25, 25);
        messageView.setText(updateContent);
        messageView.setTextColor(Color.BLACK);
        messageView.setTextSize(16);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(titleMsg);
        builder.setView(messageView);
        builder.setPositiveButton(R.string.button_title_update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The listener reads the noticeDialog field at click time, which by then holds the
                // dialog created below.
                noticeDialog.dismiss();
                showDownloadDialog();
            }
        });
        builder.setNegativeButton(R.string.button_title_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 点击"取消"按钮之后退出程序
                noticeDialog.dismiss();
                mContext.finish();
                if (onUpdateResult != null) {
                    onUpdateResult.onUpdateCancel();
                }
            }
        });
        noticeDialog = builder.create();
        // With cancelling disabled, the back key cannot close the prompt, so only the two buttons
        // decide the outcome.
        noticeDialog.setCancelable(false);
        noticeDialog.show();
    }

    // 显示软件更新信息提示框
    private void showNoticeDialog(String updateContent) {
        // Optional variant, the same as the mandatory one except that the negative button just
        // closes the prompt and reports onLateUpdate.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        noticeDialog = null;
        final TextView messageView = new TextView(mContext);
        messageView.setPadding(25, 10, 25, 25);
        messageView.setText(updateContent);
        messageView.setTextColor(Color.BLACK);
        messageView.setTextSize(16);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(titleMsg);
        builder.setView(messageView);
        builder.setPositiveButton(R.string.button_title_update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                noticeDialog.dismiss();
                showDownloadDialog();
            }
        });
        builder.setNegativeButton(R.string.button_title_latter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 点击"以后再说"按钮后的动作
                noticeDialog.dismiss();
                if (onUpdateResult != null) {
                    onUpdateResult.onLateUpdate();
                }
            }
        });
        noticeDialog = builder.create();
        noticeDialog.setCancelable(false);
        noticeDialog.show();
    }

    // 显示下载软件的进度对话框
    private void showDownloadDialog() {
        // Builds one of two dialogs depending on storage state, and starts the download itself
        // when permissions already allow it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_title_update);
        // Writing the package needs mounted external storage; otherwise the browser branch below
        // is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            View v = inflater.inflate(R.layout.dlg_progress, null);
            mProgressBar = (ProgressBar) v.findViewById(R.id.updateProgress);
            builder.setView(v); // 设置自定义进度条样式
            builder.setNegativeButton(R.string.button_title_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    downloadDialog.dismiss();
                    interceptFlag = true;
                    if (onUpdateResult != null) {
                        onUpdateResult.onTeminate();
                    }
                }
            });
            // Both permissions granted means the worker starts at once; otherwise the download
            // waits for onRequestPermissionsResult.
            if (AppUtils.checkPermissionGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    AppUtils.checkPermissionGranted(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                downloadLatestVersionApk();
            } else {
                verifyStoragePermissions();
                // Registers this object on the BaseActivity so that the activity's permission
                // result reaches onRequestPermissionsResult below; other hosts get no such
                // routing.
                if(mContext instanceof BaseActivity){
                    ((BaseActivity)mContext).onRequestPermissionsResultCallback = UpdateManager.this;
                }
            }

        } else {
            // Browser branch: OK opens apkUrl externally and finishes the activity, so no progress
            // is tracked here.
            builder.setMessage(R.string.browser_downloading);
            builder.setPositiveButton(R.string.button_title_ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    downloadApkFromBrowser();
                    mContext.finish();
                }
            });
            builder.setNegativeButton(R.string.button_title_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    downloadDialog.dismiss();
                    interceptFlag = true;
                    if (onUpdateResult != null) {
                        onUpdateResult.onTeminate();
                    }
                }
            });

        }
        // downloadDialog is assigned after the worker may already have started. When mhandler runs
        // on this same UI thread, it handles the worker's messages only after this method returns,
        // so the dialog exists before DOWNLOAD_OVER dismisses it.
        downloadDialog = builder.create();
        downloadDialog.show();
    }

    // Storage Permissions
    private final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Order matters: onRequestPermissionsResult checks only grantResults[0], which corresponds to
     * WRITE_EXTERNAL_STORAGE.
     */
    private String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    // 请求读写存储权限
    public void verifyStoragePermissions() {
        // Request code 1 is passed, but the result handler does not check it.
        ActivityCompat.requestPermissions(
                mContext,
                PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE
        );
    }

    private void downloadLatestVersionApk(){
        downloadApkThread = new Thread(downloadApkRunnable);
        downloadApkThread.start();
    }

    /**
     * Worker body: it opens apkUrl, copies the response into saveFileName in 1024-byte chunks, and
     * reports progress, completion or failure only through mhandler messages.
     */
    private Runnable downloadApkRunnable = new Runnable() {

        public void run() {
            InputStream is = null;
            OutputStream out = null;
            try {
                URL url = new URL(apkUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int file_Length = conn.getContentLength();
                Log.e(TAG, "总字节数:" + file_Length);
                is = conn.getInputStream();
                // The paths must be resolved before the directory and file objects below are built
                // from them.
                setUpdateDir();
                File file = new File(savePath);
                if (!file.exists()) { //如果文件夹不存在,则建立
                    // mkdir creates only the last directory level.
                    file.mkdir();
                }
                File ApkFile = new File(saveFileName);// 保存的安装包文件
                if (!ApkFile.exists()) { // 如果文件不存在
                    ApkFile.createNewFile();
                }
                // A FileOutputStream opened this way writes from the start, replacing any older
                // package at the same path.
                out = new FileOutputStream(ApkFile);
                int count = 0;
                byte[] buffer = new byte[1024];
                int readnum = 0;
                do {
                    readnum = is.read(buffer);
                    count += readnum;
                    // Example: with a content length of 4096, the first 1024-byte read gives count
                    // 1024 and progress (1024/4096)*100 = 25.
                    progress = (int) (((float) count / file_Length) * 100);
                    Log.e(TAG, "下载进度" + progress);
                    // 更新进度
                    mhandler.sendEmptyMessage(DOWNLOAD_ING);
                    // read returns -1 at end of stream, so completion is detected only after one
                    // more DOWNLOAD_ING has already been posted.
                    if (readnum <= 0) { //下载完成
                        mhandler.sendEmptyMessage(DOWNLOAD_OVER);
                        break;
                    }
                    out.write(buffer, 0, readnum);
                }
                while (!interceptFlag); // 点击取消就停止下载.
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Both failures post DOWNLOAD_FAIL, which closes the dialog and reports
                // onNetworkError.
                mhandler.sendEmptyMessage(DOWNLOAD_FAIL);
            } catch (IOException e) {
                e.printStackTrace();
                mhandler.sendEmptyMessage(DOWNLOAD_FAIL);
            } finally {
                // The streams are closed on every exit path: completion, cancel or exception.
                try {
                    if (is != null) is.close();
                    if (out != null) out.close(); // 关闭流
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    };

    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that constructs
     * the UpdateManager; all dialog and progress bar changes happen here rather than on the
     * worker.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_ING:
                    mProgressBar.setProgress(progress);
                    break;
                case DOWNLOAD_OVER:
                    // The dialog closes before installation, so its progress bar is not touched
                    // afterwards.
                    downloadDialog.dismiss();
                    //启动安装程序
                    installApk();
                    break;
                case DOWNLOAD_FAIL:
                    downloadDialog.dismiss();
                    if (onUpdateResult != null) {
                        onUpdateResult.onNetworkError();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs the external command chmod 644 on the given file, with stderr merged into stdout, and
     * returns the collected output as text; an IOException leaves the result empty.
     */
    private String setUpdateDirPermission(File file) {
        String result = "";
        try {
            String command[] = {"chmod", "644", file.toString()};
            ProcessBuilder builder = new ProcessBuilder(command);
            if (file != null) {
                builder.directory(new File("/"));
            }
            // 将标准错误重定向到与标准输出相同的位置
            builder.redirectErrorStream(true);
            Process process = builder.start();
            InputStream is = process.getInputStream();
            byte[] buffer = new byte[1024];
            // The process output is read until end of stream so the command can finish writing.
            while (is.read(buffer) != -1) {
                result = result + new String(buffer);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void setUpdateDir() {
        savePath = Environment.getExternalStorageDirectory().toString() + "/UpdateVersion/";
        saveFileName = savePath + "hishopmobile.apk";
    }

    /**
     * Returns true only if the archive parses, declares this app's package name, and has a
     * non-empty signature set equal to the installed app's.
     */
    private boolean isSignedLikeInstalledApp(File apkFile) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Comparing as sets ignores the order and duplicates of the signature arrays.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 安装apk文件
    public void installApk() {
        // Does nothing, and reports nothing, when the downloaded file is missing.
        File apkfile = new File(saveFileName);
        if (apkfile.exists()) {
            // A package that fails the signature check is deleted and reported as onTeminate
            // instead of being installed.
            if (!isSignedLikeInstalledApp(apkfile)) {
                apkfile.delete();
                if (onUpdateResult != null) {
                    onUpdateResult.onTeminate();
                }
                return;
            }
            // Sets mode 644 on the file so the installer can read it.
            setUpdateDirPermission(apkfile);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                    "application/vnd.android.package-archive");
            mContext.startActivity(i);
            // Success here means only that the installer was launched, not that installation
            // finished.
            if (onUpdateResult != null) {
                onUpdateResult.onDownSuccess();
            }
        }
    }

    /**
     * Passes apkUrl to whatever activity handles VIEW for that URI, usually a browser.
     */
    public void downloadApkFromBrowser() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(apkUrl);
        intent.setData(content_url);
        mContext.startActivity(intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any grant of the first permission starts the download. Denial, or an empty result array,
        // shows the toast and reports onTeminate.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 授权回调
            downloadLatestVersionApk();
        } else {
            //用户拒绝了该权限
            Toast.makeText(mContext, "您禁止了读写存储设备权限,无法下载,请在设置中开启相关权限.", Toast.LENGTH_LONG).show();
            if (onUpdateResult != null) {
                onUpdateResult.onTeminate();
            }
        }
    }
}
