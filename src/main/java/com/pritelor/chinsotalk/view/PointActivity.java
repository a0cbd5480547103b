/*
 * Sells point packs through Google Play Billing and shows the user's point balance from the app
 * server. Tapping a pack button opens a progress dialog and calls purchase. purchase looks up the
 * SkuDetails cached after the billing connection came up and launches the Play purchase flow.
 * Completed purchases arrive in onPurchasesUpdated, which reports each one to the server through
 * Nao and then consumes it. The server's reply comes back through handler, which refreshes the
 * balance via getUserInfo. All these paths share the single dialog field, and most of their
 * outcomes dismiss it.
 */
package com.pritelor.chinsotalk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.nao.Nao;
import com.pritelor.chinsotalk.nao.NaoService;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.EventBus;
import com.pritelor.chinsotalk.util.Util;
import com.github.nikartm.button.FitButton;
import com.google.gson.JsonObject;
import com.nextapps.naswall.NASWall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Registered as the PurchasesUpdatedListener of its own BillingClient, so Play delivers purchase
 * results straight to onPurchasesUpdated.
 */
public class PointActivity extends AppCompatActivity implements View.OnClickListener, PurchasesUpdatedListener {

    private static final String DEBUG_TAG = "##PointActivity";

    private SuperApplication superApp = null;
    private Context mContext;
    /**
     * Progress dialog opened by showDialog before a purchase. It is replaced on each pack tap and
     * dismissed by whichever callback ends the flow. It stays null until the first tap, which is
     * why every dismiss is null-checked.
     */
    private Dialog dialog = null;
    private TextView user_point;
    private ArrayList<HashMap> msgList = null;

    // Billing
    private BillingClient  mBillingClient;
    /**
     * Set only when the SKU detail query succeeds with a non-null list. purchase treats null as
     * not ready and starts no flow.
     */
    private List<SkuDetails> mSkuDetailsListItem;
    /**
     * Product IDs queried from Play. The pack buttons request point_0 to point_4 from this set.
     */
    private List<String> SKU_ID_LIST_INAPP = null;

    /**
     * Receives Nao results on the main thread. what 200 is the code passed with the purchase
     * report in onPurchasesUpdated.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            DLog.d(DEBUG_TAG, "handler : " + msg);
            if (msg.what == 200) {
                try {
                    // A Result.isSuccess of "01" triggers a balance refresh, and anything else
                    // shows a payment error toast. The dialog is closed either way, and it is also
                    // closed when parsing throws.
                    if ("01".equals(Util.jsonParser(msg.obj.toString(), "Result", "isSuccess"))) {
                        getUserInfo();
                    }else{
                        Toast.makeText(mContext, "결제오류!!", Toast.LENGTH_SHORT).show();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception e){
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            } else if (msg.what != 100) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    };

    /**
     * After NASWall reports a successful init, attaches a close listener that shows a toast when
     * the free-points wall is closed.
     */
    NASWall.OnInitListener onNASWallInit = new NASWall.OnInitListener() {

        @Override
        public void OnSuccess() {
            NASWall.setOnCloseListener(new NASWall.OnCloseListener() {

                @Override
                public void OnClose() {
                    Toast.makeText(PointActivity.this, "무료 포인트 적립 종료", Toast.LENGTH_SHORT).show();
                }

            });
        }

    };

