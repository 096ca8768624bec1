/*
 * Backs the shopping-cart list: each cart item becomes a row with a select toggle, quantity
 * stepper, prices and delete button, and items whose status is not 0 are greyed out below a single
 * separator row that offers to clear them. The adapter keeps its own item list plus a selection
 * list; quantity and selection taps change these in place and call updateTotals, which sends the
 * sums to ShopCartActivity. Deleting and clearing first ask for confirmation, then call the
 * activity and change the local list only inside the callback the activity is given, after which
 * ensureSeparator puts the separator back before the first invalid item.
 */
package com.caltarel.meishi.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.imageloader.view.RoundedCornerRecyclingImageView;
import com.caltarel.meishi.netresponse.ShopCartListResult;
import com.caltarel.meishi.ui.ShopCartActivity;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopCartAdapter2 extends BaseAdapter {

    private ShopCartActivity activity;
    /**
     * Working list copied from the constructor argument; it holds the real items plus at most one
     * separatorItem, and getItems hands out this same list.
     */
    private List<ShopCartListResult.ShopCartItem> items = new ArrayList<ShopCartListResult.ShopCartItem>();
    private ImageLoaderHelper imageLoader;

    private int cornerRadius = 0;

    /**
     * Items chosen for checkout; the tap handlers and selectAllValid only add items with status 0,
     * and updateTotals sums this list alone.
     */
    private List<ShopCartListResult.ShopCartItem> selectedItems = new ArrayList();

    private String statPageId;

    private String statKeyPrefix;

    private String statTag;

    // Placeholder entry that separates valid items from invalid ones
    private ShopCartListResult.ShopCartItem separatorItem;

    /**
     * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1
     * so ListView recycles rows only into rows of the same layout.
     */
    private static final int TYPE_ITEM = 0;

    private static final int TYPE_SEPARATOR = 1;

    public ShopCartAdapter2(ShopCartActivity activity,
                            List<ShopCartListResult.ShopCartItem> items,
                            String statPageId, String statTag, String statKeyPrefix) {
        this.activity = activity;
        this.imageLoader = activity.imageLoader;
        cornerRadius = DensityUtils.dip2px(activity, 4.0F);
        if (items != null)
            this.items.addAll(items);

        // The separator is an empty ShopCartItem recognised by identity, never by its fields; it
        // must exist before ensureSeparator runs so the remove call can find it.
        separatorItem = new ShopCartListResult.ShopCartItem();
        ensureSeparator();

        this.statPageId = statPageId;
        this.statKeyPrefix = statKeyPrefix;
        this.statTag = statTag;
    }

    /**
     * Returns the live list, so changes made by the caller change what the adapter shows.
     */
    public List<ShopCartListResult.ShopCartItem> getItems() {
        return items;
    }

    public List<ShopCartListResult.ShopCartItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Reinserts the separator before the first item whose status is not 0. For [A(0), B(0), C(1),
     * D(1)] the result is [A, B, sep, C, D]; with no such item the list ends up without a
     * separator. Items are not reordered, so a valid item that comes after an invalid one stays
     * below the separator; sortItems does the grouping.
     */
    private void ensureSeparator() {
        if (separatorItem != null) {
            // Removing first keeps at most one separator in the list and lets the loop below look
            // at real items only.
            items.remove(separatorItem);
        }
        for (int i = 0; i < items.size(); i++) {
            ShopCartListResult.ShopCartItem item = items.get(i);
            if (item.status != 0) {
                items.add(i, separatorItem);
                break;
            }
        }
    }

    /**
     * Stable split into valid items and items whose status is not 0, rebuilt as valid items, then
     * the separator, then the invalid items. The separator is added only when at least one invalid
     * item exists. Refreshes the rows and the totals afterwards.
     */
    public void sortItems() {
        List<ShopCartListResult.ShopCartItem> sold = new ArrayList();
        List<ShopCartListResult.ShopCartItem> invalid = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            ShopCartListResult.ShopCartItem item = items.get(i);
            if (item.status != 0) {
                invalid.add(item);
            } else
                sold.add(item);
        }
        items.clear();
        items.addAll(sold);
        if (invalid.size() > 0) {
            // Drops any copy of the separator that the loop put among the valid items, so exactly
            // one separator sits between the two groups.
            items.remove(separatorItem);
            items.add(separatorItem);
            items.addAll(invalid);
        }
        notifyDataSetChanged();
        updateTotals();
    }

    /**
     * Selects the leading run of items, stopping at the first invalid item or the separator. This
     * relies on valid items coming first, as sortItems and ensureSeparator arrange. Totals are not
     * recomputed here.
     */
    public void selectAllValid() {
        selectedItems.clear();
        for (ShopCartListResult.ShopCartItem item : items) {
            if (item.status != 0)
                break;
            if (separatorItem != null && item == separatorItem)
                break;

            selectedItems.add(item);
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Separator rows and item rows use different layouts and binders, chosen by identity in
        // getItemViewType.
        int type = getItemViewType(position);
        if (type == TYPE_SEPARATOR)
            convertView = bindSeparatorView(convertView, position);
        else if (type == TYPE_ITEM)
            convertView = bindItemView(convertView, position);

        return convertView;
    }

    private View bindItemView(View convertView, int position) {
        ShopCartItemHolder holder;
        // A recycled view always comes from a row of the same view type, so its tag holds a
        // ShopCartItemHolder, which its constructor set.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.shopcart_item, null);
            holder = new ShopCartItemHolder(convertView);
        } else {
            holder = (ShopCartItemHolder) convertView.getTag();
        }
        holder.bind(convertView, items.get(position), position);
        return convertView;
    }

    /**
     * The separator row holds no per-position data, so a recycled view is returned unchanged; a
     * new one gets a ClearInvalidHolder that tags the view and wires the clear button.
     */
    private View bindSeparatorView(View convertView, int position) {
        if (convertView == null) {
            convertView = View.inflate(activity,
                    R.layout.shopcart_seperate_item, null);
            new ClearInvalidHolder(convertView);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        ShopCartListResult.ShopCartItem item = items.get(position);
        // Identity check, so no real item can be taken for the separator whatever its fields hold.
        if (item == separatorItem)
            return TYPE_SEPARATOR;
        else
            return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // separatorItem is assigned in the constructor and never reassigned, so this returns 2 for
        // a constructed adapter.
        return separatorItem != null ? 2 : 1;
    }

    /**
     * Binds the separator row's clear button once per inflated view; the click logs two statistics
     * events and then asks for confirmation through clearInvalidItems.
     */
    class ClearInvalidHolder {
        TextView clearButton;

        ClearInvalidHolder(View convertView) {
            convertView.setTag(this);
            clearButton = (TextView) convertView.findViewById(R.id.tv_clear);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // *****************************************统计，友盟，同济
                    StatisticsHelper.logUmengEvent(activity, statPageId,
                            "clear_unsale");
                    StatisticsHelper.logTongjiEvent(activity, statTag,
                            statKey("clear_unsale"));
                    clearInvalidItems();
                }
            });
        }
    }

    /**
     * Holds one item row's views and the item currently bound to it; the row's tappable views
     * share a single listener that reads item at click time.
     */
    class ShopCartItemHolder {
        ImageView selectIcon;
        RoundedCornerRecyclingImageView image;
        View mask;
        TextView name;
        TextView color;
        View minusButton;
        View plusButton;
        TextView buyNum;
        TextView marketPrice;
        TextView price;
        View subAmountRow;
        TextView subAmount;
        TextView benefit;
        TextView freeShipping;
        ImageView deleteButton;
        View topLine;

        ShopCartListResult.ShopCartItem item;

        /**
         * Views are looked up once per inflated row. itemClickListener is a field initializer,
         * which runs before this constructor body, so it is already set when the listeners are
         * attached below.
         */
        public ShopCartItemHolder(View convertView) {
            selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
            image = (RoundedCornerRecyclingImageView) convertView
                    .findViewById(R.id.iv_good);
            image.setDrawableRadius(cornerRadius);
            mask = convertView.findViewById(R.id.view_mask);
            // Partial transparency on the mask's background (alpha 140 out of 255); bind shows the
            // mask only for invalid items.
            mask.getBackground().setAlpha(140);
            mask.setVisibility(View.GONE);
            name = (TextView) convertView.findViewById(R.id.tv_good_name);
            color = (TextView) convertView.findViewById(R.id.tv_select_color);
            minusButton = convertView.findViewById(R.id.btn_minus);
            plusButton = convertView.findViewById(R.id.btn_plus);
            buyNum = (TextView) convertView.findViewById(R.id.tv_buy_num);
            marketPrice = (TextView) convertView
                    .findViewById(R.id.tv_market_price);
            // Draws the market price with a line through it, next to the current price.
            marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            price = (TextView) convertView.findViewById(R.id.tv_price);
            subAmountRow = convertView.findViewById(R.id.rl_sub_amount);
            subAmount = (TextView) convertView.findViewById(R.id.tv_sub_amount);
            benefit = (TextView) convertView.findViewById(R.id.tv_fuli);
            freeShipping = (TextView) convertView.findViewById(R.id.tv_baoyou);
            deleteButton = (ImageView) convertView
                    .findViewById(R.id.iv_delete);
            topLine = convertView.findViewById(R.id.top_line);
            topLine.setVisibility(View.INVISIBLE);
            selectIcon.setOnClickListener(itemClickListener);
            minusButton.setOnClickListener(itemClickListener);
            plusButton.setOnClickListener(itemClickListener);
            deleteButton.setOnClickListener(itemClickListener);
            image.setOnClickListener(itemClickListener);
            convertView.setTag(this);
        }

        /**
         * Sets every piece of state in the row, because a recycled view may last have shown an
         * item with a different status, selection or quantity.
         */
        private void bind(View convertView,
                          ShopCartListResult.ShopCartItem item, int position) {
            // The top divider is hidden only on the first row.
            if (position == 0) {
                topLine.setVisibility(View.INVISIBLE);
            } else {
                topLine.setVisibility(View.VISIBLE);
            }
            // Stored so itemClickListener acts on the item now shown rather than one shown earlier
            // in this view.
            this.item = item;
            if (item.status == 0) {
                selectIcon.setEnabled(true);
                mask.setVisibility(View.GONE);
                if (selectedItems.contains(item))
                    selectIcon.setImageResource(R.drawable.shopcart_selected);
                else
                    selectIcon.setImageResource(R.drawable.shopcart_unselect);

                // Plus is enabled while num is below max_buy_num and minus while num is above 1;
                // with num 1 and max_buy_num 5, minus is disabled and plus enabled.
                if (item.num >= item.max_buy_num) {
                    plusButton.setEnabled(false);
                    plusButton
                            .setBackgroundResource(R.drawable.shopcart_num_add_none);
                } else {
                    plusButton.setEnabled(true);
                    plusButton
                            .setBackgroundResource(R.drawable.shopcart_num_add);
                }
                if (item.num <= 1) {
                    minusButton.setEnabled(false);
                    minusButton
                            .setBackgroundResource(R.drawable.shopcart_num_reduce_none);
                } else {
                    minusButton.setEnabled(true);
                    minusButton
                            .setBackgroundResource(R.drawable.shopcart_num_reduce);
                }
            } else {
                // Invalid items cannot be selected or change quantity; the select icon stays
                // enabled but shows a delete image and, when tapped, deletes the item.
                mask.setVisibility(View.VISIBLE);
                selectIcon.setImageResource(R.drawable.shopcart_select_del);
                selectIcon.setEnabled(true);
                minusButton.setEnabled(false);
                minusButton
                        .setBackgroundResource(R.drawable.shopcart_num_reduce_none);
                plusButton
                        .setBackgroundResource(R.drawable.shopcart_num_add_none);
                plusButton.setEnabled(false);
            }
            imageLoader.loadImage(item.image, image);
            name.setText(this.item.title);
            if (!TextUtils.isEmpty(this.item.options)) {
                color.setText(this.item.options);
            } else {
                color.setText("");
            }
            buyNum.setText(String.valueOf(this.item.num));
            marketPrice.setText(formatPrice(this.item.market_price));
            price.setText(formatPrice(this.item.price));
            subAmount.setText(formatSubtotal(this.item));
            if (!TextUtils.isEmpty(this.item.benefit)) {
                benefit.setText(this.item.benefit);
                benefit.setVisibility(View.VISIBLE);
            } else {
                benefit.setText("");
                benefit.setVisibility(View.GONE);
            }
            // The free-shipping label is hidden for every item.
            freeShipping.setVisibility(View.GONE);

            applyStatusColors(convertView, item.status);
        }

        /**
         * Valid rows get a white background, normal text colours and the subtotal row; invalid
         * rows get a grey background, grey text and no subtotal.
         */
        private void applyStatusColors(View view, int status) {
            if (status == 0) {
                view.setBackgroundColor(Color.parseColor("#ffffff"));
                int temShopPrice = Color.parseColor("#ff4c39");
                name.setTextColor(Color.parseColor("#333333"));
                price.setTextColor(temShopPrice);
                buyNum.setTextColor(Color.parseColor("#333333"));
                subAmountRow.setVisibility(View.VISIBLE);
            } else {
                view.setBackgroundColor(Color.parseColor("#f5f5f5"));
                int disableColor = Color.parseColor("#999999");
                name.setTextColor(disableColor);
                price.setTextColor(disableColor);
                buyNum.setTextColor(disableColor);
                subAmountRow.setVisibility(View.GONE);
            }
        }

        /**
         * Reads item when clicked, so one listener serves whatever item the recycled row shows; it
         * tells the buttons apart by view id.
         */
        View.OnClickListener itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_minus:
                        if (item.status == 0) {
                            // *****************************************统计，友盟，同济
                            StatisticsHelper.logUmengEvent(activity, statPageId,
                                    "item_minus");
                            StatisticsHelper.logTongjiEvent(activity, statTag,
                                    statKey("item_minus"));
                            // Only lowers a quantity above 1: num 3 becomes 2 and the subtotal
                            // becomes price * 2. The row's views are updated directly, without
                            // notifyDataSetChanged.
                            int buyNumValue = item.num;
                            if (buyNumValue > 1) {
                                buyNumValue = buyNumValue - 1;
                                item.num = buyNumValue;
                                buyNum.setText(String.valueOf(buyNumValue));
                                subAmount.setText(formatSubtotal(item));

                                // Changing the quantity also selects the item, so the new amount
                                // counts towards the totals.
                                if (!selectedItems.contains(item)) {
                                    selectedItems.add(item);
                                    selectIcon
                                            .setImageResource(R.drawable.shopcart_selected);
                                }
                                // Runs after item.num changes so the totals sent to the activity
                                // use the new quantity.
                                updateTotals();
                                if (item.num >= item.max_buy_num) {
                                    plusButton.setEnabled(false);
                                    plusButton
                                            .setBackgroundResource(R.drawable.shopcart_num_add_none);
                                } else {
                                    plusButton.setEnabled(true);
                                    plusButton
                                            .setBackgroundResource(R.drawable.shopcart_num_add);
                                }
                                if (item.num <= 1) {
                                    minusButton.setEnabled(false);
                                    minusButton
                                            .setBackgroundResource(R.drawable.shopcart_num_reduce_none);
                                } else {
                                    minusButton.setEnabled(true);
                                    minusButton
                                            .setBackgroundResource(R.drawable.shopcart_num_reduce);
                                }
                            }
                        }
                        break;
                    case R.id.btn_plus:
                        if (item.status == 0) {

                            // *****************************************统计，友盟，同济
                            StatisticsHelper.logUmengEvent(activity, statPageId,
                                    "item_buynum_add");
                            StatisticsHelper.logTongjiEvent(activity, statTag,
                                    statKey("item_plus"));

                            int buyNumValue = item.num;
                            // Raises the quantity up to max_buy_num; with num 4 and max_buy_num 5,
                            // num becomes 5, the limit toast appears and plus is disabled.
                            if (buyNumValue < item.max_buy_num) {
                                buyNumValue = buyNumValue + 1;
                                item.num = buyNumValue;
                                buyNum.setText(String.valueOf(buyNumValue));
                                subAmount.setText(formatSubtotal(item));
                                if (!selectedItems.contains(item)) {
                                    selectedItems.add(item);
                                    selectIcon
                                            .setImageResource(R.drawable.shopcart_selected);
                                }
                                updateTotals();
                                if (item.num >= item.max_buy_num) {
                                    Toast.makeText(activity, "您最多只能购买"
                                            + item.max_buy_num + "份",
                                            Toast.LENGTH_SHORT).show();
                                    plusButton.setEnabled(false);
                                    plusButton
                                            .setBackgroundResource(R.drawable.shopcart_num_add_none);
                                } else {
                                    plusButton.setEnabled(true);
                                    plusButton
                                            .setBackgroundResource(R.drawable.shopcart_num_add);
                                }
                                if (item.num <= 1) {
                                    minusButton.setEnabled(false);
                                    minusButton
                                            .setBackgroundResource(R.drawable.shopcart_num_reduce_none);
                                } else {
                                    minusButton.setEnabled(true);
                                    minusButton
                                            .setBackgroundResource(R.drawable.shopcart_num_reduce);
                                }
                            }
                        }
                        break;
                    // On a valid item this toggles selection and recomputes the totals; on an
                    // invalid item the same icon asks to delete it.
                    case R.id.iv_select:
                        if (item.status == 0) {
                            if (selectedItems.contains(item)) {
                                // *****************************************统计，友盟，同济
                                StatisticsHelper.logUmengEvent(activity,
                                        statPageId, "item_select_0");
                                StatisticsHelper.logTongjiEvent(activity,
                                        statTag, statKey("item_select_0"));
                                selectedItems.remove(item);
                                selectIcon
                                        .setImageResource(R.drawable.shopcart_unselect);
                            } else {
                                // *****************************************统计，友盟，同济
                                StatisticsHelper.logUmengEvent(activity,
                                        statPageId, "item_select_1");
                                StatisticsHelper.logTongjiEvent(activity,
                                        statTag, statKey("item_select_1"));
                                selectedItems.add(item);
                                selectIcon
                                        .setImageResource(R.drawable.shopcart_selected);
                            }

                            updateTotals();
                        } else {
                            // *****************************************统计，友盟，同济
                            StatisticsHelper.logUmengEvent(activity, statPageId,
                                    "item_delete");
                            StatisticsHelper.logTongjiEvent(activity, statTag,
                                    statKey("item_delete"));
                            confirmDelete(item);
                        }
                        break;
                    case R.id.iv_delete:
                        // *****************************************统计，友盟，同济
                        StatisticsHelper.logUmengEvent(activity, statPageId,
                                "item_delete");
                        StatisticsHelper.logTongjiEvent(activity, statTag,
                                statKey("item_delete"));
                        confirmDelete(item);
                        break;
                    // Among the views given this listener only the product image reaches here,
                    // opening the goods detail for the bound item.
                    default:
                        // *****************************************统计，友盟，同济
                        StatisticsHelper.logUmengEvent(activity, statPageId,
                                "item_godetail");
                        StatisticsHelper.logTongjiEvent(activity, statTag,
                                statKey("item_godetail"));
                        activity.openGoodsDetail(item);
                        break;
                }
            }
        };
    }

    /**
     * Event keys for the second statistics call are the configured prefix followed by the given
     * key.
     */
    private String statKey(String key) {
        return this.statKeyPrefix + key;
    }

    /**
     * Two decimals after the currency sign, for example 12.5 gives "￥12.50".
     */
    private String formatPrice(double priceValue) {
        String strPrice = new DecimalFormat("#0.00").format(priceValue);
        return '￥' + strPrice;
    }

    /**
     * Line total is unit price times quantity before formatting: price 9.9 and num 3 give
     * 29.700000000000003, shown as "小计：￥29.70".
     */
    private String formatSubtotal(ShopCartListResult.ShopCartItem item) {
        String strPrice = new DecimalFormat("#0.00").format(item.price
                * item.num);
        return "小计：" + '￥' + strPrice;
    }

    /**
     * Sums over the selected items only: one item with price 12.5, market_price 20 and num 2 sends
     * price 25, saving 40 - 25 = 15 and count 1. With nothing selected it sends 0, 0 and 0.
     */
    public void updateTotals() {
        int size = selectedItems.size();
        double price = 0;
        double market_price = 0;
        for (ShopCartListResult.ShopCartItem item : selectedItems) {
            price += item.price * item.num;
            market_price += item.num * item.market_price;
        }
        activity.updatePriceSummary(price, market_price - price, size);
    }

    /**
     * After confirmation the activity performs the delete; the local list changes only when the
     * activity runs the inner listener, so the rows stay as they are until then.
     */
    private void confirmDelete(final ShopCartListResult.ShopCartItem item) {
        showConfirmDialog("确定要删除吗？", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.deleteItem(item, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        items.remove(item);
                        // Removing an invalid item reruns ensureSeparator, which drops the
                        // separator once the last invalid item is gone.
                        if (item.status != 0) {
                            selectedItems.remove(item);
                            ensureSeparator();
                        } else {
                            selectedItems.remove(item);
                        }
                        updateTotals();
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Shows a dialog that cannot be dismissed with back or outside taps; the positive button
     * closes it and then calls listener with a null view, and the negative button only closes it.
     */
    private void showConfirmDialog(String message,
                                   final View.OnClickListener listener) {
        new AlertDialog.Builder(activity).setTitle("提示").setMessage(message)
                .setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null)
                            listener.onClick(null);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Asks for confirmation, then passes every item whose status is not 0 to the activity's
     * clearCart and removes them locally once clearCart runs the callback.
     */
    private void clearInvalidItems() {

        showConfirmDialog("确定要清空所有失效商品吗？", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Collected after confirmation and held in a final variable so the callback
                // removes exactly the items sent to clearCart.
                final ArrayList<ShopCartListResult.ShopCartItem> invalidItems = new ArrayList();
                for (ShopCartListResult.ShopCartItem item : items) {
                    if (item.status != 0)
                        invalidItems.add(item);
                }
                activity.clearCart(invalidItems, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Once all collected items are removed, ensureSeparator finds no item with
                        // status other than 0 among them and leaves the separator out.
                        items.removeAll(invalidItems);
                        ensureSeparator();
                        notifyDataSetChanged();
                    }
                });
            }
        });

    }

}
