/*
 * Holds the paged photo talk list for a screen, built from a PhotoTalkDataSourceFactory with pages
 * sized by PhotoTalkDataSource.PAGE_SIZE. refresh asks that factory for its current data source
 * and invalidates it so the list is rebuilt, and setDialog forwards a new dialog to the factory.
 * The nested factory lets ViewModelProvider build the model with an Application and a Dialog.
 */
package com.pritelor.chinsotalk.viewmodel;

import android.app.Application;
import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.pritelor.chinsotalk.viewdatasource.PhotoTalkDataSource;
import com.pritelor.chinsotalk.viewdatasource.PhotoTalkDataSourceFactory;

import java.util.HashMap;

public class PhotoTalkViewModel extends ViewModel {

    public LiveData<PagedList<HashMap>> talkPagedList;
    private PhotoTalkDataSourceFactory talkDataSourceFactory;
    private Application mApplication;
    private Dialog mDialog;

    public PhotoTalkViewModel(Application mApplication, Dialog mDialog){
        this.mApplication = mApplication;
        this.mDialog = mDialog;
        init();

    }

    private void init() {
        PhotoTalkDataSourceFactory mDataSourceFactory = new PhotoTalkDataSourceFactory(mApplication, mDialog);

        // With placeholders off, the list only grows as pages arrive. The first load hint, page
        // size and prefetch distance all equal PAGE_SIZE, so the next page is requested once the
        // user is within one page of the end.
        PagedList.Config config = (new PagedList.Config.Builder())
                .setEnablePlaceholders(false)
                .setInitialLoadSizeHint(PhotoTalkDataSource.PAGE_SIZE)
                .setPageSize(PhotoTalkDataSource.PAGE_SIZE)
                .setPrefetchDistance(PhotoTalkDataSource.PAGE_SIZE)
                .build();

        // LivePagedListBuilder asks the factory for a data source only when the LiveData becomes
        // active, and asks again after each invalidation.
        talkPagedList = (new LivePagedListBuilder(mDataSourceFactory, config)).build();
        talkDataSourceFactory = mDataSourceFactory;
    }

    public void refresh() {
        // This invalidates whatever getTalkDataSource returns, so the list must already have
        // created a source, which means it has been observed.
        talkDataSourceFactory.getTalkDataSource().invalidate();
    }

    // 화면이 다시 만들어지면 (회전 등) 새 화면의 dialog로 바꾼다
    public void setDialog(Dialog mDialog) {
        this.mDialog = mDialog;
        talkDataSourceFactory.setDialog(mDialog);
    }


    /**
     * ViewModelProvider calls create only when no model is stored for the owner. A factory built
     * later with a new dialog does not change an existing model, which is why setDialog exists.
     */
    public static class PhotoTalkViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private Application mApplication;
        private Dialog mDialog;

        public PhotoTalkViewModelFactory(Application mApplication, Dialog mDialog){
            this.mApplication = mApplication;
            this.mDialog = mDialog;
        }

        /**
         * modelClass is ignored, and a PhotoTalkViewModel is always built from the stored
         * Application and Dialog.
         */
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new PhotoTalkViewModel(mApplication, mDialog);
        }
    }

}
