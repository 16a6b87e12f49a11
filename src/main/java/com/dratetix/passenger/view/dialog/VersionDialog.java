/*
 * Shows a version prompt filled from a VersionEntity and starts a download through
 * AllenVersionChecker when the update row is tapped. init binds the layout and views.
 * setVersionEntity must come after init because it writes into those views and attaches both click
 * handlers. A needPromotion value of 1 marks a required update: the skip row is hidden and the
 * dialog stays open after the download starts. Any other value allows skipping, which records the
 * skip time in AppCache before closing.
 */
package com.dratetix.passenger.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.dratetix.passenger.R;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.model.VersionEntity;

public class VersionDialog extends BaseDialog {

    private LinearLayout ll_no_update, ll_update;
    private TextView tv_update_content, tv_update_version;

    public VersionDialog(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        setContentView(R.layout.dialog_version);
        // Back presses and outside taps cannot close it, so the two rows are the only exits, and
        // for a required update only the update row is visible.
        setCancelable(false);

        ll_no_update = (LinearLayout) findViewById(R.id.ll_no_update);
        ll_update = (LinearLayout) findViewById(R.id.ll_update);
        tv_update_content = (TextView) findViewById(R.id.tv_update_content);
        tv_update_version = (TextView) findViewById(R.id.tv_update_version);
    }

    public void setVersionEntity(VersionEntity versionEntity) {
        if (versionEntity.getNeedPromotion() == 1) {
            ll_no_update.setVisibility(View.GONE);
        } else {
            ll_no_update.setVisibility(View.VISIBLE);
        }
        // Example: a version name of "2.3.1" is shown as "V2.3.1".
        tv_update_version.setText("V" + versionEntity.getVersionName());
        tv_update_content.setText(versionEntity.getNote());

        // Listeners are set anew on every call, so calling setVersionEntity again replaces the
        // handlers with ones bound to the latest entity.
        ll_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UIData uiData = UIData.create()
                        .setTitle("新版本" + versionEntity.getVersionName())
                        .setContent(versionEntity.getNote())
                        .setDownloadUrl(versionEntity.getUrl());

                // Required path: there is no dismiss, so the dialog stays on screen while
                // downloading, and the force-update callback is left empty.
                if (versionEntity.getNeedPromotion() == 1) {
                    AllenVersionChecker
                            .getInstance()
                            .downloadOnly(uiData)
                            .setDirectDownload(true)
                            .setForceUpdateListener(new ForceUpdateListener() {
                                @Override
                                public void onShouldForceUpdate() {
                                }
                            })
                            .executeMission(mContext);
                } else {
                    AllenVersionChecker
                            .getInstance()
                            .downloadOnly(uiData)
                            .setDirectDownload(true)
                            .setShowNotification(true)
                            .setShowDownloadingDialog(false)
                            .executeMission(mContext);
                    // Optional path shows progress in a notification instead of a dialog and
                    // closes the prompt right away.
                    dismiss();
                }
            }
        });

        ll_no_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in whole seconds, not milliseconds.
                AppCache.saveUpdateTime(mContext, System.currentTimeMillis() / 1000);
                dismiss();
            }
        });
    }

}
