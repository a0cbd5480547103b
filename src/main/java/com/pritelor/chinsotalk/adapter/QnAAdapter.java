/*
 * Renders question-and-answer rows in an ArrayAdapter. Each row shows the user's question and its
 * date, and, when the answer is non-empty, an administrator reply panel with an icon, name, time
 * and text. A new row is inflated on every getView call rather than reusing the passed one, so no
 * view state carries over between positions.
 */
package com.pritelor.chinsotalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class QnAAdapter extends ArrayAdapter {
    private static final String DEBUG_TAG = "##QnAAdapter";

    private Context mContext = null;

    private SuperApplication superApp;  // 어플리케이션의 전역변수를 접근하기 위한 변수
    
    //문의 정보를 저장할 변수  
    private ArrayList<HashMap> items;
    public QnAAdapter(final Context context, int textViewResourceId, ArrayList objects) {  
      super(context, textViewResourceId, objects);
      
      // 맴버변수를 설정한다.  
      mContext = context;
      
      // 전역변수를 설정한다.
      superApp = (SuperApplication)context.getApplicationContext();

      // The same list is also handed to the superclass, so ArrayAdapter's count and this field
      // read the same data.
      this.items = objects;  
    }
    
    @Override  
    public int getViewTypeCount() {  
        //뷰타입은 2가지 
        return 2;  
    } 

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // The incoming row is replaced by a fresh inflation, so the answer panel only needs to be
        // set VISIBLE; a new layout always starts from its XML default.
        row = LayoutInflater.from(parent.getContext()).inflate(R.layout.qna_row, null);
          
        HashMap map = items.get(position);  

        // A null entry returns the bare inflated layout with no text filled in.
        if (map != null) {
          String question  = Util.trim(map.get("question"));
          String answer       = Util.trim(map.get("answer"));
          String read_yn      = Util.trim(map.get("read_yn"));
          String question_date      = Util.trim(map.get("question_date"));
          String answer_date      = Util.trim(map.get("answer_date"));

          LinearLayout qna_answer = (LinearLayout)row.findViewById(R.id.qna_answer);

          TextView  txt_msg_my = (TextView)row.findViewById(R.id.txt_qna_msg_my);
          TextView  time_my = (TextView)row.findViewById(R.id.qna_time_my);
          txt_msg_my.setText(question);
            time_my.setText(question_date);

          TextView  txt_msg = (TextView)row.findViewById(R.id.txt_qna_msg_you);
          TextView  qna_time_you = (TextView)row.findViewById(R.id.qna_time_you);
          TextView  nameView = (TextView)row.findViewById(R.id.qna_name_you);
          ImageView iconView = (ImageView) row.findViewById(R.id.image_qna_you);

          //답변이 있으면 관리자 답변을 표시
          if (!"".equals(answer)){
              qna_answer.setVisibility(View.VISIBLE);

              RequestOptions options = new RequestOptions();
              options.placeholder(R.drawable.call_center);

              // Loads the bundled call_center drawable cropped to a circle, with the same drawable
              // as its placeholder.
              Glide.with(mContext)
                      .load(R.drawable.call_center)
                        .apply(options.fitCenter().circleCrop())
                      .into(iconView);

              qna_time_you.setText(answer_date);
              // The reply author label is fixed to "관리자" (administrator) for every answered row.
              nameView.setText("관리자");
              txt_msg.setText(answer);
          }

          // An empty question hides the question block; otherwise it is shown.
          if("".equals(question)){
              row.findViewById(R.id.qna_question).setVisibility(View.GONE);
          } else {
              row.findViewById(R.id.qna_question).setVisibility(View.VISIBLE);
          }

        }

        return row;
      
    }
    
}
