package com.elbezo.dd.cube.loadmore;

/**
 * Loads the next page for a LoadMoreContainerBase; call loadMoreFinish on the container when done.
 */
public interface LoadMoreHandler {

	void onLoadMore(LoadMoreContainerBase container);
}
