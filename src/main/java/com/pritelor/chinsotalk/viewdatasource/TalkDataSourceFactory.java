/*
 * Creates a new TalkDataSource each time the Paging library asks for one, passing it the
 * Application and Dialog this factory holds. It keeps the latest source so a view model can
 * invalidate it, and publishes each new source through a LiveData.
 */
package com.pritelor.chinsotalk.viewdatasource;

import android.app.Application;
import android.app.Dialog;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

public class TalkDataSourceFactory extends DataSource.Factory {

    private TalkDataSource talkDataSource;
    private MutableLiveData<TalkDataSource> mutableLiveData;
    private  Application mApplication = null;
    private Dialog mDialog;

    public TalkDataSourceFactory(Application mApplication, Dialog mDialog){
        // 전역 변수 등 데이터소스 공통 자료를 넘기기 위해 클래스 설정
        this.mApplication = mApplication;
        this.mDialog = mDialog;
        mutableLiveData = new MutableLiveData<TalkDataSource>();
    }

    @Override
    public DataSource create() {
        // The source keeps the dialog it was built with, so setDialog only reaches sources created
        // after the call.
        talkDataSource = new TalkDataSource(mApplication, mDialog);
        // postValue is used because create can run off the main thread; observers receive the new
        // source later, on the main thread.
        mutableLiveData.postValue(talkDataSource);
        return talkDataSource;
    }

    public void setDialog(Dialog mDialog){
        this.mDialog = mDialog;
    }

    public TalkDataSource getTalkDataSource(){
        return talkDataSource;
    }

    public MutableLiveData<TalkDataSource> getMutableLiveData(){
        return mutableLiveData;
    }

}