    /**
     * Sets up the toolbar, the billing connection and the button listeners. The billing work is
     * asynchronous, so a pack tapped before the SKU details arrive finds mSkuDetailsListItem null,
     * and purchase only closes the dialog.
     */
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point);

        mContext = this;
        superApp = (SuperApplication) getApplicationContext();

        Toolbar toolbar = findViewById(R.id.point_toolbar);
        toolbar.setTitleTextColor(superApp.textColor);
        toolbar.setTitle("포인트 충전");
        toolbar.showOverflowMenu();
        setSupportActionBar(toolbar);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(superApp.actionBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Billing
        SKU_ID_LIST_INAPP = new ArrayList<String>();
        // All six IDs are requested together in the single query made by getSkuDetailList.
        SKU_ID_LIST_INAPP.add("point");
        SKU_ID_LIST_INAPP.add("point_0");
        SKU_ID_LIST_INAPP.add("point_1");
        SKU_ID_LIST_INAPP.add("point_2");
        SKU_ID_LIST_INAPP.add("point_3");
        SKU_ID_LIST_INAPP.add("point_4");

        // enablePendingPurchases lets Play report purchases still awaiting payment.
        // onPurchasesUpdated skips those until they reach PURCHASED.
        mBillingClient = BillingClient.newBuilder(mContext).setListener(this).enablePendingPurchases()
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    DLog.d(DEBUG_TAG, "구글 결제 서버 접속 성공");
                    // Loading SKU details and consuming owned items both need a ready connection,
                    // so they run only here, after setup succeeds.
                    getSkuDetailList();

                    // 이미 구매된 인앱 상품 조회
                    Purchase.PurchasesResult queryPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

                    // Consuming items that are already owned frees them to be bought again. This
                    // path only consumes them and sends nothing to the server.
                    List<Purchase> purchases = queryPurchases.getPurchasesList();
                    for (int i = 0; i < purchases.size(); i++) {
                        // Process the result.
                        Purchase purchase = purchases.get(i);
                        // 결재 성공
                        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                            handlePurchase(purchases.get(i));
                        }
                    }

                } else {
                    DLog.d(DEBUG_TAG, "구글 결제 서버 접속 실패\n오류코드: " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                DLog.d(DEBUG_TAG, "구글 결제 서버 접속 끊김");
            }
        });


        // Balance label, written by getUserInfo.
        user_point = (TextView)findViewById(R.id.user_point);

        FitButton point_free_btn = (FitButton)findViewById(R.id.point_free_btn);
        point_free_btn.setOnClickListener(this);

        FitButton point_4_btn = (FitButton)findViewById(R.id.point_4_btn);
        point_4_btn.setOnClickListener(this);

        FitButton point_3_btn = (FitButton)findViewById(R.id.point_3_btn);
        point_3_btn.setOnClickListener(this);

        FitButton point_2_btn = (FitButton)findViewById(R.id.point_2_btn);
        point_2_btn.setOnClickListener(this);

        FitButton point_1_btn = (FitButton)findViewById(R.id.point_1_btn);
        point_1_btn.setOnClickListener(this);

        FitButton point_0_btn = (FitButton)findViewById(R.id.point_0_btn);
        point_0_btn.setOnClickListener(this);

        FitButton free = findViewById(R.id.point_free_btn);
        free.setOnClickListener(this);

        Button point_qna_btn = findViewById(R.id.point_qna_btn);
        point_qna_btn.setOnClickListener(this);

        // The init listener is set before init so that the success callback is in place when init
        // completes.
        NASWall.setOnInitListener(onNASWallInit);
        NASWall.init(mContext, false);
    }

    /**
     * Called by Play with the result of launchBillingFlow. For each PURCHASED item, it posts the
     * purchase to the server and then consumes it. The server reply goes to handler with what 200,
     * which refreshes the balance and closes the dialog. User cancel and other error codes only
     * close the dialog.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            DLog.d(DEBUG_TAG, "결제에 성공했으며, 아래에 구매한 상품들이 나열됨");
            for (Purchase purchase : purchases) {
                if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;  // 결제 대기중: 결제 완료 후 다시 온다
                DLog.d(DEBUG_TAG, "getOrderId: " + purchase.getOrderId());
                DLog.d(DEBUG_TAG, "getSku: " + purchase.getSkus().get(0));
                DLog.d(DEBUG_TAG, "getPurchaseToken: " + purchase.getPurchaseToken());
                DLog.d(DEBUG_TAG, "getPackageName: " + purchase.getPackageName());
                DLog.d(DEBUG_TAG, "getSignature: " + purchase.getSignature());
                DLog.d(DEBUG_TAG, "getObfuscatedProfileId: " + purchase.getAccountIdentifiers().getObfuscatedProfileId());
                DLog.d(DEBUG_TAG, "##jsonObject : " + purchase.getOriginalJson());

                try {
                    String url = "http://203.0.113.10/" + "api/talk/saveInAppPointV3.do";
                    HashMap appInfoUpdate = new HashMap();
                    appInfoUpdate.put("user_id", superApp.myUserId);
                    // Only the first SKU of the purchase is sent, so a purchase that carries
                    // several SKUs reports just one product ID.
                    appInfoUpdate.put("product_id", purchase.getSkus().get(0));
                    appInfoUpdate.put("app_type", "CS");
                    // The order id is sent as point_key, and the token and package name travel
                    // with it.
                    appInfoUpdate.put("point_key", purchase.getOrderId());
                    appInfoUpdate.put("purchase_token", purchase.getPurchaseToken());
                    appInfoUpdate.put("package_name", purchase.getPackageName());
                    // Nao gets the handler and code 200, which handler treats as the
                    // purchase-report reply. handlePurchase below runs as soon as this call
                    // returns.
                    new Nao(handler, url, mContext, 200).execute(appInfoUpdate);
                } catch(Exception e){
                    e.printStackTrace();
                }

                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            DLog.d(DEBUG_TAG, "사용자에 의해 결제취소");
            if(dialog != null){
                dialog.dismiss();
            }
        } else {
            // Handle any other error codes.
            DLog.d(DEBUG_TAG, "결제가 취소 되었습니다. 종료코드: " + billingResult.getResponseCode());
            if(dialog != null){
                dialog.dismiss();
            }
        }
    }

    // 콜백 인터페이스: 몇몇 결제 요청은 자동으로 처리되며, 소모성 상품으로 지정된 상품의 소모가 완료되었을때 호출
    private ConsumeResponseListener mConsumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String s) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                DLog.d(DEBUG_TAG, "상품을 성공적으로 소모하였습니다. 소모된 상품 => " + s);
            } else {
                DLog.d(DEBUG_TAG, "상품 소모에 실패하였습니다. 오류코드 (" + billingResult.getResponseCode() + "), 대상 상품 코드: " + s);
            }
        }
    };

    // INAPP 구매내역을 구글게 알린다
    private void handlePurchase(Purchase purchase) {
        int state = purchase.getPurchaseState();
        if(state == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            mBillingClient.consumeAsync(consumeParams, mConsumeListener);
        }
    }

    // 판매용 상품 정보요청
    private void getSkuDetailList() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(SKU_ID_LIST_INAPP).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK ) {
                            if (skuDetailsList == null) {
                                DLog.d(DEBUG_TAG, "(인앱) 상품 정보가 존재하지 않습니다.");
                            } else {
                                DLog.d(DEBUG_TAG, "(인앱) 응답 받은 데이터 숫자: " + skuDetailsList.size());
                                for (int i = 0; i < skuDetailsList.size(); i++) {
                                    SkuDetails details = skuDetailsList.get(i);
                                    DLog.d(DEBUG_TAG, details.getSku() + ": " + details.getTitle() + ", " + details.getPrice());
                                    DLog.d(DEBUG_TAG, details.getOriginalJson());
                                }
                                mSkuDetailsListItem = skuDetailsList;
                            }
                        } else {
                            DLog.d(DEBUG_TAG, "(인앱) 상품 정보를 가지고 오던 중 오류가 발생했습니다.\n오류코드: " + billingResult.getResponseCode());
                        }
                    }
                });
    }


    /**
     * Scans the cached SkuDetails for the one whose SKU equals billingKey and launches the Play
     * flow with it. For example, purchase("point_3") stops at the entry for point_3. If the cache
     * is null or lacks the ID, the dialog opened by onClick is dismissed and no flow starts.
     */
    public void purchase(String billingKey){
        // 상품 SkuDetails 설정
        SkuDetails skuDetails = null;
        if(mSkuDetailsListItem != null){
            DLog.d(DEBUG_TAG, "mSkuDetailsListItem.size() : " + mSkuDetailsListItem.size());
            for(int i=0; i<mSkuDetailsListItem.size(); i++){
                SkuDetails details = mSkuDetailsListItem.get(i);
                DLog.d(DEBUG_TAG, "details : " + details);
                if(details.getSku().equals(billingKey)){
                    skuDetails = details;
                    break;
                }
            }

            // 해당 상품이 조회되지 않은 경우 결제를 시작하지 않음
            if(skuDetails == null){
                if(dialog != null){
                    dialog.dismiss();
                }
                return;
            }

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            // launchBillingFlow returns at once. The dialog stays open until onPurchasesUpdated or
            // handler closes it.
            mBillingClient.launchBillingFlow(PointActivity.this, billingFlowParams);

        } else if(dialog != null){
            dialog.dismiss();
        }
    }

    @Override
    public void onResume(){
        DLog.d(DEBUG_TAG, "########## onResume()");

        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult,
                                                         List<Purchase> list) {
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK
                                && list != null) {
                            for(Purchase purchase : list) {
                                handlePurchase(purchase);
                            }

                        }
                    }
                });

        getUserInfo();
        super.onResume();
    }

    /**
     * Builds a Retrofit client on each call and sends {"clientPara":{"user_id":...}} as a string.
     * The reply's Result object supplies isSuccess and user_point.
     */
    private void getUserInfo(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
        NaoService service = retrofit.create(NaoService.class);
        JSONObject requestmsg = new JSONObject();
        requestmsg.put("user_id", superApp.myUserId);

        JSONObject msg = new JSONObject();
        msg.put("clientPara", requestmsg);

        Call<JsonObject> call = service.getUserInfo(msg.toString());
        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                // Retrofit delivers this callback on the main thread, so the label can be set
                // directly.
                if(response.isSuccessful()){
                    JsonObject body = response.body();
                    if (body != null) {
                        DLog.d(DEBUG_TAG, "======================================");
                        // The Gson tree is turned back into text and reparsed with json-simple to
                        // read the fields.
                        JSONObject jo = (JSONObject) JSONValue.parse(String.valueOf(body));
                        JSONObject Result = (JSONObject)jo.get("Result");
                        if("01".equals(Result.get("isSuccess").toString())) {
                            String point = Result.get("user_point").toString();
                            // Example: Result {"isSuccess":"01","user_point":""} shows "0 Point".
                            // Any isSuccess other than "01" also shows "0 Point".
                            if("".equals(point)) {
                                point = "0";
                            }
                            user_point.setText(point + " Point");
                        } else {
                            user_point.setText("0 Point");
                        }
                        // The dialog closes only on a successful response with a body, or in
                        // onFailure. An unsuccessful HTTP status leaves it open.
                        if(dialog != null){
                            dialog.dismiss();
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                DLog.d(DEBUG_TAG, "@@@@@@onFailure");
                if(dialog != null){
                    dialog.dismiss();
                }
            }
        });
    }

    public void onDestroy(){
        DLog.d(DEBUG_TAG, "#### onDestroy");
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void finish() {
        DLog.d(DEBUG_TAG, "#### finish");
        // Returns RESULT_OK with the launching intent to the caller on every finish, including
        // back navigation and the switch to QnA.
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    /**
     * Pack buttons open the progress dialog before purchase, so it covers the SKU lookup and the
     * Play flow. The free button opens NASWall for the current user id. The QnA button opens
     * QnAActivity and closes this screen.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.point_free_btn:
                DLog.d(DEBUG_TAG, "#### point_free_btn Click");
                NASWall.open(PointActivity.this, superApp.myUserId);
                break;
            case R.id.point_0_btn:
                showDialog();
                DLog.d(DEBUG_TAG, "#### point_0_btn Click");
                purchase("point_0");
                break;
            case R.id.point_1_btn:
                showDialog();
                DLog.d(DEBUG_TAG, "#### point_1_btn Click");
                purchase("point_1");
                break;
            case R.id.point_2_btn:
                showDialog();
                DLog.d(DEBUG_TAG, "#### point_2_btn Click");
                purchase("point_2");
                break;
            case R.id.point_3_btn:
                showDialog();
                DLog.d(DEBUG_TAG, "#### point_3_btn Click");
                purchase("point_3");
                break;
            case R.id.point_4_btn:
                showDialog();
                DLog.d(DEBUG_TAG, "#### point_4_btn Click");
                purchase("point_4");
                break;
            case R.id.point_qna_btn:
                DLog.d(DEBUG_TAG, "#### point_qna_btn Click");
                Intent qna = new Intent(mContext, QnAActivity.class);
                mContext.startActivity(qna);
                finish();
                break;
        }
    }

    /**
     * Creates a new progress dialog on each call and stores it in dialog, so later dismiss calls
     * reach only the newest one.
     */
    public void showDialog(){
        dialog = new Dialog(mContext, R.style.NewDialog);
        LayoutInflater  inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view  = inflater.inflate(R.layout.progress_circle, null);
        dialog.setContentView(view);
        dialog.show();
    }


}
