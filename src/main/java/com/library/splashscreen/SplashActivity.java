/*
 * Shows a splash screen with the icon of the app named in the "packagename" extra and a dotted
 * progress bar. It closes after a countdown, posting OnSplashFinish on EventBus. The countdown
 * length comes from the "CountDownTimer" extra, 15000 ms by default. While the receiver is
 * registered, a broadcast restarts the countdown with its own "CountDownTimer" extra, or ends the
 * splash at once when that value is zero or less.
 */
package com.library.splashscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;

import com.library.adsmanager.R;

import org.greenrobot.eventbus.EventBus;

public class SplashActivity extends Activity {

    BroadcastReceiver receiveMessages = null;
    CountDownTimer countDownTimer;
    /**
     * Set on the first onFinish; it blocks a second OnSplashFinish post and makes later broadcasts
     * do nothing.
     */
    boolean isFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        receiveMessages = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isFinished) {
                    // The old timer is cancelled before a new one is made, so two timers never
                    // both reach onFinish.
                    countDownTimer.cancel();
                    long duration = intent.getLongExtra("CountDownTimer", 15000);
                    if (duration <= 0) {
                        // Called directly rather than through a timer, so a duration of 0 finishes
                        // without waiting.
                        countDownTimer.onFinish();
                    } else
                        startTimer(duration);
                }
            }
        };

        try {
            // getActionBar can return null when there is no action bar; the exception is swallowed
            // so the splash still shows.
            getActionBar().hide();
        } catch (Exception e) {
        }
        this.setContentView(R.layout.splash_screen);

        ImageView img = (ImageView) findViewById(R.id.imageView);
        try {
            Drawable appIcon = getPackageManager().getApplicationIcon(getIntent().getStringExtra("packagename"));
            img.setImageDrawable(appIcon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        DottedProgressBar progressbar = (DottedProgressBar) findViewById(R.id.progressBar);
        progressbar.startProgress();
        long timeDown = getIntent().getLongExtra("CountDownTimer", 15000);
        this.startTimer(timeDown);
    }

    private void startTimer(long ms) {
        // The interval equals the total, so onTick does no real work and only onFinish matters.
        countDownTimer = new CountDownTimer(ms, ms) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (!isFinished) {
                    isFinished = true;
                    try {
                        // unregisterReceiver throws if the receiver is not registered; ignoring
                        // that keeps the finish path going.
                        unregisterReceiver(receiveMessages);
                    } catch (Exception e) {
                    }
                    EventBus.getDefault().post(new OnSplashFinish());
                    finish();
                }
            }
        };
        countDownTimer.start();

    }

    /**
     * Back presses are swallowed, so the splash cannot be left early.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver listens only from the first onResume, so a close broadcast sent earlier is
        // missed.
        registerReceiver(receiveMessages, new IntentFilter("com.mirabex.adsmanager.close"));
    }

    @Override
    protected void onDestroy() {
        // A splash destroyed before it closed, e.g. recreated on rotation, leaves no receiver or
        // timer behind to post OnSplashFinish again.
        countDownTimer.cancel();
        try {
            unregisterReceiver(receiveMessages);
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
