/*
 * Runs a loading screen that waits up to ten seconds for a start-up interstitial before opening
 * UnityPlayerActivity. onCreate shows the loading view, registers this activity as both WAMS
 * listeners and starts a 10-second timer that fills the progress bar. If WAMS reports the start ad
 * ready and loaded, the timer is cancelled and the ad is shown half a second later; closing it
 * opens Unity. If the timer runs out with no ad on screen, or every provider fails, Unity opens at
 * once. The flags startedUnity, adDisplayed, timeUp and paused, plus the stored provider, decide
 * what each callback and onResume do.
 */
package com.Zalterex.Template.Base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.wamslib.WAMS;
import com.wamslib.interfaces.WAMSInterstitialListener;
import com.wamslib.interfaces.WAMSReadyListener;
import com.wamslib.manager.ProviderManager;

public class LoadActivity extends Activity implements WAMSReadyListener, WAMSInterstitialListener {

    /**
     * Main 10-second timer; onPause cancels it and onResume may start it again from the beginning.
     */
    CountDownTimer cdt;
    ProgressBar pb;
    RelativeLayout loadingHolder;
    boolean startedUnity = false;
    boolean adDisplayed = false;
    boolean timeUp = false;
    /**
     * Set by onPause and cleared at the end of onResume, so onResume can tell a return from a
     * first start.
     */
    boolean paused = false;
    /**
     * Provider from the last onAppStartLoaded; when it is non-null, onResume retries the ad with
     * it.
     */
    ProviderManager pm = null;

    int maxProgress=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        loadingHolder=findViewById(R.id.loadingHolder);
        pb=findViewById(R.id.progressBar2);
        maxProgress=pb.getMax();
        ToggleViews(true);
        WAMS.getInstance().init(this, this, this);
        WAMS.getInstance().setShowLog(true);
        cdt=new CountDownTimer(10000,5)
        {

            @Override
            public void onTick(long millisUntilFinished) {
                // The cast binds before the division, so each tick takes one tenth of the
                // remaining milliseconds from the max; with a max of 1000 and 4000 ms left this
                // gives 1000 - 400 = 600.
                pb.setProgress(maxProgress - (int) millisUntilFinished/10);
            }

            @Override
            public void onFinish() {
                pb.setProgress(pb.getMax());
                // Once the start ad is on screen, its close callback opens Unity instead of this
                // timer.
                if(!adDisplayed){
                    timeUp = true;
                    if(!startedUnity)
                        startUnity();
                }
            }
        }.start();

    }

    void ToggleViews(boolean t){
        if(!t)
        {
            loadingHolder.setVisibility(View.INVISIBLE);
        }
        else
        {
            // INVISIBLE hides the loading view but keeps its space in the layout.
            loadingHolder.setVisibility(View.VISIBLE);
        }
    }

    public void startUnity()
    {
        Intent i = new Intent(LoadActivity.this,UnityPlayerActivity.class);
        // The flag is set before the activity starts so that later callbacks skip a second launch;
        // finish() then takes the loader off the back stack.
        startedUnity = true;
        startActivity(i);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after a pause with no ad shown. On a first start paused is false, so the timer
        // from onCreate keeps running.
        if(!adDisplayed){
            if(paused){
                Log.v("Loading", "Restart Loading");
                if(timeUp){
                    ToggleViews(true);
                    cdt.start();
                    // With no provider, Unity opens after one second; otherwise the stored
                    // provider goes back through onAppStartLoaded, which checks timeUp again.
                    if(pm==null)
                        new CountDownTimer(1000,50)
                        {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                cdt.cancel();
                                pb.setProgress(pb.getMax());
                                ToggleViews(false);
                                startUnity();
                            }
                        }.start();
                    else
                        new CountDownTimer(1000,50)
                        {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                onAppStartLoaded(2, pm);
                            }
                        }.start();

                }
                else{
                    ToggleViews(true);
                    cdt.start();
                    // If the ad had loaded before the pause, it is offered again one second after
                    // the restart.
                    if(pm!=null)
                        new CountDownTimer(1000,50)
                        {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                onAppStartLoaded(2,pm);
                            }
                        }.start();
                }
            }
        }
        paused = false;

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("Loading", "Paused Loading... Canceling timer");
        paused = true;
        cdt.cancel();
    }

    @Override
    public void onInterstitialShow(String id) {
        // Only the placement named by the Start string counts; other placements leave the flags
        // alone.
        if(id.equalsIgnoreCase(getString(R.string.Start)))
        {
            adDisplayed = true;
        }
    }

    @Override
    public void onInterstitialClose(String id) {
        if(id.equalsIgnoreCase(getString(R.string.Start)))
        {
            startUnity();
        }
    }

    @Override
    public void onRewardForVideo(String id) {

    }

    @Override
    public void onWAMSReady(boolean success) {}

    @Override
    public void onAppStartLoaded(int type,final ProviderManager providerManager) {
        cdt.cancel();
        pm = providerManager;
        pb.setProgress(pb.getMax());
        // While paused the loading view stays visible, so onResume finds it as it was left.
        if(!paused)
            ToggleViews(false);
        new CountDownTimer(500,100)
        {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The 500 ms delay gives onPause or the timer a chance to set their flags; the ad
                // is shown only if neither has.
                if(!timeUp && !paused){
                    WAMS.getInstance().showInterstitialAtStart(LoadActivity.this, LoadActivity.this,providerManager);
                }

            }
        }.start();
    }

    @Override
    public void onAppStartAllFailed() {
        cdt.cancel();
        pb.setProgress(pb.getMax());
        startUnity();
    }

    @Override
    public void onAppStartReady(boolean success) {
        if(success)
        {
            // Loading the start ad leads WAMS to call onAppStartLoaded or onAppStartAllFailed.
            WAMS.getInstance().loadInterstitialAtStart(this,this);
        }
    }

}
