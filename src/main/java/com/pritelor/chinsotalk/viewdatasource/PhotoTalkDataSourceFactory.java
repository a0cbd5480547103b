/*
 * Builds the paging data sources for the photo list: each create call makes a new
 * PhotoTalkDataSource sharing the stored application and dialog, keeps it as the current one, and
 * posts it to a LiveData so observers can reach whichever source is live.
 */
package com.pritelor.chinsotalk.viewdatasource;

import android.app.Application;
import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

public class PhotoTalkDataSourceFactory extends DataSource.Factory {

    private MutableLiveData<PhotoTalkDataSource> mutableLiveData;
    private PhotoTalkDataSource talkDataSource;
    private Application mApplication = null;
    private Dialog mDialog = null;

    public PhotoTalkDataSourceFactory(Application application, Dialog dialog) {

        mApplication = application;
        mDialog = dialog;
        mutableLiveData = new MutableLiveData<PhotoTalkDataSource>();

    }

    @NonNull
    @Override
    public DataSource create() {

        talkDataSource = new PhotoTalkDataSource(mApplication, mDialog);
        mutableLiveData.postValue(talkDataSource);

        return talkDataSource;

    }

    /**
     * Only sources made by later create calls get the new dialog; the dialog of talkDataSource is
     * not touched.
     */
    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    public PhotoTalkDataSource getTalkDataSource() {
        return talkDataSource;
    }

    public MutableLiveData<PhotoTalkDataSource> getMutableLiveData(){

        return  mutableLiveData;

    }

}
