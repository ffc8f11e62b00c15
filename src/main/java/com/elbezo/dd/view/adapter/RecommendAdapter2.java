package com.elbezo.dd.view.adapter;

import android.content.Context;

import com.elbezo.dd.http.protocols.ProtocolPayRecommned.Shop;

import java.util.List;

/**
 * The recommended products of the payment-success page; the cells are those of
 * {@link RecommendAdapter}.
 */
public class RecommendAdapter2 extends RecommendAdapter {

	public RecommendAdapter2(Context context, List<Shop> shops) {
		super(context, shops);
	}
}
