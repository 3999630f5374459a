/*
 * Lets the player pick a stage from a pager showing three stages per page, with silver, lives and
 * gold in the header. While started, it is registered as a life listener so that new lives refresh
 * the header, and on restart the created pages are redrawn so lock states stay current. The three
 * buttons map to stage index page*3 plus 0, 1 or 2, opening UnlockStageActivity for a locked stage
 * and LevelActivity otherwise. The devApi object is created in onCreate and told of each resume
 * and pause.
 */
package com.fenlezo.wordpursuit.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenlezo.wordpursuit.model.Stage;

import id.ligadigital.DevApi;

public class StageActivity extends Activity implements WordPursuitApplication.LifeListener{

	private static String TAG = "wp.Stage";
		
	WordPursuitApplication application;
	
	/**
	 * Built during field initialization, before onCreate; its page count comes from the stage list
	 * at that moment.
	 */
	StagePagerAdapter adapter = new StagePagerAdapter(this);
	ViewPager pager;
	Handler handler = new Handler();
		
	String appId="YOUR_APP_ID";
    DevApi devApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);
		
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_stage);

        application = (WordPursuitApplication)getApplication();
		pager = (ViewPager)findViewById(R.id.viewpager);
		pager.setAdapter(adapter);
		
		devApi = new DevApi(getApplicationContext(), appId);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		refreshHeader();
        // Registered here and removed in onStop, so life callbacks arrive only while the activity
        // is visible.
        application.addLifeListener(this);
	}
	
    private void refreshHeader(){
    	((TextView)findViewById(R.id.txtCoin)).setText(application.getSilverCoinBalance()+"");
        ((TextView)findViewById(R.id.txtLife)).setText(application.getLifeCount()+"");
        ((TextView)findViewById(R.id.txtPaperBill)).setText(application.getGoldCoinBalance()+"");
    }
	
	@Override
	public void onRestart() {
		super.onRestart();
		// Redraws pages that are still created, since an unlocked stage may have changed while
		// another activity was on top.
		adapter.refreshAllItems();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		application.removeLifeListener(this);
	}
	
    public void showStageTop(View view){
    	// For example, the top button on page 2 opens stage 2*3+0 = 6.
    	int stageId = pager.getCurrentItem()*3+0;
    	showStage(stageId);
    }
    
    public void showStageMiddle(View view){
    	int stageId = pager.getCurrentItem()*3+1;
    	showStage(stageId);
    }
    
    public void showStageBottom(View view){
    	// The bottom button on page 2 opens stage 2*3+2 = 8.
    	int stageId = pager.getCurrentItem()*3+2;
    	showStage(stageId);
    }
    
    private void showStage(int stageId){
    	Log.d(TAG, "showStage: "+stageId);    	
    	Stage stage = application.getStages().get(stageId);
    	// Both targets receive the stage index under the STAGE_ID extra.
    	if (stage.isLocked()){
	        Intent intent = new Intent(this, UnlockStageActivity.class);
	        intent.putExtra("STAGE_ID", stageId);
	        startActivity(intent);   		
    	} else {
	        Intent intent = new Intent(this, LevelActivity.class);
	        intent.putExtra("STAGE_ID", stageId);
	        startActivity(intent);    		
    	}
    }
    
    public void back(View view){
    	finish();
    }

    @Override
    public void onNewLife(int newLives){
    	// onNewLife can be called from outside the UI thread, so the header refresh is posted
    	// through handler.
    	Runnable r = new Runnable(){
    		@Override
    		public void run() {
    			refreshHeader();
    		}
    	};
    	handler.post(r);
    }
    
    public void showLifeDialog(View view){
		new LifeDialog(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        devApi.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        devApi.onPause();
    }
        
}
