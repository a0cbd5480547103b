/*
 * Shows photo talk items in a paged three-column grid, with the data coming from
 * PhotoTalkViewModel. The view model's talkPagedList is observed for the life of the view, and
 * each new PagedList is submitted to the adapter. Pull-to-refresh, the order switch and qualifying
 * activity results all go through dataRefresh, which asks the view model to reload. The sort order
 * lives in SuperApplication.photoSearchOrder, so it survives this fragment being rebuilt and is
 * put back onto the switch in onCreateView.
 */
package com.pritelor.chinsotalk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.adapter.PhotoTalkAdapter;
import com.pritelor.chinsotalk.util.ActivityResultEvent;
import com.pritelor.chinsotalk.util.CustomBootstrapStyle;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.EventBus;
import com.pritelor.chinsotalk.viewmodel.PhotoTalkViewModel;
import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public class PhotoTalkFragment extends Fragment implements View.OnClickListener {
    private static final String DEBUG_TAG = "##PhotoTalkFragment";
    private Context mContext;
    /**
     * Static handle to the instance whose view currently exists. onDestroyView clears it only if
     * it still points at this instance, so an older instance being torn down cannot clear a newer
     * one.
     */
    public static Fragment mFragment;
    private SuperApplication superApp = null;
    private PhotoTalkAdapter adapter = null;
    private RecyclerView rv;
    private Dialog dialog;
    private PhotoTalkViewModel itemViewModel;
    private LabeledSwitch order_switch;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.photo_talk_list, container, false);
        DLog.d(DEBUG_TAG,"onCreateView");
        EventBus.getInstance().register(this);
        mContext = getActivity();
        mFragment = this;
        superApp = (SuperApplication) getActivity().getApplication();
        // A progress dialog built from progress_circle; the same instance goes to the view model
        // factory and to setDialog.
        dialog = new Dialog(mContext, R.style.NewDialog);
        LayoutInflater inflaterDlg = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflaterDlg.inflate(R.layout.progress_circle, null);
        dialog.setContentView(dialogView);
        rv = (RecyclerView) v.findViewById(R.id.photo_rv);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,3);
        rv.setLayoutManager(gridLayoutManager);
        // With no item animator, cells change in place without animation when pages load or
        // reload.
        rv.setItemAnimator(null);
        // The view model is scoped to this fragment, so it outlives a recreated view while the
        // fragment lives, and the factory receives the application and the dialog.
        itemViewModel = ViewModelProviders.of(this, new PhotoTalkViewModel.PhotoTalkViewModelFactory(this.getActivity().getApplication(),dialog)).get(PhotoTalkViewModel.class);
        itemViewModel.setDialog(dialog);
        adapter = new PhotoTalkAdapter(mContext, this);
        // Observing with the view's lifecycle owner stops updates when the view is destroyed and
        // avoids stacking a second observer when the view is rebuilt.
        itemViewModel.talkPagedList.observe(getViewLifecycleOwner(), new Observer<PagedList<HashMap>>() {
            @Override
            public void onChanged(PagedList<HashMap> pagedList) {
                DLog.d(DEBUG_TAG, "## pagedList : "+pagedList.size());
                adapter.submitList(pagedList);
            }
        });
        rv.setAdapter(adapter);
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshPhoto);
        refreshLayout.setOnRefreshListener((new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh indicator is cleared right after the reload is requested, not when
                // the new data arrives.
                if (refreshLayout.isRefreshing()) {
                    dataRefresh();
                    refreshLayout.setRefreshing(false);
                    DLog.d(DEBUG_TAG, "## refreshLayout : 1");
                }
            }
        }));
        order_switch = (LabeledSwitch)v.findViewById(R.id.photo_search_top);
        order_switch.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                DLog.d(DEBUG_TAG, "#######order_switch isOn : " + isOn);
                // Each toggle writes one of two fixed order strings into the application and then
                // reloads.
                if (isOn == true) {
                    superApp.photoSearchOrder = "인기";
                } else {
                    superApp.photoSearchOrder = "최신";
                }
                dataRefresh();
            }
        });
        // Any stored order other than the string matched here, including null, shows the switch
        // off.
        if ("인기".equals(superApp.photoSearchOrder)) {
            order_switch.setOn(true);
        } else {
            order_switch.setOn(false);
        }
        CustomBootstrapStyle cb = new CustomBootstrapStyle(mContext);
        DLog.d(DEBUG_TAG, "## photoSearchOrder : " + superApp.photoSearchOrder);
        DLog.d(DEBUG_TAG, "## photoSearchSex : " + superApp.photoSearchSex);
        return v;
    }
    @Override
    public void onClick(View v) {
        v.getId();
    }
    public void dataRefresh() {
        itemViewModel.refresh();
    }
    @Override
    public void onDestroyView() {
        DLog.d(DEBUG_TAG, "####onDestroyView");
        EventBus.getInstance().unregister(this);
        if (mFragment == this) mFragment = null;
        // Leaving the view resets photoSearchMode in the application to "ALL", so the next screen
        // starts from that mode.
        superApp.photoSearchMode = "ALL";
        super.onDestroyView();
    }
    @Subscribe
    public void onActivityResultEvent(final ActivityResultEvent activityResultEvent) {
        onActivityResult(activityResultEvent.getRequestCode(), activityResultEvent.getResultCode(), activityResultEvent.getData());
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        DLog.d(DEBUG_TAG, "########## PhotoTalkFragment onActivityResult() : " + requestCode + " / " + resultCode);
        // Request codes 3000 and 2 with RESULT_OK both reload; any other code or result is only
        // logged.
        if (requestCode == 3000) {
            if (resultCode == Activity.RESULT_OK) {
                dataRefresh();
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                dataRefresh();
            }
        }
    }
}
