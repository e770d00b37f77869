/*
 * Centered popup that shows an update's release notes, starts the download through VersionHelper,
 * and then becomes a progress display fed by broadcasts. A receiver registered in the constructor
 * reads an int percentage from the "data" extra; at 100 the progress label becomes a tap target
 * that calls UpdateService.install. setData must be called before showPopupWindow, because showing
 * reads the stored UpdateInfo and its force flag. A forced update cannot be closed by an outside
 * touch and reappears after dismissal. A normal update unregisters the receiver on dismiss.
 */
package com.beltenix.utils.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.beltenix.R;
import com.beltenix.entity.UpdateInfo;
import com.beltenix.service.UpdateService;
import com.beltenix.utils.IntentUtils;
import com.beltenix.window.BaseWindow;
import com.xujl.task.RxExecutor;
import com.xujl.task.RxHelper;

import razerdp.basepopup.BasePopupWindow;

public class UpdateInfoWindow extends BaseWindow implements View.OnClickListener {

    private TextView mInfoTv;
    private TextView mConfirmTv;
    private TextView mCancelTv;
    private TextView mProgressTv;
    private ProgressBar mProgressView;
    private View mline;
    private View mBtnLayout;
    private UpdateInfo data;
    private boolean isForce;
    private VersionHelper mVersionHelper;

    public UpdateInfoWindow(Context context, VersionHelper versionHelper) {
        super(context);
        mVersionHelper = versionHelper;
        setPopupGravity(Gravity.CENTER);
        setOutSideDismiss(false);
        try {
            // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app. A
            // registration failure is only printed, and the window then gets no progress updates.
            ContextCompat.registerReceiver(context, mBroadcastReceiver, new IntentFilter("com.altelin.service.update_progress"), ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setOnDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // For a forced update, dismissing sends the user to the system home screen and
                // schedules the window to show again after 500 ms. The receiver stays registered
                // until onDestroy.
                if (isForce) {
                    RxExecutor.getInstance().executeTask(new RxHelper.DelayTask(500) {
                        @Override
                        public void timeOver() {
                            showPopupWindow();
                        }
                    });
                    IntentUtils.goSystemHome(context);
                } else {
                    // Unregistering a receiver that is not registered throws
                    // IllegalArgumentException, which is swallowed here.
                    try {
                        context.unregisterReceiver(mBroadcastReceiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        setContentView(createContentView());
    }

    public View createContentView() {
        View contentView = createPopupById(R.layout.window_update_info);
        mProgressView = contentView.findViewById(R.id.v_progress);
        mline = contentView.findViewById(R.id.view2);
        mProgressTv = contentView.findViewById(R.id.tv_title);
        mBtnLayout = contentView.findViewById(R.id.ll_btn);
        mInfoTv = contentView.findViewById(R.id.tv_info);
        mConfirmTv = contentView.findViewById(R.id.tv_confirm);
        mConfirmTv.setOnClickListener(this);
        mCancelTv = contentView.findViewById(R.id.tv_cancel);
        mCancelTv.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // A normal window closes on either button, while a forced window stays open. For a forced
        // window, showPopupWindow replaces the confirm listener, so confirm taps there reach that
        // lambda instead of this switch.
        if (!isForce) {
            dismiss();
        }
        switch (v.getId()) {
            case R.id.tv_confirm:
                mVersionHelper.startDownloadService();
                break;
            case R.id.tv_cancel:
                // Cancel on a forced update reports refusal to the callback stored by
                // VersionHelper.checkVersion; on a normal update cancel only dismisses.
                if (isForce) {
                    mVersionHelper.getVersionCheckCallback().onVersionRefuse();
                }
                break;
        }
    }

    public void setData(UpdateInfo data) {
        this.data = data;
        isForce = data.isForce();
    }

    @Override
    public void showPopupWindow() {
        super.showPopupWindow();
        mInfoTv.setText(data.getDeployNote());
        // A forced update relabels cancel as exiting the app. Its confirm switches to the progress
        // layout at once instead of waiting for the first broadcast.
        if (isForce) {
            mCancelTv.setText("退出应用");
            mConfirmTv.setOnClickListener((v) -> {
                mInfoTv.setText("请稍后，更新进行中...");
                mBtnLayout.setVisibility(View.INVISIBLE);
                mline.setVisibility(View.INVISIBLE);
                mProgressTv.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.VISIBLE);
                mVersionHelper.startDownloadService();
            });
        }
    }

    /**
     * Called when the host activity is destroyed. A forced window keeps its receiver past dismiss,
     * so it is unregistered here.
     */
    @Override
    public void onDestroy() {
        if (isForce) {
            try {
                getContext().unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered before setContentView binds the views, so early
            // broadcasts are ignored.
            if (mProgressTv == null) {
                return;
            }
            mBtnLayout.setVisibility(View.INVISIBLE);
            mline.setVisibility(View.INVISIBLE);
            mProgressTv.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.VISIBLE);
            // A missing extra reads as 0. The value drives both the bar and the label; for
            // example, 42 sets the bar to 42 and ends the label with 42%.
            int progress = intent.getIntExtra("data", 0);
            mProgressView.setProgress(progress);
            mProgressTv.setText("已下载 " + progress + "%");
            // Only exactly 100 turns the label into an install button. Its click uses the context
            // passed to onReceive.
            if (progress == 100) {
                mProgressTv.setText("安装应用");
                mProgressTv.setOnClickListener((v)->{
                    UpdateService.install(context);
                });
            }
        }
    };

}
