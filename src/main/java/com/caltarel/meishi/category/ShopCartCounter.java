package com.caltarel.meishi.category;

import com.caltarel.meishi.netresponse.ShopCartListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows whether the shopping cart holds anything, for the cart's red dot: the goods of the cart
 * lines seen (the cart list, goods added, lines removed or ordered), and before the cart list is
 * known the mall's answer whether anything was added (is_add_cart 1).
 */
public class ShopCartCounter {

	private static ShopCartCounter instance;

	private final List<String> goodsIds = new ArrayList<String>();
	private boolean serverHasItems;

	public static synchronized ShopCartCounter getInstance() {
		if (instance == null) {
			instance = new ShopCartCounter();
		}
		return instance;
	}

	public synchronized void setFallbackState(int isAddCart) {
		serverHasItems = isAddCart == 1;
	}

	public synchronized boolean hasItems() {
		return serverHasItems || !goodsIds.isEmpty();
	}

	public synchronized void addGoods(String goodsId, int count) {
		if (count > 0 && !goodsIds.contains(goodsId)) {
			goodsIds.add(goodsId);
		}
	}

	public synchronized void removeCartItem(String cartId, String goodsId) {
		goodsIds.remove(goodsId);
		serverHasItems = false;
	}

	public synchronized void removeItems(List<ShopCartListResult.ShopCartItem> items) {
		if (items != null) {
			for (ShopCartListResult.ShopCartItem item : items) {
				goodsIds.remove(item.goods_id);
			}
		}
		serverHasItems = false;
	}

	/** The cart list is the whole truth: only its orderable lines (status 0) count. */
	public synchronized void loadFromResult(ShopCartListResult result) {
		goodsIds.clear();
		serverHasItems = false;
		if (result != null && result.code == 1 && result.shopping_cart_list != null) {
			for (ShopCartListResult.ShopCartItem item : result.shopping_cart_list) {
				if (item.status == 0 && !goodsIds.contains(item.goods_id)) {
					goodsIds.add(item.goods_id);
				}
			}
		}
	}
}
