/*
 * Feeds an auto image slider with one page per user among the top-ranked entries in a list of
 * key/value maps. onCreateViewHolder inflates a page, and the ViewHolder caches its image, info
 * text, good-count text and rank label. onBindViewHolder filters and masks the display name, loads
 * the picture with Glide using fitCenter, and renders the good count with an inline image through
 * an Html.ImageGetter. A tap opens the user detail screen with the row's id, distance and locale
 * values. getCount follows the size of the shared list, which the caller owns.
 */
package com.pritelor.chinsotalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;
import com.pritelor.chinsotalk.view.UserAllViewActivity;
import com.flyco.labelview.LabelView;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class RankingTopAdapter extends SliderViewAdapter<RankingTopAdapter.ViewHolder> {
    private static final String DEBUG_TAG = "##RankingTopAdapter";
    SuperApplication superApp = null;
    Context mContext;
    /**
     * Pages in slider order; the position in this list becomes the rank label on each page.
     */
    ArrayList<HashMap> dataList;


    public RankingTopAdapter(Context context, ArrayList<HashMap> dataList) {
        this.mContext = context;
        this.dataList = dataList;
        // Requires the application class to be SuperApplication or this cast throws
        // ClassCastException.
        superApp = (SuperApplication) context.getApplicationContext();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ranking_top_list_item, null);
        return new RankingTopAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder( final RankingTopAdapter.ViewHolder holder, int position) {
        HashMap item = dataList.get(position);

        String user_img     = Util.trim(item.get("user_img"));
        // The unmasked name is kept separately, but only the filtered, masked name is displayed.
        String user_name_org   = item.get("user_name")+"";
        // Util.filterText runs first with SuperApplication.FILTER, so the Latin-letter masking
        // below acts on its output. For example, "Ann1" would become "***1" after masking.
        String user_name = Util.filterText(SuperApplication.FILTER, user_name_org);

        // mask latin letters in the displayed name
        user_name = user_name.replaceAll("[A-Za-z]", "*");

        final String user_status = item.get("user_status")+"";
        final String user_id     = item.get("user_id")+"";
        final String user_sex    = item.get("user_sex")+"";
        final String user_area   = Util.trim(item.get("user_area")+"");
        final String user_age    = item.get("user_age")+"";
        final String user_score  = item.get("user_score")+"";
        final String good_cnt    = item.get("good_cnt")+"";
        final String locale      = item.get("locale")+"";
        final String locale_name = item.get("locale_name")+"";
        final String title       = item.get("title")+"";
        final String user_bbs_point   = item.get("user_bbs_point")+"";

        final String lat         = item.get("lat")+"";
              String km          = item.get("km")+"";

        DLog.d(DEBUG_TAG, "## lat : "+lat);
        DLog.d(DEBUG_TAG, "## km : "+km);

        // Unlike the list adapter, the replacement here is a bare "?". That value is passed on
        // through the intent as the km extra.
        if("100.0".equals(lat)) {
            km = "?";
        }
        if("".equals(Util.trim(lat))) {
            km = "?";
        }

        // Final copy so the anonymous click listener can capture the distance after the
        // reassignments above.
        final String km_str = km;

        DLog.d(DEBUG_TAG, "## user_img : "+user_img);

        // Rank label is position plus one, so the first slide shows "1".
        holder.top_ranking_num.setText( (position + 1)+"" );

        RequestOptions options = new RequestOptions().placeholder(R.drawable.woman);

        // With no image name, a bundled drawable is chosen by comparing user_sex with the literal.
        // Otherwise the thumbnail URL is loaded, with that drawable as the error image.
        if(user_img.equals("")) {
            if("여".equals(user_sex)) {
                Glide
                        .with(mContext)
                        .load(R.drawable.woman)
                        .fitCenter()
                        .into(holder.top_image_slider);
            } else {
                Glide
                        .with(mContext)
                        .load(R.drawable.man)
                        .fitCenter()
                        .into(holder.top_image_slider);
            }
        } else {
            // The URL joins user_id and the image name with a "crop_" prefix under the thumb
            // folder.
            String user_img_url = "http://203.0.113.1/upload/talk/"+user_id+"/thum/crop_"+user_img;

            if("여".equals(user_sex)) {
                Glide.
                        with(mContext)
                        .load(user_img_url)
                        .apply(RequestOptions.errorOf(R.drawable.woman))
                        .fitCenter()
                        .into(holder.top_image_slider);
            } else {
                Glide.
                        with(mContext)
                        .load(user_img_url)
                        .apply(RequestOptions.errorOf(R.drawable.man))
                        .fitCenter()
                        .into(holder.top_image_slider);
            }
        }

        String user_info_html = "";

        // The name, sex and age are joined with spaces inside a bold white font tag.
        user_info_html = "<b><font color='#FFFFFF'>"+user_name+" "+user_sex+" "+user_age+"</font>";

        holder.top_user_info.setText(Html.fromHtml( user_info_html));
        // Sets white on the TextView as well, so any part of the text outside the font tag is also
        // white.
        holder.top_user_info.setTextColor(Color.WHITE);

        // Html.fromHtml calls this resolver for each img tag in the good-count markup.
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                if (source.equals("good")) {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.good);
                    // Bounds are half the intrinsic size, truncated to int; a 48x48 drawable is
                    // drawn at 24x24, and 45x45 becomes 22x22.
                    drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * 0.5), (int) (drawable.getIntrinsicHeight() * 0.5));
                    return drawable;
                }
                // Any img source other than "good" gets no drawable from this resolver.
                return null;
            }
        };

        // The img tag with source "good" is resolved through imageGetter, and the count follows it
        // as text.
        holder.top_view_good.setText(Html.fromHtml(" <img src='good'/> "+good_cnt, imageGetter, null));

        // Set on each bind, so a reused page launches with the current row's values, including
        // locale and locale_name.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserAllViewActivity.class);

                intent.putExtra("user_id", user_id);
                intent.putExtra("km", km_str);
                intent.putExtra("locale", locale);
                intent.putExtra("locale_name", locale_name);
                intent.putExtra("user_bbs_point", user_bbs_point);
                intent.putExtra("mode", "cam");

                mContext.startActivity(intent);
            }
        });
    }


    @Override
    public int getCount() {
        return dataList.size();
    }

    /**
     * Caches the page's child views; the itemView field is set to the same view passed to the
     * superclass.
     */
    public class ViewHolder extends SliderViewAdapter.ViewHolder {
        ImageView top_image_slider;
        TextView top_user_info;
        TextView top_view_good;
        LabelView top_ranking_num;
        View itemView;

        public ViewHolder(@NonNull View v) {
            super(v);
            top_image_slider   = (ImageView) v.findViewById(R.id.top_image_slider);
            top_user_info = (TextView) v.findViewById(R.id.top_user_info);
            top_view_good   = (TextView) v.findViewById(R.id.top_view_good);
            top_ranking_num = (LabelView) v.findViewById(R.id.top_ranking_num);

            itemView = v;
        }
    }
}
