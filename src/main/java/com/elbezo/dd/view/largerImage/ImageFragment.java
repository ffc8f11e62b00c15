/*
 * Shows one picture of the large-image pager. It loads the picture from its address through
 * Volley, using the shared request queue and image cache, and scales it to fit the page.
 */
package com.elbezo.dd.view.largerImage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.view.components.ImageCacheProvider;

/**
 * 大图浏览的一页：按地址加载并显示一张图片。
 */
public class ImageFragment extends Fragment {

	/**
	 * The address travels in the arguments bundle, which the system restores when it recreates the
	 * fragment, so onCreateView can read it back.
	 */
	public static ImageFragment newInstance(String url) {
		ImageFragment fragment = new ImageFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NetworkImageView imageView = new NetworkImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader imageLoader = new ImageLoader(
				RequestManager.getInstance(getActivity()).getRequestQueue(),
				ImageCacheProvider.getImageCache());
		imageView.setImageUrl(getArguments().getString("url"), imageLoader);
		return imageView;
	}
}
