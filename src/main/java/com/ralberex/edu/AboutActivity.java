/*
 * Shows the About screen: a title, a back button that closes it, the current version name, a link
 * to the privacy screen, and a row that starts an update check. A check click sets mIsChecking,
 * shows a progress dialog, builds one AnyvUpdateManager with a listener if none exists yet, and
 * starts the check. The listener passes the result to doCheckFinished, which closes the dialog and
 * shows a toast or the update notice. mIsChecking is shared by that result path and the dialog's
 * cancel listener, so whichever runs first decides whether the check is cancelled.
 */
package com.ralberex.edu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralberex.edu.view.AnyvProgressDialog;
import com.ralberex.edu.view.AnyvUpdateManager;

public class AboutActivity extends Activity{
    private static final String TAG = "AboutActivity";
    private AnyvProgressDialog mProgressDialog;
    private AnyvUpdateManager mUpdateManager;
    private AnyvUpdateManager.UIListener mListener;
    /**
     * True from a check click until the result arrives or the user cancels the dialog;
     * doCheckFinished ignores results while it is false.
     */
    protected boolean mIsChecking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mUpdateManager is only created by the first check click, so with no check there is no
        // listener to remove.
        if (mUpdateManager != null) {
            mUpdateManager.unRegUIListener(mListener);
        }
    }

    protected void doCheckFinished(int result) {
        if (mIsChecking) {
            // The check has ended: the flag is cleared first, so the cancel listener only
            // releases the dialog and does not cancel the finished check.
            mIsChecking = false;
            mProgressDialog.cancel();
            // Any other result code only closes the dialog, with no toast.
            switch (result) {
                case AnyvUpdateManager.CHECK_RESULT_FAILED:
                    // 更新检查失败
                    toastToUser(R.string.check_update_failed);
                    break;
                case AnyvUpdateManager.CHECK_RESULT_NO_NEW:
                    // 已经是最新版本
                    toastToUser(R.string.is_last_version);
                    break;
                case AnyvUpdateManager.CHECK_RESULT_NEW:
                    mUpdateManager.showNoticeDialog();
                    break;
            }
        }
    }

    private void toastToUser(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    private void showProgressDialog() {
        // 显示进度对话框
        mProgressDialog = new AnyvProgressDialog(this, R.style.dialog_exit_tyle);
        mProgressDialog.setText(R.string.check_update);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // When the user cancels while checking, the flag is still set, so the running
                // check is stopped; when doCheckFinished cancelled the dialog, the flag is already
                // false.
                if (mIsChecking) {
                    mIsChecking = false;
                    mUpdateManager.cancelCheck();
                }
                mProgressDialog.stopLoading();
                mProgressDialog = null;
            }
        });
        mProgressDialog.show();
    }

    private void initUpdateManager() {
        // Built only once; later checks reuse the same manager and registered listener.
        if (mUpdateManager == null) {
            mUpdateManager = new AnyvUpdateManager(this);
            // 注册用户界面监听器
            mListener = new AnyvUpdateManager.UIListener() {
                public void checkFinished(int result) {
                    doCheckFinished(result);
                }
            };
            mUpdateManager.regUIListener(mListener);
        }
    }

    private void doClickCheckUpdate() {
        // The flag is set and the dialog shown before checkUpdate, so a result that arrives at
        // once already finds mIsChecking true and a dialog to cancel.
        mIsChecking = true;
        showProgressDialog();
        // 检查更新
        initUpdateManager();
        mUpdateManager.checkUpdate();
    }

    private void initView() {
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(R.string.about);
        ImageView back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RelativeLayout checkUpdate = (RelativeLayout)findViewById(R.id.update);
        TextView currentVer = (TextView)findViewById(R.id.current_version);
        RelativeLayout privateInfo = (RelativeLayout)findViewById(R.id.private_info);
        checkUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClickCheckUpdate();
            }
        });
        String format = getString(R.string.current_version);
        String ver = AnyvUpdateManager.getVerName(this);
        // The version name from getVerName is placed into the current_version format string.
        currentVer.setText(String.format(format, ver));
        privateInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AboutActivity.this, PrivacyActivity.class));
            }
        });
    }
}
