package com.dratetix.passenger.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dratetix.passenger.activity.main.MainActivity;
import com.dratetix.passenger.cache.AppCache;

/**
 * The launcher: asks for consent on the first start, else opens the main screen, handing on the
 * extras it was started with (NotificationReceiver sends them).
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, AppCache.getAgreement(this) ? MainActivity.class : ApplicationPermissionsActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
