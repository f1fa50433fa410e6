/*
 * Shows one image page of the query screen's ViewPager, with the drawable passed in as an int
 * resource id.
 */
package com.evnobex.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnobex.R;

/**
 * 查询界面ViewPage上面的图片
 */
public class FirstFragment extends BaseFragment{
	private View view;
	private static final String ARGT = "argt";
	private ImageView image;

	/**
	 * The id goes into the arguments bundle so it survives the system recreating the fragment.
	 */
	public static BaseFragment newInstance(int t) {
		FirstFragment fat = new FirstFragment();
		Bundle b = new Bundle();
		b.putInt(ARGT, t);
		fat.setArguments(b);
		return fat;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.viewpage_item_z, null);
		
		image = (ImageView) view.findViewById(R.id.first_page_item);
		
		// getArguments() is null if the fragment was built without newInstance.
		image.setImageResource(getArguments().getInt(ARGT));
		
		return view;
	}
	
}
