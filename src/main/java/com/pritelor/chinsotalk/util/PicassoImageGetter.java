/*
 * Each getDrawable returns a UrlDrawable that is also the Picasso target, so Picasso fills the
 * very drawable placed in the text. On arrival the bitmap is fitted into the constructor's width x
 * height box, and the TextView text is re-set to lay it out again. All getters share one Picasso
 * instance held in static fields.
 */
package com.pritelor.chinsotalk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * 공지 Html의 <img>를 Picasso로 받아 width x height 안에 맞춰 TextView에 넣는다.
 */
public class PicassoImageGetter implements Html.ImageGetter {
    private static final String DEBUG_TAG = "##PicassoImageGetter";

    private static Picasso picasso;
    private static Context picassoContext;

    private final TextView textView;
    private final Context context;
    private final int width;
    private final int height;

    public PicassoImageGetter(TextView textView, Context context, int width, int height) {
        this.textView = textView;
        this.context = context;
        this.width = width;
        this.height = height;
    }

    // Picasso.get()은 매니페스트의 PicassoProvider가 필요하므로 앱 Context로 직접 만든다
    private static synchronized Picasso picasso(Context context) {
        Context app = context.getApplicationContext();
        // The cached instance is reused while the application context is the same object;
        // otherwise the old one is shut down and replaced. synchronized keeps two threads from
        // building two instances.
        if (picasso == null || picassoContext != app) {
            if (picasso != null) {
                picasso.shutdown();
            }
            picasso = new Picasso.Builder(app).build();
            picassoContext = app;
        }
        return picasso;
    }

    @Override
    public Drawable getDrawable(String source) {
        UrlDrawable drawable = new UrlDrawable();
        // A null or empty source starts no load and returns an empty drawable with zero bounds.
        if (!TextUtils.isEmpty(source)) {
            picasso(context).load(source).into(drawable);
        }
        return drawable;
    }

    // Picasso는 Target을 약하게 잡으므로, 글에 남는 Drawable이 Target이 된다
    private class UrlDrawable extends LevelListDrawable implements Target {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // If the box or the bitmap has a side that is not positive, the bitmap keeps its own
            // pixel size.
            if (width > 0 && height > 0 && w > 0 && h > 0) {
                // The smaller ratio keeps the aspect and may enlarge. 400x200 in a 300x300 box
                // gives min(0.75, 1.5) = 0.75, so 300x150. 100x50 gives min(3, 6) = 3, also
                // 300x150.
                float scale = Math.min((float) width / w, (float) height / h);
                w = Math.round(w * scale);
                h = Math.round(h * scale);
            }
            addLevel(1, 1, new BitmapDrawable(context.getResources(), bitmap));
            setLevel(1);
            setBounds(0, 0, w, h);
            textView.setText(textView.getText());
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            DLog.d(DEBUG_TAG, "load failed : " + (e == null ? "" : e.getMessage()));
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
