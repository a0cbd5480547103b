/*
 * Shows paged talk posts in a RecyclerView, with DIFF_CALLBACK letting the paging library compute
 * row changes between page lists. onBindViewHolder reads each map and builds a relative time label
 * from days and an "hh:mm:ss" string. It loads a rounded thumbnail, colors the name by sex, and
 * shows either a point cost or a free label. Tapping the thumbnail opens a photo viewer, and the
 * send button checks the signed-in user's id and sex from SuperApplication before opening the
 * message screen. Row views are recycled, so every state toggled in binding is set in both
 * branches.
 */
package com.pritelor.chinsotalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.fragment.TalkFragment;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;
import com.pritelor.chinsotalk.view.MessageSendActivity;
import com.pritelor.chinsotalk.view.PhotoViewActivity;

import java.util.HashMap;
import java.util.Objects;


public class TalkAdapter extends PagedListAdapter<HashMap, TalkAdapter.ViewHolder> {
    private static final String DEBUG_TAG = "##TalkAdapter";
    private SuperApplication superApp;
    private Context mContext;
    private TalkFragment mFragment;

    /**
     * Rows count as the same item when their user_id values are equal, with Objects.equals
     * treating two nulls as equal. Contents match only when the whole maps are equal, and any
     * differing key causes a rebind.
     */
    public static DiffUtil.ItemCallback<HashMap> DIFF_CALLBACK = new DiffUtil.ItemCallback<HashMap>() {
        @Override
        public boolean areItemsTheSame(HashMap oldItem, HashMap newItem) {
            return Objects.equals(oldItem.get("user_id"), newItem.get("user_id"));
        }

        @Override
        public boolean areContentsTheSame(HashMap oldItem, HashMap newItem) {
            return oldItem.equals(newItem);
        }
    };

