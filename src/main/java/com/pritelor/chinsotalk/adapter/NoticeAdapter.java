/*
 * Lists notices in a RecyclerView, one row per map, showing each title and registration date.
 * Tapping a row opens NoticeViewActivity with the row's seq as a string extra, then applies a fade
 * transition on the hosting Activity, so the context must be an Activity.
 */
package com.pritelor.chinsotalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.util.Util;
import com.pritelor.chinsotalk.view.NoticeViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> {
    private static final String DEBUG_TAG = "##NoticeAdapter";
    Context mContext;
    ArrayList<HashMap> noticeList;

    SuperApplication app = null;
    
    public NoticeAdapter(Context context, ArrayList<HashMap> noticeList) {  
        mContext = context;
        // The list is kept by reference, so the owner must call a notify method after changing it.
        this.noticeList = noticeList;

        app = (SuperApplication)context.getApplicationContext();
    }  
     
    public class ViewHolder extends RecyclerView.ViewHolder{
      TextView notice_tv_title;
      TextView notice_tv_date;

      /**
       * The whole item view is kept so the click listener covers the entire row, not just its
       * text.
       */
      View view;
      
      public ViewHolder(View v) {
        super(v);
        view = v;
        notice_tv_title = (TextView)v.findViewById(R.id.notice_tv_title);
        notice_tv_date = (TextView)v.findViewById(R.id.notice_tv_date);
      }  
    } 
    
    @Override
    public NoticeAdapter.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) { 
      View v =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_list_item, parent, false);

      return new ViewHolder(v);  
    } 
     
    @Override public void onBindViewHolder (final NoticeAdapter.ViewHolder holder, int position) {

      HashMap map = noticeList.get(position);

      String title   = Util.trim(map.get("title"));
      // Concatenating with "" turns a missing key into the text "null" instead of throwing.
      String reg_date   = map.get("reg_date") + "";
      String view_cnt   = map.get("view_cnt") + "";
      // seq is captured as final for the listener; each bind installs a new listener, so a
      // recycled row opens the notice it currently shows.
      final String seq   = map.get("seq") + "";

      holder.notice_tv_title.setText(title);
      holder.notice_tv_date.setText(reg_date);
     
      //아이템뷰 클릭 시 발생 이벤트 정의 
      holder.view.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          Intent intent = new Intent(mContext, NoticeViewActivity.class);
          intent.putExtra("seq", seq);
          mContext.startActivity(intent);
          ((Activity) mContext).overridePendingTransition(R.anim.fade, R.anim.hold);
        }
      });
      
    }  
    
    @Override  
    public int getItemCount() {
      return noticeList.size();  
    }  
}
