/*
 * Calls onLoadMore with the next page number when the last visible row of the LinearLayoutManager
 * comes within VISIBLE_THRESHOLD of the end. The loading flag blocks repeat requests until the
 * item count rises past the recorded baseline. All state changes happen inside onScrolled, so
 * nothing is requested before the list scrolls.
 */
package com.pritelor.chinsotalk.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 목록 끝에 가까워지면 onLoadMore로 다음 페이지를 요청한다.
 * 항목 수가 줄면 (목록을 새로 불러오면) 처음 상태로 돌아간다.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;
    private static final int STARTING_PAGE = 1;

    private final LinearLayoutManager layoutManager;
    private int currentPage = STARTING_PAGE;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        if (totalItemCount < previousTotalItemCount) {
            currentPage = STARTING_PAGE;
            previousTotalItemCount = totalItemCount;
            // An empty list keeps loading true, so no request fires. A shorter non-empty list can
            // request page 2 in this same call.
            loading = totalItemCount == 0;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // Example: with 20 items and last visible position 15, 15 + 5 = 20 is not above 20, so
        // nothing is requested. At position 16, 21 > 20, so page 2 is requested with a total of
        // 20.
        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
