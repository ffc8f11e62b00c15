/*
 * A ListView that always reports the full height of its rows, so the enclosing layout does the
 * scrolling.
 */
package com.elbezo.dd.view.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 推荐列表：高度展开到全部条目，嵌在ScrollView里时不自己滚动
 */
public class More_Recommend_ListView extends ListView {

	public More_Recommend_ListView(Context context) {
		super(context);
	}

	public More_Recommend_ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A huge AT_MOST height lets ListView measure every row and take their total. Shifting by
		// two keeps the size inside the bits MeasureSpec reserves for it.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
