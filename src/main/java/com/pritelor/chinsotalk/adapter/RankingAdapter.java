/*
 * Shows a ranked list of users in a RecyclerView, one row per key/value map. onCreateViewHolder
 * inflates a row and the ViewHolder caches its child views. onBindViewHolder reads the map at the
 * row's position, loads a picture with Glide, fills the rank, name and score texts, and sets a
 * click handler that opens the user detail screen. The list is held by reference, so a caller that
 * changes it must notify the adapter before the RecyclerView sees the change.
 */
package com.pritelor.chinsotalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;
import com.pritelor.chinsotalk.view.UserAllViewActivity;
import com.flyco.labelview.LabelView;

import java.util.ArrayList;
import java.util.HashMap;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.ViewHolder>{
    private static final String DEBUG_TAG = "##RankingAdapter";
    SuperApplication superApp = null;
    Context mContext;
    /**
     * Rows in display order; the index in this list becomes the rank number shown, and every value
     * is read by string key.
     */
    ArrayList<HashMap> dataList;

    public RankingAdapter(Context context, ArrayList<HashMap> dataList) {
        this.mContext = context;
        this.dataList = dataList;
        // The application object must be a SuperApplication, otherwise this cast throws
        // ClassCastException when the adapter is built.
        superApp = (SuperApplication) context.getApplicationContext();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params, but
        // leaves adding the view to RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ranking_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        HashMap item = dataList.get(position);

        String user_img     = Util.trim(item.get("user_img"));
        // Concatenating with "" turns a missing or null value into the text "null" instead of
        // throwing, so later equals checks simply fail to match.
        final String user_name   = item.get("user_name")+"";
        final String user_status = item.get("user_status")+"";
        final String user_id     = item.get("user_id")+"";
        final String user_sex    = item.get("user_sex")+"";
        final String user_area   = Util.trim(item.get("user_area")+"");
        final String user_age    = item.get("user_age")+"";
        final String good_cnt    = item.get("good_cnt")+"";
        final String title       = item.get("title")+"";
        final String user_bbs_point   = item.get("user_bbs_point")+"";

        final String lat         = item.get("lat")+"";
              String km          = item.get("km")+"";

        DLog.d(DEBUG_TAG, "## lat : "+lat);
        DLog.d(DEBUG_TAG, "## km : "+km);

        // unknown location: show "?Km"
        if("100.0".equals(lat)) {
            km = "?Km";
        }
        // A lat that is blank after trimming also forces the "?Km" text, so rows with no
        // coordinate never show a stale distance.
        if("".equals(Util.trim(lat))) {
            km = "?Km";
        }
        // The listener below is an anonymous class, so it needs an effectively final copy of km
        // after the reassignments above.
        final String km_str = km;
        // The thumbnail URL is made from user_id and the image name with a "crop_" prefix. It is
        // built even when user_img is empty, but only the non-empty branch uses it.
        String user_img_url = "http://203.0.113.1/upload/talk/"+user_id+"/thum/crop_"+user_img;

        RequestOptions options = new RequestOptions().placeholder(R.drawable.woman);

        // There are four cases. With no image name, a bundled drawable is loaded, picked by
        // comparing user_sex with the literal. With a name, the URL is loaded and the same
        // drawable is the error fallback.
        if(user_img.equals("")) {
            if("여".equals(user_sex)) {
                Glide
                        .with(mContext)
                        .load(R.drawable.woman)
                        .apply(options.centerCrop())
                        .into(holder.ranking_image_view);
            } else {
                Glide
                        .with(mContext)
                        .load(R.drawable.man)
                        .apply(options.centerCrop())
                        .into(holder.ranking_image_view);
            }
        } else {
            if("여".equals(user_sex)) {
                Glide.
                        with(mContext)
                        .load(user_img_url)
                        .apply(RequestOptions.errorOf(R.drawable.woman))
                        .apply(options.centerCrop())
                        .into(holder.ranking_image_view);
            } else {
                Glide.
                        with(mContext)
                        .load(user_img_url)
                        .apply(RequestOptions.errorOf(R.drawable.man))
                        .apply(options.centerCrop())
                        .into(holder.ranking_image_view);
            }
        }

        // Rank is position plus one, so the first row reads "1" and the tenth reads "10".
        holder.ranking_num.setText( (position + 1)+"" );

        // The name and age are plain text; only the sex value is wrapped in a font tag with color
        // #FF5E00, rendered by Html.fromHtml.
        holder.ranking_tv_user.setText(Html.fromHtml( user_name+", "+user_age+", <font color='#FF5E00'>"+user_sex+"</font>"));

        // good_cnt is placed between a fixed leading symbol and a fixed suffix.
        holder.ranking_tv_one.setText(Html.fromHtml( "\uD83D\uDC97 "+ good_cnt +"점"));

        // The handler is replaced on every bind, so a recycled holder always launches with the
        // values captured for its current row: user_id, km_str, user_bbs_point and mode "cam".
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DLog.d(DEBUG_TAG, "## OnClick itemView");

                Intent intent = new Intent(mContext, UserAllViewActivity.class);

                intent.putExtra("user_id", user_id);
                intent.putExtra("km", km_str);
                intent.putExtra("user_bbs_point", user_bbs_point);
                intent.putExtra("mode", "cam");

                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up the four child views once per inflated row so binding does no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView ranking_tv_user;
        ImageView ranking_image_view;
        LabelView ranking_num;
        TextView ranking_tv_one;
        /**
         * This field hides RecyclerView.ViewHolder's own itemView; both refer to the same row view
         * v.
         */
        View itemView;

        public ViewHolder(@NonNull View v) {
            super(v);
            ranking_tv_user   = (TextView) v.findViewById(R.id.ranking_tv_user);
            ranking_image_view  = (ImageView) v.findViewById(R.id.ranking_image_view);

            ranking_num = (LabelView) v.findViewById(R.id.ranking_num);
            ranking_tv_one   = (TextView) v.findViewById(R.id.ranking_tv_one);

            itemView = v;
        }
    }
}
