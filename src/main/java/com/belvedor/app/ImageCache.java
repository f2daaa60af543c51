package com.belvedor.app;

import android.graphics.Bitmap;

import com.belvedor.C101Android.EasyEatApplication;
import com.belvedor.C101Android.R;

/**
 * 图片缓存通用接口
 *
 */
public interface ImageCache {

	/**
	 * 默认图片（用做图片不存在时）
	 */
	Bitmap mDefaultBitmap = ImageManager.drawableToBitmap(EasyEatApplication.mContext.getResources().getDrawable(R.drawable.user_default_photo));

	/**
	 * 通过Url获得图片Bitmap对象
	 * @param url
	 * @return
	 */
	public Bitmap get(String url);

	/**
	 * 保存图片
	 * @param url
	 * @param bitmap
	 */
    public void put(String url, Bitmap bitmap);
}
