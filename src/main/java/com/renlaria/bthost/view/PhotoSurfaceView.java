/*
 * Paints one bitmap, starting with a default drawable, onto this surface. setPhotoBitmap stores it
 * and draws at once, and surfaceCreated draws it again. While no surface exists the holder is null
 * and drawing is skipped, so the latest bitmap shows once the surface returns.
 */
package com.renlaria.bthost.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renlaria.bthost.R;

/**
 * 显示拍照小图片的界面
 */
public class PhotoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private Bitmap mPhotoBitmap = null;
	private SurfaceHolder mSurfaceHolder = null;

	public PhotoSurfaceView(Context context) {
		super(context);
		mPhotoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.take_photo_default);
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2, int arg3) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The holder is cleared when the surface is destroyed, so take it again here
		mSurfaceHolder = holder;
		setPhotoBitmap(mPhotoBitmap);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// With the holder null, refreshPhotoview skips drawing rather than locking a surface that
		// is gone.
		mSurfaceHolder = null;
	}

	/**
	 * 显示图片界面
	 * 
	 * @param photoBitmap
	 */
	public void setPhotoBitmap(Bitmap photoBitmap) {
		mPhotoBitmap = photoBitmap;
		refreshPhotoview();
	}

	private void refreshPhotoview() {
		if (mPhotoBitmap != null && mSurfaceHolder != null) {
			Canvas canvas = mSurfaceHolder.lockCanvas();
			// lockCanvas may return null when the surface is not ready, and that frame is skipped.
			if (canvas != null) {
				Paint paint = new Paint();
				// Drawn unscaled from the top-left corner, so a bitmap larger than the view is
				// cropped.
				canvas.drawBitmap(mPhotoBitmap, 0, 0, paint);
				mSurfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
