/*
 * Holds the paged talk list for a screen and the TalkDataSourceFactory that feeds it. The factory
 * creates TalkDataSource instances on demand, and the PagedList config makes them load 20-row
 * pages. refresh invalidates the factory's current source so the Paging library asks for a new one
 * and starts again from page 1. setDialog forwards a new dialog to the factory, and the nested
 * factory lets ViewModelProvider build the model with an Application and a Dialog.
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

import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.viewdatasource.TalkDataSource;
import com.pritelor.chinsotalk.viewdatasource.TalkDataSourceFactory;

import java.util.HashMap;

public class TalkViewModel extends ViewModel {
    private static final String DEBUG_TAG = "##TalkViewModel";

    public LiveData<PagedList<HashMap>> talkPagedList;
    private TalkDataSourceFactory talkDataSourceFactory;
    private Application mApplication;
    private Dialog mDialog;


    public TalkViewModel(Application mApplication, Dialog mDialog){
        this.mApplication = mApplication;
        this.mDialog = mDialog;
        init();

    }

    private void init() {
        DLog.d(DEBUG_TAG, "## TalkViewModel");

        // The factory is kept in a field so refresh and setDialog can reach the source it creates.
        talkDataSourceFactory = new TalkDataSourceFactory(mApplication, mDialog);
        // With PAGE_SIZE at 20, the first load hint, page size and prefetch distance are all 20.
        // loadAfter is triggered once the user scrolls within 20 items of the end, and
        // placeholders stay off so the list only grows as pages arrive.
        PagedList.Config config = (new PagedList.Config.Builder())
                .setEnablePlaceholders(false)
                .setInitialLoadSizeHint(TalkDataSource.PAGE_SIZE)
                .setPageSize(TalkDataSource.PAGE_SIZE)
                .setPrefetchDistance(TalkDataSource.PAGE_SIZE)
                .build();

        // No data source exists until this LiveData becomes active; only then does the builder
        // call the factory's create.
        talkPagedList = (new LivePagedListBuilder(talkDataSourceFactory, config)).build();

    }

    public void refresh() {
        // Invalidation makes the builder call create again, which builds a new TalkDataSource with
        // the current dialog and runs loadInitial from page 1. getTalkDataSource returns null
        // until the list has been observed, so refresh is only valid after that.
        talkDataSourceFactory.getTalkDataSource().invalidate();
    }

    // 화면이 다시 만들어지면 (회전 등) 새 화면의 dialog로 바꾼다
    public void setDialog(Dialog mDialog) {
        this.mDialog = mDialog;
        // Only data sources created after this call get the new dialog; the current one keeps the
        // old dialog until the next refresh.
        talkDataSourceFactory.setDialog(mDialog);
    }


    public static class TalkViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private Application mApplication;
        private Dialog mDialog;

        public TalkViewModelFactory(Application mApplication, Dialog mDialog){
            this.mApplication = mApplication;
            this.mDialog = mDialog;
        }

        /**
         * modelClass is ignored, and a TalkViewModel is always built from the stored Application
         * and Dialog. ViewModelProvider calls this only when no model is stored for the owner, so
         * a recreated screen reuses the old model and must pass its dialog through setDialog.
         */
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new TalkViewModel(mApplication, mDialog);
        }
    }

}
