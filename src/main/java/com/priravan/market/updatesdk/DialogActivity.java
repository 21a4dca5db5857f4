/*
 * Shows an update prompt for the AppInfo passed in the intent extra "EXTRA_DATA", then either
 * opens the host app's detail page in the market app or downloads and installs the market APK
 * itself. onCreate builds the info view with version, size, notes and two buttons, and the confirm
 * button's onClick picks the path. On the download path the activity swaps its content for a
 * progress bar and acts as the ProgressListener for UpdateManager.downloadFile, receiving start,
 * onLoading, onSuccess and error. downloadState records which view is live, so onDestroy cancels
 * only a running download.
 */
package com.priravan.market.updatesdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import unnamed.CancelClickListener;
import unnamed.FileUtil;
import unnamed.SdkLog;

public class DialogActivity extends Activity implements View.OnClickListener,ProgressListener {
    /**
     * Does nothing, so a cancelled download leaves the current view unchanged.
     */
    @Override
    public void onCancel() {
    }

    private ProgressBar progressBar;
    public AppInfo appInfo;
    /**
     * Set to 1 once the info view is built and to 2 after the user starts a download; it stays 0
     * if no AppInfo arrived. Only 2 makes onDestroy cancel the download.
     */
    private int downloadState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("版本更新");
          // May be null when the extra is missing, in which case buildContentView returns an empty
          // View.
          appInfo = (AppInfo)getIntent().getSerializableExtra("EXTRA_DATA");
            View view = buildContentView(appInfo);
            setContentView(view);
            // Fixes the window width at 280dp, for example 560 px at density 2.0, while the height
            // wraps the content.
            getWindow().setLayout(dpToPx(280), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private View buildContentView(AppInfo appInfo){
        if (appInfo == null)
            return new View(this);
        downloadState = 1;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout infoLayout = new LinearLayout(this);
        infoLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView versionName = new TextView(this);
        versionName.setText("版本:" + appInfo.getVersionName());
        // TextView also applies filters in setText, so the shown text, prefix included, is cut to
        // six characters.
        versionName.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        // Equal weights split the row's spare width evenly between version and size.
        params.weight = 1;
        infoLayout.addView(versionName, params);

        TextView size = new TextView(this);
        size.setText("大小:" + FileUtil.formatSize(appInfo.getSize(), true));
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        infoLayout.addView(size, params);
        root.addView(infoLayout);

        TextView updateContent = new TextView(this);
        updateContent.setText("更新内容:" + "\n"+ appInfo.getUpdateContent());
        root.addView(updateContent);

        LinearLayout bottomLayout = new LinearLayout(this);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);

        Button cancelBtn = new Button(this);
        cancelBtn.setText("取消");
        cancelBtn.setOnClickListener(new CancelClickListener(this));
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        bottomLayout.addView(cancelBtn, params);

        Button okBtn = new Button(this);
        okBtn.setOnClickListener(this);
        okBtn.setText("确定");
        // Reuses the cancel button's weighted params, so both buttons share the row evenly.
        bottomLayout.addView(okBtn, params);
        root.addView(bottomLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
        return root;
    }

    public int dpToPx(float dp) {
        float scale = this.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 + 0.5 = 8.
        return (int) (dp * scale + 0.5f);
    }

    private View buildProgressView(){
        LinearLayout root = new LinearLayout(this);
        // progressBar is assigned only here, so start, onLoading and onSuccess rely on onClick
        // having built this view first.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        root.addView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onClick(View v) {
        // When the market app is present, the update goes through its detail page; otherwise this
        // activity downloads the APK and tracks progress itself.
        boolean marketInstalled = UpdateManager.isMarketInstalled();
        SdkLog.logDebug("marketInstalled:" + marketInstalled);
        if (marketInstalled){
            UpdateManager.showAppUpdateDetail();
        }  else{
            // Set before the download starts, so leaving the activity from here on cancels the
            // transfer.
            downloadState = 2;
            setContentView(buildProgressView());
            UpdateManager.downloadFile(this);
        }
    }

    @Override
    public void start() {
        progressBar.setProgress(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadState == 2)
            UpdateManager.cancelDownload();
    }

    @Override
    public void onLoading(long loaded, long size) {
        SdkLog.logDebug("progress:" + (int) (loaded * 100 / size));
        // Computes a percentage from byte counts: 512 loaded of 2048 gives 51200 / 2048 = 25.
        progressBar.setProgress((int) (loaded * 100 / size));
    }

    @Override
    public void onSuccess() {
        progressBar.setProgress(100);
        // installApk checks the version and signature of the file at the storage path before
        // launching the installer; the activity closes either way.
        UpdateManager.installApk(new File(UpdateManager.getApkStoragePath()));
        finish();
    }

    @Override
    public void error() {
        SdkLog.logDebug("error");
        // Only reports the failure; the progress view stays and downloadState remains 2.
        Toast.makeText(this,"网络出错,请重试",Toast.LENGTH_SHORT).show();
    }
}
