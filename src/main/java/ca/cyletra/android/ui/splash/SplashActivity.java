/*
 * Shows a splash fragment while a remote-config fetch runs on its own thread, then opens
 * MainActivity with the action and extras of the intent that launched this activity. The fragment
 * reports back through the OnSplashListener callbacks: finishing leads to removeSplash, and a
 * click dismisses the fragment first. A non-null mSplashFragment means the hand-off to
 * MainActivity has not happened yet, so onPause uses it to decide whether to dismiss the fragment
 * and finish.
 */
package ca.cyletra.android.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import ca.cyletra.android.R;
import ca.cyletra.android.tasks.FetchRemoteConfigTask;
import ca.cyletra.android.ui.BaseActivity;
import ca.cyletra.android.ui.MainActivity;
import ca.cyletra.android.utils.LogUtils;

public class SplashActivity extends BaseActivity implements SplashFragment.OnSplashListener{

    private static final String TAG = "SplashActivity";
    private SplashFragment mSplashFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Log.d(TAG, "SplashActivity onCreate() Called. - Morgan" );

        // The fetch runs on a plain background thread so onCreate does not wait for it, and
        // nothing here waits for it before MainActivity starts.
        final FetchRemoteConfigTask fetchRemoteConfigTask = new FetchRemoteConfigTask(getApplicationContext());
        new Thread(fetchRemoteConfigTask).start();

        mSplashFragment = SplashFragment.newInstance(3000L, R.layout.fragment_splash);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.splash_fragment_container, mSplashFragment, SplashFragment.TAG)
                .commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.LOGI(TAG, "onPause()" );
        // When the activity is paused with the splash still up, the fragment is dismissed and the
        // activity finishes without starting MainActivity.
        if(mSplashFragment != null)
        {
            mSplashFragment.dismiss();
            finish();
        }
    }

    @Override
    public void onSplashStart(){
    }
    @Override
    public void onSplashFinish(){
        removeSplash();
    }
    @Override
    public void onSplashClicked(){
        dismissSplash();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void removeSplash(){
        // Cleared before startActivity because leaving this activity triggers onPause, which would
        // otherwise dismiss the fragment and finish a second time.
        mSplashFragment = null;
        Intent i = new Intent(SplashActivity.this, MainActivity.class);
        // putExtras(getIntent()) copies every extra of the launching intent, so whatever the app
        // was started with reaches MainActivity.
        i.setAction(getIntent().getAction()).putExtras(getIntent());
        startActivity(i);
        finish();
    }
    private void dismissSplash(){

        if(mSplashFragment != null)
        {
            mSplashFragment.dismiss();
            removeSplash();
        }
    }

}
