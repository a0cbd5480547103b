/*
 * Binds a list of per-conversation HashMap rows to message list item views, filling each with an
 * avatar, a coloured sender line, "time ago" text, a point label and an unread-count badge. A tap
 * opens ChatActivity for result with request code 5000, unless the row belongs to the current
 * user. A long press asks for confirmation and then deletes the conversation in two steps: first
 * locally through superApp.mDbManager, then on the server through a Nao request that is given the
 * adapter's handler. The row list is shared with the caller by reference, and the context must be
 * an Activity for the tap path.
 */
package com.pritelor.chinsotalk.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.nao.Nao;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;
import com.pritelor.chinsotalk.view.ChatActivity;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    private static final String DEBUG_TAG = "##MessageAdapter";
    /**
     * Held by reference, not copied. Each map is read by string keys such as "user_id", "seq",
     * "days", "times" and "msg_cnt".
     */
    private ArrayList<HashMap> dataList;
    private Context mContext;
    /**
     * Supplies the database manager and myUserId, the id of the logged-in user, which both the
     * click and delete paths use.
     */
    private SuperApplication superApp;
    /**
     * Handed only to the Nao delete request created in createMessage.
     */
    private Handler handler = null;

    // 데이터 설정
    public MessageAdapter(Context context, Handler handler, ArrayList<HashMap> dataList){
        mContext = context;
        // The cast requires the application class to be SuperApplication.
        superApp = (SuperApplication) context.getApplicationContext();
        this.handler = handler;
        this.dataList = dataList;
        // dataList must be non-null, because its size is read here and in getItemCount.
        DLog.d(DEBUG_TAG, "## MessageAdapter dataList : " + dataList.size());
    }

    // 메시지삭제
    private void createMessage(final String user_id, final String seq){

        // Despite the method's name, this only builds a yes/no confirmation dialog, and only the
        // "yes" button deletes anything.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("대화삭제");
        builder.setMessage("선택한 모든 대화가 삭제 됩니다");

        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // dialog를 닫고 대화를 삭제한다.
                dialog.cancel();

                // The local rows are removed first: by seq, then two per-user deletes that pair
                // the other user_id with myUserId. After that the server is sent seq and
                // to_user_id.
                superApp.mDbManager.updateMsg(seq);
                superApp.mDbManager.deleteMsg(seq);
                superApp.mDbManager.deleteMsgUser1(user_id, superApp.myUserId);
                superApp.mDbManager.deleteMsgUser2(user_id, superApp.myUserId);

                String url = "http://203.0.113.1/" + "api/talk/messageDelete.do";
                HashMap param = new HashMap();
                param.put("seq", seq);
                param.put("to_user_id", user_id);

                new Nao(handler, url, mContext, 200, true).execute(param);
            }
        });
        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // The Builder's show() creates and shows its own dialog, so the instance from create() is
        // not used.
        builder.create();
        builder.show();
    }

    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The item is inflated against the list, so the inflater applies the root's layout_*
        // attributes.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_list_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MessageAdapter.ViewHolder holder, int position) {

        // 해당 위치 아이템을 가져옴
        HashMap msgItem = dataList.get(position); // 1개 메시지 데이터
        DLog.d(DEBUG_TAG, "## MessageAdapter msgItem : " + msgItem);

        // Only the three image names go through Util.trim. The other values use "" + get, so a
        // missing key becomes the text "null".
        String file_name        = Util.trim(msgItem.get("user_img"));
        String talk_img         = Util.trim(msgItem.get("talk_img"));
        String cam_img          = Util.trim(msgItem.get("cam_img"));
        String memo             = "" + msgItem.get("memo");
        String uName            = "" + msgItem.get("user_name");
        final String user_id    = "" + msgItem.get("user_id");
        final String user_sex   = "" + msgItem.get("user_sex");
        final String user_age   = "" + msgItem.get("user_age");
        final String seq        = "" + msgItem.get("seq");
        final String mode       = "" + msgItem.get("mode");
        String msg_cnt          = "" + msgItem.get("msg_cnt");
        String bbsPoint         = "" + msgItem.get("chat_point");
        final String point_user_id   = "" + msgItem.get("point_user_id");
        String days             = "" + msgItem.get("days");
        String times            = "" + msgItem.get("times");
        String locale           = "" + msgItem.get("locale");
        String locale_name      = "" + msgItem.get("locale_name");
        String km               = "" + msgItem.get("km");
        String lat              = "" + msgItem.get("lat");
        // The distance shows as "?" when the latitude is the value "100.0" or is blank after
        // trimming.
        if("100.0".equals(lat)) km = "?"; // 위도가 100.0이면 '?'km로 표시해준다.
        if("".equals(Util.trim(lat))) km = "?"; // 위도가 비어 있으면 '?'km로 표시해준다.

        String timeTxt = "";
        // The picture is chosen in order: talk_img, then cam_img, then user_img. For example,
        // user_img "a.jpg", talk_img "" and cam_img "c.jpg" gives talk_img "c.jpg", and then
        // file_name "c.jpg".
        if("".equals(talk_img)) { // 대화명 이미지
            if(!"".equals(cam_img)) { // 대화명 이미지가 없으면 캠 이미지
                talk_img = cam_img;
            }
        }

        // A non-empty talk_img always wins. An empty file_name also takes talk_img, even when that
        // is empty too.
        if(!"".equals(talk_img) || "".equals(file_name)) {
            file_name = talk_img;
        }

        // The thumbnail is the "crop_" variant in the row user's thum folder.
        String thumbUrl = "http://203.0.113.1/upload/talk/" + user_id + "/thum/crop_" + file_name;
        DLog.d(DEBUG_TAG, "## talk_img : " + file_name);

        // times is expected as "HH:MM:SS" and days as an integer string, which Integer.valueOf
        // parses. Examples: days "0" with times "00:05:12" gives "05분 12초전", "01:30:00" gives
        // "01시간 30분전", and days "3" gives "3일전".
        String[] timeData = Util.split(times, ":"); // 시간 데이터 시, 분, 초
        if(Integer.valueOf(days) <= 0) { // 시,분,초전
            if("00".equals(timeData[0]) && !"00".equals(timeData[1])) {
                timeTxt = timeData[1] + "분 " + timeData[2] + "초전";
            } else if("00".equals(timeData[0]) && "00".equals(timeData[1])) {
                timeTxt = timeData[2] + "초전";
            } else if(!"00".equals(timeData[0])) {
                timeTxt = timeData[0] + "시간 " + timeData[1] + "분전";
            }
        } else if(Integer.valueOf(days) > 0) { // 일전
            timeTxt = days + "일전";
        }

        // Both remote and bundled avatars are centre-cropped and then given 20-pixel rounded
        // corners.
        MultiTransformation multi = new MultiTransformation(new CenterCrop(), new RoundedCorners(20));
        // With no image name, a bundled drawable is chosen: the woman image when user_sex is "여",
        // the man image for any other value.
        if("".equals(file_name)) {
            if("여".equals(user_sex)) {
                Glide.with(mContext).load(R.drawable.woman).apply(RequestOptions.bitmapTransform(multi)).into(holder.msgImageView);
            } else {
                Glide.with(mContext).load(R.drawable.man).apply(RequestOptions.bitmapTransform(multi)).into(holder.msgImageView);
            }
        } else {
            Glide.with(mContext).load(thumbUrl).apply(RequestOptions.bitmapTransform(multi)).into(holder.msgImageView);
        }


        // The marker tokens are stripped so that only the message text is shown.
        memo = memo.replace("[CAM_TALK]", "");
        memo = memo.replace("[PHONE_TALK]", "");
        memo = memo.replace("[@#$]", "");

        // The memo is HTML-escaped before being wrapped in bold black font, so characters like <
        // appear as text instead of tags.
        holder.msg_tv_title.setText(Html.fromHtml("<font color='#000000'><b>" + TextUtils.htmlEncode(memo) + "</b></font>"));
        holder.badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        holder.badge.setBadgeMargin(2, 2);
        holder.badge.setTextSize(13f);

        // This builds the shared tail, including the closing font tag. The opening tag and the
        // escaped name are prepended below, in a colour chosen by sex.
        String user_info_html = ", " + TextUtils.htmlEncode(user_sex) +  ", " + TextUtils.htmlEncode(user_age) + ", " + TextUtils.htmlEncode(km) + "Km</font>";
        // The name colour and the badge colour are picked as a pair: one for "여", the other for
        // every other value.
        if("여".equals(user_sex)) {
            holder.badge.setBadgeBackgroundColor(0xff3db7cc); // 청록
            user_info_html = "<font color='#FF0000'>" + TextUtils.htmlEncode(uName) + user_info_html;

        } else {
            holder.badge.setBadgeBackgroundColor(0xffff5a5a); // 빨강
            user_info_html = "<font color='#0100FF'>" + TextUtils.htmlEncode(uName) + user_info_html;
        }

        // A chat_point of exactly "0" shows the free label; any other value is shown followed by
        // "P".
        if("0".equals(bbsPoint)) {
            holder.msg_bbs_point.setText("무료");
        } else {
            holder.msg_bbs_point.setText(bbsPoint + "P");
        }

        holder.msg_tv_name.setText(Html.fromHtml(user_info_html));
        // msg_cnt must parse as an int. Both branches run on every bind, so a recycled holder
        // never keeps a stale badge.
        int msgCount = Integer.parseInt(msg_cnt);
        if (msgCount <= 0) {
            holder.badge.hide();
        } else {
            holder.badge.setText(msg_cnt);
            holder.badge.show();
        }
        holder.msg_tv_time.setText(timeTxt);

        // These are final copies so the anonymous click listener can capture the values computed
        // above.
        final String fileName = file_name;
        final String km_str = km;
        holder.ll_message_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DLog.d(DEBUG_TAG, "## OnClick btn_msg_view");

                // myUserId must be non-null here. Tapping your own row only shows a toast.
                if(superApp.myUserId.equals(user_id)){
                    Toast.makeText(mContext, "본인입니다", Toast.LENGTH_SHORT).show();
                } else {
                    // The extras describe the other user and the conversation. The result comes
                    // back to the hosting Activity under request code 5000, so mContext must be an
                    // Activity or the cast fails.
                    Intent intent = new Intent(mContext, ChatActivity.class);

                    intent.putExtra("seq", seq);
                    intent.putExtra("mode", mode);
                    intent.putExtra("to_user_id", user_id);
                    intent.putExtra("to_user_name", uName);
                    intent.putExtra("to_user_sex", user_sex);
                    intent.putExtra("to_user_age", user_age);
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("point_user_id", point_user_id);
                    intent.putExtra("km", km_str);
                    ((Activity)mContext).startActivityForResult(intent, 5000); // 채팅방
                }
            }
        });

        // 메시지 삭제
        holder.ll_message_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Returning true consumes the long press, so the tap listener does not also fire.
                createMessage(user_id, "" + seq);
                return true;
            }
        });
    }

    // Adapter의 주요 3개함수 입니다
    @Override public int getItemCount() {
        // Follows the caller's list; the caller must notify the adapter after changing it.
        return dataList.size();
    }

    /**
     * This is an inner, non-static class, so it can pass the adapter's mContext to BadgeView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView msg_tv_title, msg_tv_name, msg_tv_time;
        ImageView msgImageView;
        TextView msg_bbs_point;
        LinearLayout ll_message_view;
        BadgeView badge; // 새로운 메시지 배지
        RelativeLayout btn_badge_group;

        public ViewHolder(View v) {
            super(v);

            //Layout에 있는 Widget 객체화
            msg_tv_title = (TextView) v.findViewById(R.id.msg_tv_title);
            msg_tv_name = (TextView) v.findViewById(R.id.msg_tv_name);
            msgImageView = (ImageView) v.findViewById(R.id.msgImageView);
            msg_tv_time = (TextView) v.findViewById(R.id.msg_tv_time);
            msg_bbs_point = (TextView) v.findViewById(R.id.msg_bbs_point);
            btn_badge_group = (RelativeLayout) v.findViewById(R.id.btn_badge_group);

            // The badge is attached to btn_badge_group once per holder, then restyled and shown or
            // hidden on every bind.
            badge = new BadgeView(mContext, btn_badge_group); // 메시지 개수
            ll_message_view = (LinearLayout) v.findViewById(R.id.message_ll_view);
        }
    }
}
