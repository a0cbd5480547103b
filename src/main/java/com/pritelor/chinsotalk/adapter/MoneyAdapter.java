/*
 * Renders refund-request rows from a list of HashMaps into money_list_item views. Each row shows
 * the bank, account holder and number, the requested amount, the request date and a paid or
 * waiting status. There is no click handling, and the list is held by reference, so its current
 * size is the item count.
 */
package com.pritelor.chinsotalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MoneyAdapter extends RecyclerView.Adapter<MoneyAdapter.ViewHolder> {
    private static final String DEBUG_TAG = "##MoneyAdapter"; // 로그
    Context mContext;
    /**
     * Rows are read by the keys bank, bank_name, bank_num, reg_date, end_date, out_point and stat.
     */
    ArrayList<HashMap> bankList;
    SuperApplication superApp = null;

    // 데이터 설정
    public MoneyAdapter(Context context, ArrayList<HashMap> bankList){
        mContext = context;
        this.bankList = bankList;
        superApp = (SuperApplication) context.getApplicationContext();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.money_list_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // 해당 위치 아이템을 가져옴
        HashMap item = bankList.get(position); // 1개 은행데이터

        // The bank fields are trimmed. The other values use "" + get, so a missing key shows as
        // "null".
        String bank         = Util.trim(item.get("bank"));
        String bank_name    = Util.trim(item.get("bank_name"));
        String bank_num     = Util.trim(item.get("bank_num"));
        String reg_date     = "" + item.get("reg_date");
        String end_date     = "" + item.get("end_date");
        String out_point    = "" + item.get("out_point");
        String point_flg    = "" + item.get("stat");

        String statusTxt = "";
        // Only stat "Y" counts as paid. Any other value, including a missing one, shows the
        // waiting status.
        if("Y".equals(point_flg)) {
            statusTxt = "입금 완료";
        } else {
            statusTxt = "입금 대기중";
        }

        // out_point must be an int string: it is parsed as an int and then widened to long. For
        // example, "5000" shows "5000별 (5000원)", the same number in both units.
        long payAmount = Integer.parseInt(out_point);

        holder.bank_tv_title.setText(bank + "(" + bank_name + "-" + bank_num + ")\n환급신청 금액 : " + payAmount + "별 (" + payAmount + "원)");
        holder.bank_tv_date.setText("신청일 : " + reg_date + ", " + statusTxt + "\n실 입금은 수수료등을 뺀 금액을 입금하여 드립니다. 약관 참조");
    }

    // Adapter의 주요 3개함수 입니다
    @Override public int getItemCount() {
        return bankList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView bank_tv_title, bank_tv_date;
        View view;

        public ViewHolder(View v) {
            super(v);
            view = v;
            //Layout에 있는 Widget 객체화
            bank_tv_title = (TextView) v.findViewById(R.id.bank_tv_title);
            bank_tv_date = (TextView) v.findViewById(R.id.bank_tv_date);
        }
    }
}
