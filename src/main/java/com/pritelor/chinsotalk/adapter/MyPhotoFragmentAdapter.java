/*
 * Shows the signed-in user's own uploaded photos in a RecyclerView, one row per map in the
 * supplied list. Each bind builds a thumbnail URL from the application's myUserId and the row's
 * user_img, loads it with Glide, and labels the row from its view_yn and image_profile_reservation
 * flags. Tapping the thumbnail starts PhotoViewActivity for a result with request code 2, so the
 * context given to the constructor must be an Activity. The list is kept by reference, so the
 * owner must call a notify method after changing it.
 */
package com.pritelor.chinsotalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;
import com.pritelor.chinsotalk.view.PhotoViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MyPhotoFragmentAdapter extends RecyclerView.Adapter<MyPhotoFragmentAdapter.ViewHolder> {
    private static final String DEBUG_TAG = "##MyPhotoFragmentAdapter";
    private Context mContext;
    /**
     * Rows are read with the string keys user_img, seq, view_yn and image_profile_reservation,
     * each passed through Util.trim before use.
     */
    private ArrayList<HashMap> galleryList;

    private SuperApplication app = null;
    public MyPhotoFragmentAdapter(Context context, ArrayList<HashMap> galleryList) {
        mContext = context;
        this.galleryList = galleryList;

        // The application context is cast to SuperApplication once here, so binds can read
        // myUserId without another lookup.
        app = (SuperApplication)context.getApplicationContext();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        /**
         * This field initialiser runs after super(v) has set itemView, so itemView is already
         * non-null here.
         */
        public ImageView imgPhoto = (ImageView)itemView.findViewById(R.id.imgChoicePhoto);
        public TextView imgPhotoViewYn;
        public TextView my_photo_status;
        public ViewHolder(View v) {
            super(v);
            imgPhotoViewYn = (TextView)v.findViewById(R.id.imgChoicePhotoViewYn);
            my_photo_status = (TextView)v.findViewById(R.id.my_photo_status);
        }
    }

    @Override
    public MyPhotoFragmentAdapter.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        View v =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.my_photo_list_item, null);

        return new ViewHolder(v);
    }

    @Override public void onBindViewHolder (final MyPhotoFragmentAdapter.ViewHolder holder, int position)  {

        // position indexes galleryList directly, so the list must not change size without the
        // adapter being notified.
        HashMap map = galleryList.get(position);

        String user_img        = Util.trim(map.get("user_img"));
        final String seq       = Util.trim(map.get("seq"));
        final String view_yn   = Util.trim(map.get("view_yn"));
        final String image_profile_reservation   = Util.trim(map.get("image_profile_reservation"));

        // Thumbnails come from the signed-in user's folder, not from a per-row owner id; e.g.
        // myUserId "abc" and user_img "p1.jpg" give .../talk/abc/thum/thum_p1.jpg.
        final String user_img_url = "http://203.0.113.10/upload/talk/" +
                app.myUserId + "/thum/thum_"+user_img;

        DLog.d(DEBUG_TAG, "## user_img : " + user_img);

        RequestOptions options = new RequestOptions();
        // The woman drawable shows until the load finishes; no error image is set on these
        // options.
        options.placeholder(R.drawable.woman);
        Glide.with(mContext)
                .load(user_img_url)
                .apply(options)
                .into(holder.imgPhoto);

        // Each branch sets my_photo_status visibility, because a recycled holder keeps the
        // previous row's state. The representative-image label appears only for a verified photo
        // ("Y") whose image_profile_reservation is also "Y".
        if("Y".equals(view_yn)){
            holder.imgPhotoViewYn.setText(Html.fromHtml("<font color='#DB3A00'>검증완료</font>"));
            if ("Y".equals(image_profile_reservation)){
                holder.my_photo_status.setVisibility(View.VISIBLE);
                holder.my_photo_status.setText(Html.fromHtml("<font color='#FF0000'>대표이미지</font>"));
            }
            else {
                holder.my_photo_status.setVisibility(View.GONE);
            }
        }else{
            holder.my_photo_status.setVisibility(View.GONE);
            holder.imgPhotoViewYn.setText(Html.fromHtml("<font color='#FFFFFF'>검증중</font>"));
        }

        //《 클릭 이벤트 처리 》
        //이미지 클릭 시 이미지 확대해서 보여줌 
        holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DLog.d(DEBUG_TAG, "## OnClick imgPhoto : " + seq + "/" + user_img_url);
                DLog.d(DEBUG_TAG, "## OnClick view_yn : " + view_yn);

                // The viewer receives myUserId and the full thumbnail URL as extras; its result
                // goes to the hosting Activity's onActivityResult with request code 2.
                Intent i = new Intent(mContext, PhotoViewActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("user_id", app.myUserId);
                i.putExtra("file_name", user_img_url);
                ((Activity) mContext).startActivityForResult(i, 2);

                ((Activity) mContext).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the live list size, so it reflects additions only after the owner
        // notifies the adapter.
        return galleryList.size();
    }

}
