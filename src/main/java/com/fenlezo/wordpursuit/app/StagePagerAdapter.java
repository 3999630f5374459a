/*
 * Supplies the stage-selection pages, each showing three frames (top, middle, bottom) for
 * consecutive stage indexes. Created pages are kept in pages by position so refreshAllItems can
 * redraw them after stage states change; destroyItem clears the slot again.
 */
package com.fenlezo.wordpursuit.app;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.wordpursuit.model.Stage;

public class StagePagerAdapter extends PagerAdapter{

	WordPursuitApplication application = WordPursuitApplication.getInstance();
	Activity activity;
	View[] pages;
	
	public StagePagerAdapter(Activity activity){
		this.activity = activity;
		// For example, 7 stages give ceil(7/3) = 3 pages, and the last page has one stage and two
		// hidden frames.
		int pageCount = (int)Math.ceil(1.0*application.getStages().size()/3);
		pages = new View[pageCount];
	}
	
	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return arg0 == arg1;
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Cleared so refreshAllItems skips pages that are not currently attached.
		pages[position] = null;
		container.removeView((View)object);
		System.gc();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = activity.getLayoutInflater().inflate(R.layout.page_stage, null);
		// Stored before refreshItem, which reads the page back from this array.
		pages[position] = page;
		refreshItem(position);
		container.addView(page);
		return page;		
	}

	public void refreshAllItems(){
		for (int i=0; i<pages.length; i++){
			if (pages[i] != null) refreshItem(i);
		}
	}
	
	public void refreshItem(int position){
		View page = pages[position];
	
		// Page p holds stages 3p, 3p+1 and 3p+2.
		int offset = position*3;
		
		int idx = offset+0;
		TextView title = (TextView)page.findViewById(R.id.txtStageTop);
		ImageView img = (ImageView)page.findViewById(R.id.imgStageTop);
		View frame = page.findViewById(R.id.frmStageTop);
		refreshStageFrame(frame, title, img, idx);

		idx = offset+1;
		title = (TextView)page.findViewById(R.id.txtStageMiddle);
		img = (ImageView)page.findViewById(R.id.imgStageMiddle);
		frame = page.findViewById(R.id.frmStageMiddle);
		refreshStageFrame(frame, title, img, idx);

		idx = offset+2;
		title = (TextView)page.findViewById(R.id.txtStageBottom);
		img = (ImageView)page.findViewById(R.id.imgStageBottom);
		frame = page.findViewById(R.id.frmStageBottom);
		refreshStageFrame(frame, title, img, idx);
	}
	
	private void refreshStageFrame(View frame, TextView title, ImageView img, int idx){
		// Indexes past the last stage hide the frame and image and make the frame not clickable;
		// with 7 stages, position 2 keeps only its top frame.
		if (idx >= application.getStages().size()){
			frame.setVisibility(View.INVISIBLE);
			img.setVisibility(View.INVISIBLE);
			frame.setClickable(false);
		} else {
			Stage stage = application.getStages().get(idx);
			title.setText(stage.getName());
			
			// Clickable stages get the open frame and mascot; the others get the locked art and
			// ignore clicks.
			if (stage.isClickable()){
				frame.setClickable(true);
				frame.setBackgroundResource(R.drawable.stage_frame);
				img.setImageDrawable(activity.getResources().getDrawable(R.drawable.mascot_stage_open));
			} else {
				frame.setClickable(false);
				frame.setBackgroundResource(R.drawable.stage_frame_locked);
				img.setImageDrawable(activity.getResources().getDrawable(R.drawable.mascot_stage_locked));
			}
		}
	}
}
