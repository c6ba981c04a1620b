package com.valvifen.android.resource.application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valvifen.android.common.application.MainerApplication;

public class MyKidApplication extends MainerApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		// the screens display their images through ImageLoader.getInstance()
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
