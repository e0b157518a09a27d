/*
 * Supplies images for Html text: each getDrawable call returns an empty placeholder at once and
 * starts an asynchronous load through the shared ImageLoader. When the bitmap arrives, the
 * placeholder is filled and sized, and the TextView's text is set again so the layout makes room
 * for it.
 */
package org.ixrelia.jkxy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.URL;

import org.ixrelia.jkxy.common.InterfaceConfig;

/**
 * Html中的图片加载：先占位，图片下载完成后重绘文字
 */
public class URLImageGetter implements Html.ImageGetter {

	private final TextView textView;
	private final Context context;

	public URLImageGetter(TextView textView, Context context) {
		this.textView = textView;
		this.context = context;
	}

	@Override
	public Drawable getDrawable(String source) {
		final URLDrawable drawable = new URLDrawable();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Initializes the loader with default settings only if nothing else has, since loading
		// needs an initialized loader.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		String url;
		try {
			// 相对地址按服务器地址补全
			url = new URL(new URL(InterfaceConfig.HOME_BASE_URL), source).toString();
		} catch (Exception e) {
			LogUtil.e("URLImageGetter", "图片地址无效：" + source);
			// An unparsable address leaves a placeholder with zero size and no image, so the text
			// shows nothing there.
			return drawable;
		}
		imageLoader.loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				// A null bitmap leaves the placeholder empty.
				if (bitmap == null) {
					return;
				}
				drawable.inner = new BitmapDrawable(context.getResources(), bitmap);
				drawable.inner.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				// The outer drawable's bounds are what the text layout uses for spacing, so both
				// drawables get the bitmap's pixel size.
				drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				// 重新设置文字，让TextView按新尺寸重新排版
				textView.setText(textView.getText());
			}
		});
		return drawable;
	}

	/** 占位图，加载完成后绘制真正的图片 */
	static class URLDrawable extends BitmapDrawable {
		/**
		 * Null until the load completes; draw does nothing while it is null.
		 */
		Drawable inner;

		@Override
		public void draw(Canvas canvas) {
			if (inner != null) {
				inner.draw(canvas);
			}
		}
	}
}
