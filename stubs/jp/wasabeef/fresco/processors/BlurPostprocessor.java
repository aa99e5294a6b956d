// Stand-in for jp.wasabeef:fresco-processors' BlurPostprocessor, which no Maven registry serves.
// A plain blur: the image is scaled down by the sampling factor and drawn back up, filtered (the
// radius is not used). It draws with a Canvas, so Fresco's native bitmap copy is never needed.
package jp.wasabeef.fresco.processors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.facebook.imagepipeline.request.BasePostprocessor;

public class BlurPostprocessor extends BasePostprocessor {

    private final int mSampling;

    public BlurPostprocessor(Context context, int radius, int sampling) {
        mSampling = sampling;
    }

    @Override
    public void process(Bitmap dest, Bitmap source) {
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / mSampling),
                Math.max(1, source.getHeight() / mSampling), true);
        new Canvas(dest).drawBitmap(small, null, new Rect(0, 0, dest.getWidth(), dest.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
    }
}
