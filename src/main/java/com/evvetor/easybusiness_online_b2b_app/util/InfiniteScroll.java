package com.evvetor.easybusiness_online_b2b_app.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once the list shows its last item whole, then waits until the next page has added
 * items before calling it again; a page that adds none ends the loading.
 */
public abstract class InfiniteScroll extends RecyclerView.OnScrollListener {

    private int loadedCount = 0;
    private boolean loading = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int itemCount = layoutManager.getItemCount();
        if (loading && itemCount > loadedCount) {
            loading = false;
            loadedCount = itemCount;
        }
        if (!loading && layoutManager.findLastCompletelyVisibleItemPosition() >= itemCount - 1) {
            loading = true;
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
