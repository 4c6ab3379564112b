/*
 * Shows a bitmap at one third of a given image width, with the height scaled to keep the given
 * width-to-height ratio. Until a bitmap is set, the view measures as a plain View.
 */
package com.bravebex.boothcore.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class ScaledBitmapView extends View {
	Paint paint;
	Bitmap bitmap;
	int imageWidth;
	int imageHeight;
	
	public ScaledBitmapView(final Context context, final Paint p, int width, int height) {
        super(context);
        
        this.paint = p;
        bitmap = null;
        this.imageWidth = width;
        this.imageHeight = height;
    }
	
	public final void setBitmap(final Bitmap bitmap) {
		// Only a different bitmap triggers a remeasure, which lets onMeasure switch to the fixed
		// size.
		if(this.bitmap != bitmap) {
			this.bitmap = bitmap;
			requestLayout();
			invalidate();
		}
		
	}
	
	@Override
	protected final void onDraw(final Canvas canvas) {
		if(bitmap != null && !bitmap.isRecycled()) {
			canvas.save();
	        // With width 900 and height 1200 the target is 300 by 300 * 1200 / 900 = 400. The
	        // width is divided first, so it rounds down before scaling, and a zero imageWidth
	        // would divide by zero.
	        canvas.drawBitmap(bitmap, null, new RectF(0, 0, imageWidth/3, (imageWidth/3)*imageHeight/imageWidth), paint);
	        canvas.restore();
		}
	}
	
	@Override
	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        /* 画像が設定されていない場合は基底クラスに任せる.
           画像が読み込まれたらView側に表示したい画像の幅を設定する.*/
        if(bitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(imageWidth/3, (imageWidth/3)*imageHeight/imageWidth);
        }
	}
}
