/*
 * One page of a full-size image viewer. newInstance puts the image URL into the fragment
 * arguments, onCreateView loads it with ImageLoader, and tapping the image closes the host
 * activity.
 */
package com.talrero.circle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 大图翻页中的一张图片，点击关闭
 */
public class ImageDetailFragment extends Fragment {

	public static ImageDetailFragment newInstance(String imageUrl) {
		ImageDetailFragment f = new ImageDetailFragment();
		// Arguments survive when the system recreates the fragment, which constructor parameters
		// would not.
		Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.jzj_pic_fragment, container, false);
		ImageView image = (ImageView) v.findViewById(R.id.imageView1);
		ImageLoader.getInstance().displayImage(getArguments().getString("url"), image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishes the whole activity, not just this page.
				getActivity().finish();
			}
		});
		return v;
	}
}
