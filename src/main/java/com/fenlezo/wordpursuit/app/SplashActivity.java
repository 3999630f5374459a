/*
 * Shows the splash screen while a background thread makes sure the word dictionary is populated,
 * then opens HomeActivity and finishes. On first run the application populates the dictionary, and
 * onDictionaryUpdate moves the progress bar. Otherwise the progress bar and first-run text are
 * hidden and the splash stays up for three seconds.
 */
package com.fenlezo.wordpursuit.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

public class SplashActivity extends Activity {

    private static String TAG = "wp.Splash";
    
    private static int LONG_WORD_COUNT = 140000;
    
    WordPursuitApplication application;
    Handler handler;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		
		application = (WordPursuitApplication)getApplication();
		handler = new Handler();
        // Runs off the UI thread, so every view change goes through handler.
        Thread t = new Thread(){
			@Override
			public void run() {
				
				boolean dictionaryPopulated = application.settings.getBoolean(Parameter.DICTIONARY_POPULATED, false);
				
				if (!dictionaryPopulated){
					// Runs on this background thread; the activity itself is passed in so progress
					// can be reported back.
					application.populateDictionary(SplashActivity.this);		        	
				} else {
					
					handler.post(new Runnable(){
						@Override
						public void run() {
							View progressBar = findViewById(R.id.progressBarSplash);
							progressBar.setVisibility(View.GONE);

							View view = findViewById(R.id.txtFirstTimeInit);
							view.setVisibility(View.GONE);
						}
					});
					
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
	            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
	            SplashActivity.this.startActivity(intent);
	            // Finishing keeps the splash out of the back stack.
	            SplashActivity.this.finish();
			}
        };
        t.start();
        
	}

	/**
	 * May be called from the background thread, so the record count is posted to the UI thread,
	 * where it becomes the bar's progress value.
	 */
	public void onDictionaryUpdate(final int recordCount) {
		Runnable r = new Runnable(){
			@Override
			public void run() {
		        ProgressBar bar = (ProgressBar)findViewById(R.id.progressBarSplash);
		        bar.setProgress(recordCount);
			}
		};
        handler.post(r);
	}
	
}
