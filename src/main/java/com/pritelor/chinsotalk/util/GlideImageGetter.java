/*
 * Html.fromHtml gets back an empty LevelListDrawable at once for each img source. Glide fills it
 * later, sizes it to one text line while keeping the bitmap's aspect, and re-sets the TextView
 * text so the line is measured again.
 */
package com.pritelor.chinsotalk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Html의 <img>(국기 등)를 Glide로 받아 글자 높이에 맞춰 TextView에 넣는다.
 */
public class GlideImageGetter implements Html.ImageGetter {
    private static final String DEBUG_TAG = "##GlideImageGetter";

    private final Context context;
    private final TextView textView;

    public GlideImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final LevelListDrawable drawable = new LevelListDrawable();
        // Until onResourceReady runs, the returned drawable has no child drawable and zero bounds,
        // so the image takes no space in the text.
        Glide.with(context).asBitmap().load(source).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                int h = textView.getLineHeight();
                // A 60x40 bitmap at line height 20 gives 60 * 20 / 40 = 30 wide. A bitmap of zero
                // height falls back to an h by h square.
                int w = bitmap.getHeight() > 0 ? bitmap.getWidth() * h / bitmap.getHeight() : h;
                drawable.addLevel(1, 1, new BitmapDrawable(context.getResources(), bitmap));
                drawable.setLevel(1);
                drawable.setBounds(0, 0, w, h);
                // 크기가 바뀌었으니 다시 배치 (재사용된 행이면 이 이미지는 이미 없다)
                textView.setText(textView.getText());
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                DLog.d(DEBUG_TAG, "load failed : " + source);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
        return drawable;
    }
}