    public TalkAdapter(Context context, TalkFragment fragment) {
        // The paging base class takes the diff callback here and supplies rows through getItem.
        super(DIFF_CALLBACK);

        // Requires the application to be a SuperApplication; superApp later provides myUserId and
        // myUserSex for the send checks.
        superApp = (SuperApplication) context.getApplicationContext();
        this.mContext = context;
        this.mFragment = fragment;
        DLog.d(DEBUG_TAG, "## TalkAdapter");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the parent's layout params apply
        // and RecyclerView attaches the view.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.talk_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        HashMap item = getItem(position);

        // user_bbs_point and talk_img go through Util.trim because they are compared with "0" and
        // "" below; the other fields become "null" text when missing.
        final String user_bbs_point = Util.trim(item.get("user_bbs_point"));
        final String talk_img       = Util.trim(item.get("talk_img"));
        final String title       = item.get("title")+"";
        final String user_name   = item.get("user_name")+"";
        final String user_id     = item.get("user_id")+"";
        final String user_sex    = item.get("user_sex")+"";
        final String user_age    = item.get("user_age")+"";
        final String agency_code = item.get("agency_code")+"";
        final String last_login_day   = item.get("last_login_day")+"";


        final String lat         = item.get("lat")+"";
        String km         = item.get("km")+"";

        DLog.d(DEBUG_TAG, "## lat : "+lat);
        DLog.d(DEBUG_TAG, "## km : "+km);

        // Only the exact string "100.0" is replaced here, and the "Km" suffix is added when tv_day
        // is set.
        if("100.0".equals(lat)) {
            km = "?";
        }

        final String days        = item.get("days")+"";
        final String times       = item.get("times")+"";

        // times is "hh:mm:ss", and timeData holds the three parts as strings, compared literally with
        // "00".
        String[] timeData = Util.split(times, ":");

        String talk_date    = "";

        // relative time label from elapsed days and "hh:mm:ss"
        if( Integer.valueOf(days) <= 0 ) {

            // Matching is on the literal "00", so an hour part written as "0" does not equal it
            // and falls into the hour branch.
            if("00".equals(timeData[0]) && !"00".equals(timeData[1])) {
                talk_date = (timeData[1]+"분 "+timeData[2]+"초전");
            } else if("00".equals(timeData[0]) && "00".equals(timeData[1])) {
                talk_date = (timeData[2]+"초전");
            } else if(!"00".equals(timeData[0])) {
                talk_date = (timeData[0]+"시간 "+timeData[1]+"분전");
            }

        } else if( Integer.valueOf(days) > 0) {
            talk_date = (days+"일전");
        }


        // Crops to fill the view first, then rounds the corners with a 20 px radius, so the
        // rounding applies to the cropped bitmap.
        MultiTransformation transformation = new MultiTransformation<>(
                new CenterCrop(),
                new RoundedCorners(20));

        // With no image, a bundled drawable is chosen by comparing user_sex with the literal, and
        // the view is disabled.
        if("".equals(talk_img)) {
            if("여".equals(user_sex)) {
                Glide.
                        with(mContext)
                        .load( R.drawable.woman )
                        .apply(RequestOptions.bitmapTransform( transformation ))
                        .into( holder.tv_image );
            } else {
                Glide.
                        with(mContext)
                        .load( R.drawable.man )
                        .apply(RequestOptions.bitmapTransform( transformation ))
                        .into( holder.tv_image );
            }

            // A disabled view does not deliver clicks to its listener, so the photo viewer cannot
            // open for a row without an image.
            holder.tv_image.setEnabled(false);
        } else {

            // Re-enabled here because a recycled holder may have been disabled by an earlier row
            // with no image.
            holder.tv_image.setEnabled(true);

            String talk_img_url = "http://203.0.113.1/upload/talk/"+user_id+"/thum/crop_"+talk_img;
            if("여".equals(user_sex)) {
                Glide.
                        with(mContext)
                        .load( talk_img_url )
                        .apply(RequestOptions.errorOf(R.drawable.woman))
                        .apply(RequestOptions.bitmapTransform( transformation ))
                        .into( holder.tv_image );
            } else {
                Glide.
                        with(mContext)
                        .load( talk_img_url )
                        .apply(RequestOptions.errorOf(R.drawable.man))
                        .apply(RequestOptions.bitmapTransform( transformation ))
                        .into( holder.tv_image );
            }
        }

        holder.tv_image.setOnClickListener(new View.OnClickListener() {
            // The field is computed when the listener is created at bind time, using the same URL
            // format as the thumbnail load.
            private String talk_img_url = "http://203.0.113.1/upload/talk/"+user_id+"/thum/crop_"+talk_img;
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PhotoViewActivity.class);

                intent.putExtra("user_id", user_id);
                intent.putExtra("file_name", talk_img_url );
                mContext.startActivity(intent);
                ((Activity)mContext).overridePendingTransition(R.anim.fadein, R.anim.fadeout);

                DLog.d(DEBUG_TAG, "## talk_imgtalk_imgtalk_imgtalk_img : "+talk_img);
            }
        });

        String user_info_html = "";

        // Posts whose user_sex equals the literal show the name in red (#FF0000); all others show
        // it in blue (#0100FF).
        if("여".equals(user_sex)) {
            user_info_html = "<font color='#FF0000'>"+user_name+" ("+user_sex+", "+user_age+")</font> ";
        } else {
            user_info_html = "<font color='#0100FF'>"+user_name+" ("+user_sex+", "+user_age+")</font> ";
        }

        holder.tv_title.setText(Html.fromHtml("<font color='#000000'><b>"+title+"</b></font>"));
        holder.tv_name.setText(Html.fromHtml(user_info_html));
        // The distance is followed by "Km", so a replaced km reads "?Km".
        holder.tv_day.setText(talk_date+" "+km+"Km");

        // Any value other than "0", including an empty string, takes the point branch. An empty
        // value would show just " P".
        if(!"0".equals(user_bbs_point)) {
            holder.bbs_talk_point.setText(Html.fromHtml("<font color='#5586EB'>"+user_bbs_point+" P</font>"));
            // The background is set in both branches so a recycled row does not keep the previous
            // row's tint.
            holder.talk_bg_color.setBackgroundColor(Color.parseColor("#FFFFF9"));
        } else {
            holder.bbs_talk_point.setText("무료");
            holder.talk_bg_color.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        holder.btn_send_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DLog.d(DEBUG_TAG, "## OnClick user_id : "+user_id);
                DLog.d(DEBUG_TAG, "## OnClick user_name : "+user_name);
                DLog.d(DEBUG_TAG, "## OnClick user_bbs_point : "+user_bbs_point);

                // The check order is: own post first, then same sex. Only a post by a different
                // user of a different sex reaches MessageSendActivity, with the recipient id, name
                // and point cost.
                if(superApp.myUserId.equals(user_id)) {
                    Toast.makeText(mContext, "본인입니다", Toast.LENGTH_SHORT).show();
                } else {
                    if(superApp.myUserSex.equals(user_sex)) {
                        Toast.makeText(mContext, "같은 성별은 채팅이 불가능 합니다!!", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(mContext, MessageSendActivity.class);
                        intent.putExtra("to_user_id", user_id );
                        intent.putExtra("to_user_name", user_name);
                        intent.putExtra("user_bbs_point", user_bbs_point);

                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Caches the row's views. The image, send button, point label and background layout are the
     * parts whose state changes on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_name;
        TextView tv_day;

        ImageView tv_image;

        LinearLayout btn_send_talk;
        TextView    bbs_talk_point;
        RelativeLayout talk_bg_color;

        public ViewHolder(@NonNull View v) {
            super(v);

            tv_title = (TextView) v.findViewById(R.id.tv_title);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_day = (TextView) v.findViewById(R.id.tv_day);
            tv_image = (ImageView) v.findViewById(R.id.tv_imageView);
            // Clips the image drawing to the view's outline, which comes from its background, so
            // the rounded shape is kept at the view edge.
            tv_image.setClipToOutline(true);
            btn_send_talk = (LinearLayout) v.findViewById(R.id.btn_send_talk);
            bbs_talk_point = (TextView) v.findViewById(R.id.bbs_talk_point);
            talk_bg_color = (RelativeLayout) v.findViewById(R.id.talk_bg_color);
        }
    }
}
