/*
 * Shows a paged list of talk posts filtered by a search mode kept in SuperApplication. It offers
 * four area tabs and a talk_write button that starts MyAllViewActivity. The list comes from
 * TalkViewModel's talkPagedList, which the fragment observes and passes to TalkAdapter. Each tab
 * tap, each swipe-to-refresh and a result with request code 2000 and RESULT_OK calls dataRefresh,
 * which asks the ViewModel to reload. The tabs store searchArea and searchAge before they call
 * dataRefresh, and the static mFragment points to this instance while its view exists.
 */
package com.pritelor.chinsotalk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.adapter.TalkAdapter;
import com.pritelor.chinsotalk.util.ActivityResultEvent;
import com.pritelor.chinsotalk.util.CustomBootstrapStyle;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.EventBus;
import com.pritelor.chinsotalk.view.MyAllViewActivity;
import com.pritelor.chinsotalk.viewmodel.TalkViewModel;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public class TalkFragment extends Fragment implements View.OnClickListener {

	private static final String DEBUG_TAG = "##TalkFragment";
	/**
	 * Static reference to the instance whose view currently exists. It is set in onCreateView and
	 * cleared in onDestroyView only if it still points to this instance, so a newer instance's
	 * reference survives the teardown of an older one.
	 */
	public static Fragment mFragment;
	private Context mContext;
	private SuperApplication superApp = null;
	CustomBootstrapStyle button_style;
	private TextView area_all;
	private TextView area_one;
	private TextView area_two;
	private TextView area_three;
	private TextView talk_write;
	private Dialog dialog;
	private TalkAdapter adapter = null;
	private RecyclerView rv;
	private LinearLayoutManager mLinearLayoutManager;
	private TalkViewModel itemViewModel;
	
	public TalkFragment(){
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.talk_list, container, false);
		DLog.d(DEBUG_TAG, "#######TalkFragment onCreateView");
		EventBus.getInstance().register(this);
		
		mFragment = this;
		mContext = getActivity();
		superApp = (SuperApplication)getActivity().getApplication();
		DLog.d(DEBUG_TAG, "## ===============================");

		// searchAge is reset each time the view is created, and an empty searchArea falls back to
		// "전체". A null searchArea is left as it is, because "".equals(null) is false.
		superApp.searchAge = "";
		if("".equals(superApp.searchArea)){
			superApp.searchArea = "전체";
			superApp.searchAge = "";
		}
		talk_write	= (TextView)rootView.findViewById(R.id.talk_write);
		area_all   	= (TextView)rootView.findViewById(R.id.area_all);
		area_one   	= (TextView)rootView.findViewById(R.id.area_one);
		area_two   	= (TextView)rootView.findViewById(R.id.area_two);
		area_three  = (TextView)rootView.findViewById(R.id.area_three);
		area_all.setOnClickListener(this);
		area_one.setOnClickListener(this);
		area_two.setOnClickListener(this);
		area_three.setOnClickListener(this);
		talk_write.setOnClickListener(this);
		DLog.d(DEBUG_TAG, "## myLat : " + superApp.myLat);
		DLog.d(DEBUG_TAG, "## myLng : " + superApp.myLng);
		DLog.d(DEBUG_TAG, "## superApp.searchSex : "+ superApp.searchSex);
		DLog.d(DEBUG_TAG, "## superApp.searchArea : "+ superApp.searchArea);

		// The dialog is built from progress_circle each time the view is created and then handed
		// to the ViewModel below.
		dialog = new Dialog(mContext,R.style.NewDialog);
		LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View m_view = li.inflate(R.layout.progress_circle,null);
		dialog.setContentView(m_view);	

		rv = (RecyclerView)rootView.findViewById(R.id.rv);
		mLinearLayoutManager = new LinearLayoutManager(getActivity());
		mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rv.setHasFixedSize(true);
		rv.setItemViewCacheSize(20);
		rv.setDrawingCacheEnabled(true);
		rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		rv.setLayoutManager(mLinearLayoutManager);

		// The factory is used only when no TalkViewModel is stored for this fragment yet.
		// setDialog then gives the dialog built above to the ViewModel in both cases, including a
		// ViewModel kept across view recreation.
		itemViewModel = ViewModelProviders.of(this,
				new TalkViewModel.TalkViewModelFactory(getActivity().getApplication(),dialog)).get(TalkViewModel.class);
		itemViewModel.setDialog(dialog);

		adapter = new TalkAdapter(mContext,this);


		rv.setAdapter(adapter);
		// Observing with the view's lifecycle owner removes the observer when the view is
		// destroyed, so a recreated view adds one fresh observer. Each emitted PagedList replaces
		// the adapter's current list through submitList.
		itemViewModel.talkPagedList.observe(getViewLifecycleOwner(), new Observer<PagedList<HashMap>>() {
			@Override
			public void onChanged(PagedList<HashMap> pagedList) {
				DLog.d(DEBUG_TAG, "## pagedList : " + pagedList.size());
				adapter.submitList(pagedList);
			} 
		});

		final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshTalk);
		refreshLayout.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The listener acts only while the layout reports that it is refreshing.
						// It starts the reload and then stops the spinner at once, without waiting
						// for a new PagedList.
						if(refreshLayout.isRefreshing()) {
							dataRefresh();
							refreshLayout.setRefreshing(false);
							DLog.d(DEBUG_TAG, "## refreshLayout : 1");
						}
					}
				}
		);
		// The highlight follows searchArea as restored or defaulted above: the matching tab gets
		// #FF5E00 and the others black. Any other value leaves the layout's own colours in place.
		if("전체".equals(superApp.searchArea)){
			area_all.setTextColor(Color.parseColor("#FF5E00"));
			area_one.setTextColor(Color.parseColor("#000000"));
			area_two.setTextColor(Color.parseColor("#000000"));
			area_three.setTextColor(Color.parseColor("#000000"));
		}else if("지역".equals(superApp.searchArea)){
			area_all.setTextColor(Color.parseColor("#000000"));
			area_one.setTextColor(Color.parseColor("#FF5E00"));
			area_two.setTextColor(Color.parseColor("#000000"));
			area_three.setTextColor(Color.parseColor("#000000"));
		}else if("동네".equals(superApp.searchArea)){
			area_all.setTextColor(Color.parseColor("#000000"));
			area_one.setTextColor(Color.parseColor("#000000"));
			area_two.setTextColor(Color.parseColor("#FF5E00"));
			area_three.setTextColor(Color.parseColor("#000000"));
		}else if("연령대".equals(superApp.searchArea)){
			area_all.setTextColor(Color.parseColor("#000000"));
			area_one.setTextColor(Color.parseColor("#000000"));
			area_two.setTextColor(Color.parseColor("#000000"));
			area_three.setTextColor(Color.parseColor("#FF5E00"));
		}

		return rootView;
	}

	/**
	 * Hands the reload to the ViewModel. The results reach the adapter through the talkPagedList
	 * observer set in onCreateView, not through a return value.
	 */
	public void dataRefresh(){
		itemViewModel.refresh();

	}
	@Subscribe
	public void onActivityResultEvent(ActivityResultEvent event){
		onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DLog.d(DEBUG_TAG, "########## TalkFragment onActivityResult() : " + requestCode + " / " + resultCode);
		// Only request code 2000 with RESULT_OK reloads the list; every other code is only logged.
		if(requestCode == 2000 && resultCode == Activity.RESULT_OK) {
			dataRefresh();
		}
	}
	
	@Override
	public void onDestroyView() {		
		DLog.d(DEBUG_TAG, "####onDestroyView");
		// Pairs with the register call in onCreateView, so the bus stops delivering events once
		// this fragment has no view.
		EventBus.getInstance().unregister(this);
		if (mFragment == this) mFragment = null;
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View v) {
		// Each area tab stores its search mode in SuperApplication, recolours the four tabs and
		// then reloads. The mode is always stored before dataRefresh runs.
		switch (v.getId()) {
		case R.id.area_all:
			// 전체
			DLog.d(DEBUG_TAG, "#### area_all Click");
			superApp.searchArea = "전체";
			superApp.searchAge = "";
			area_all.setTextColor(Color.parseColor("#FF5E00"));
			area_one.setTextColor(Color.parseColor("#000000"));
			area_two.setTextColor(Color.parseColor("#000000"));
			area_three.setTextColor(Color.parseColor("#000000"));
			dataRefresh();
			break;
		case R.id.area_one:
			// 지역
			DLog.d(DEBUG_TAG, "#### area_one Click");
			superApp.searchArea = "지역";
			superApp.searchAge = "";
			area_all.setTextColor(Color.parseColor("#000000"));
			area_one.setTextColor(Color.parseColor("#FF5E00"));
			area_two.setTextColor(Color.parseColor("#000000"));
			area_three.setTextColor(Color.parseColor("#000000"));
			dataRefresh();
			break;
		case R.id.area_two:
			// 동네
			DLog.d(DEBUG_TAG, "#### area_two Click");
			superApp.searchArea = "동네";
			superApp.searchAge = "";
			area_all.setTextColor(Color.parseColor("#000000"));
			area_one.setTextColor(Color.parseColor("#000000"));
			area_two.setTextColor(Color.parseColor("#FF5E00"));
			area_three.setTextColor(Color.parseColor("#000000"));
			dataRefresh();
			break;
		case R.id.area_three:
			// 연령대
			DLog.d(DEBUG_TAG, "#### area_three Click : " + superApp.myUserAge.replaceAll("세", ""));
			superApp.searchArea = "연령대";
			// The age filter is myUserAge with every "세" removed, so "25세" becomes "25". The other
			// three tabs set searchAge to the empty string.
			superApp.searchAge = superApp.myUserAge.replaceAll("세", "");
			area_all.setTextColor(Color.parseColor("#000000"));
			area_one.setTextColor(Color.parseColor("#000000"));
			area_two.setTextColor(Color.parseColor("#000000"));
			area_three.setTextColor(Color.parseColor("#FF5E00"));
			dataRefresh();
			break;
		case R.id.talk_write:
			DLog.d(DEBUG_TAG, "#### talk_write Click");
			// The activity is started with startActivity, not for a result, so this launch returns
			// no result to onActivityResult.
			Intent intent = new Intent(mContext, MyAllViewActivity.class);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}

}
