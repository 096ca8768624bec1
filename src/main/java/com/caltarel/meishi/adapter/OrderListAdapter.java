/*
 * Backs a list of orders, built from a copy of the given items. getView fills each recycled row
 * from one item and picks the action buttons from the item's status code. It gives each button and
 * the row a ButtonClickListener that holds the position, the item and an action code. On click,
 * that listener passes the item to the single OnOrderActionListener set through setListener.
 * markItemCancelledById and removeItem change items in place and then refresh the list.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.R;
import com.caltarel.meishi.netresponse.OrderListResult;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;

public class OrderListAdapter<T extends OrderListResult.OrderListItem> extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<T> items;
    /**
     * Given a placeholder drawable, which getView also sets itself when an item has no goods info
     * or no image URL.
     */
    private ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);

    /**
     * May stay null: every dispatch in ButtonClickListener checks it, so clicks do nothing until
     * setListener is called.
     */
    OnOrderActionListener listener;
    private static final int colorRed = Color.parseColor("#ff5151");
    private static final int colorGray = Color.parseColor("#999999");
    private static final int colorDivider = Color.parseColor("#e8e8e8");

    public void setListener(OnOrderActionListener listener) {
        this.listener = listener;
    }

    /**
     * Copies theItems into a new list, so later changes to the caller's list do not reach the
     * adapter; a null theItems gives an empty adapter.
     */
    public OrderListAdapter(Context ctx,ArrayList<T> theItems) {
        this.inflater = LayoutInflater.from(ctx);
        this.items = new ArrayList<T>();
        if(theItems!=null){
            this.items.addAll(theItems);
        }
    }

    /**
     * With clearFirst true this replaces the contents, and a null or empty theItems then leaves
     * the list empty; with false it appends. Either way the list is redrawn.
     */
    public void updateItems(ArrayList<T> theItems,boolean clearFirst){
        if(clearFirst)
            this.items.clear();

        if(theItems!=null && theItems.size()>0)
            this.items.addAll(theItems);

        this.notifyDataSetChanged();
    }

    /**
     * Changes only the first item whose id equals id, setting status 2 so getView shows the
     * status-2 buttons. If id is null or nothing matches, nothing changes and no refresh happens.
     */
    public void markItemCancelledById(String id) {
        if (id == null) {
            return;
        }
        for (T item: items) {
            if (item.id != null && item.id.equals(id)) {
                item.status = 2;
                this.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Matches the item through ArrayList.remove(Object), so the item's equals decides which entry
     * goes; only the first match is removed.
     */
    public void removeItem(T item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        // A new row is inflated only when there is no view to recycle; its holder is stored as the
        // tag so later binds skip the findViewById lookups.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.my_order_list_item,null);
            holder=new OrderViewHolder();
            convertView.setTag(holder);

            holder.orderNoText = ((TextView) convertView.findViewById(R.id.tv_order_no));
            holder.orderStatusText = ((TextView) convertView.findViewById(R.id.tv_order_status));
            holder.goodImage = ((ImageView) convertView.findViewById(R.id.iv_good));
            holder.goodNameText = ((TextView) convertView.findViewById(R.id.tv_good_name));
            holder.goodPriceText = ((TextView) convertView.findViewById(R.id.tv_good_price));
            holder.buyCountText = ((TextView) convertView.findViewById(R.id.tv_buy_count));
            holder.totalPriceText = ((TextView) convertView.findViewById(R.id.tv_total_price));
            holder.buttonsLayout = convertView.findViewById(R.id.ll_btns);
            holder.button1 = ((Button) convertView.findViewById(R.id.btn1));
            holder.button2 = ((Button) convertView.findViewById(R.id.btn2));
            holder.styleText = (TextView) convertView.findViewById(R.id.tv_style);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        // Goods fields are read only when goods_info is present; otherwise the text is cleared, so
        // a recycled row does not keep the previous order's goods.
        final OrderListResult.OrderListItem item = items.get(position);
        holder.orderNoText.setText("订单编号："+item.id);
        holder.buyCountText.setText("x" + item.num);

        if (item.goods_info != null) {
            holder.goodNameText.setText(item.goods_info.title);
            holder.goodPriceText.setText("￥" + item.goods_info.price);
            if(!TextUtils.isEmpty(item.goods_info.image))
                imageLoader.loadImage(item.goods_info.image,holder.goodImage);
            else
                holder.goodImage.setImageResource(R.drawable.loading_common_img);
        } else {
            holder.goodNameText.setText("");
            holder.goodPriceText.setText("");
            holder.goodImage.setImageResource(R.drawable.loading_common_img);
        }

        holder.totalPriceText.setText("￥"+item.total_price);

        // The style line is hidden with GONE rather than left blank, so it takes no space when the
        // item has no style.
        if (!TextUtils.isEmpty(item.style)) {
            holder.styleText.setVisibility(View.VISIBLE);
            holder.styleText.setText(item.style);
        } else {
            holder.styleText.setVisibility(View.GONE);
            holder.styleText.setText("");
        }

        holder.orderStatusText.setText(AppConstants.OrderStatus.getStatusText(item.status));
        // Rows are recycled, so buttons and their listeners are reset first; without this a row
        // that held a status-1 order would keep its pay button and old listener when it shows an
        // order with another status.
        holder.buttonsLayout.setVisibility(View.GONE);
        holder.button1.setVisibility(View.GONE);
        holder.button2.setVisibility(View.GONE);
        holder.button1.setOnClickListener(null);
        holder.button2.setOnClickListener(null);

        // Status 3 shows one button that dispatches ACTION_VIEW_LOGISTICS.
        if (item.status == 3) {
            holder.buttonsLayout.setVisibility(View.VISIBLE);
            holder.button2.setVisibility(View.GONE);
            holder.button1.setVisibility(View.VISIBLE);
            holder.button1.setText("查看物流");
            holder.button1.setTextColor(colorRed);
            holder.button1.setBackgroundResource(R.drawable.order_list_btn_bg1);
            holder.button1.setOnClickListener(new ButtonClickListener(position, item,
                    ButtonClickListener.ACTION_VIEW_LOGISTICS));
        } else if (item.status == 4) {
            holder.buttonsLayout.setVisibility(View.VISIBLE);
            holder.button2.setVisibility(View.GONE);
            holder.button1.setVisibility(View.VISIBLE);
            // is_pub 1 shows a greyed button with no listener; any other value shows an active
            // button wired to ACTION_SHARE.
            if (item.is_pub == 1) {
                holder.button1.setText("已晒单");
                holder.button1.setTextColor(colorDivider);
                holder.button1.setBackgroundResource(R.drawable.order_list_btn_bg3);
            } else {
                holder.button1.setTextColor(colorRed);
                holder.button1.setBackgroundResource(R.drawable.order_list_btn_bg1);
                holder.button1.setText("去晒单");
                holder.button1.setOnClickListener(new ButtonClickListener(position, item, ButtonClickListener.ACTION_SHARE));
            }
        } else if (item.status == 2) {
            holder.buttonsLayout.setVisibility(View.VISIBLE);
            holder.button1.setVisibility(View.VISIBLE);
            holder.button1.setText("取消订单");
            // The cancel button is always shown for status 2, but it gets a listener only when
            // can_refund is 1; otherwise it is styled as disabled and a tap dispatches nothing.
            if (item.can_refund == 1) {
                holder.button1.setOnClickListener(new ButtonClickListener(position, item, ButtonClickListener.ACTION_CANCEL));
                holder.button1.setTextColor(colorGray);
                holder.button1.setBackgroundResource(R.drawable.order_list_btn_bg2);
            } else {
                holder.button1.setTextColor(colorDivider);
                holder.button1.setBackgroundResource(R.drawable.order_list_btn_bg3);
            }
        } else if (item.status == 1) {
            holder.buttonsLayout.setVisibility(View.VISIBLE);
            holder.button1.setVisibility(View.VISIBLE);
            holder.button1.setText("取消订单");
            holder.button1.setTextColor(colorGray);
            holder.button1.setBackgroundResource(R.drawable.order_list_btn_bg2);
            holder.button1.setOnClickListener(new ButtonClickListener(position, item, ButtonClickListener.ACTION_CANCEL));
            holder.button2.setVisibility(View.VISIBLE);
            holder.button2.setText("去支付");
            holder.button2.setTextColor(colorRed);
            holder.button2.setBackgroundResource(R.drawable.order_list_btn_bg1);
            holder.button2.setOnClickListener(new ButtonClickListener(position, item, ButtonClickListener.ACTION_PAY));
        }


        // Action -1 matches no button action, so a tap on the row itself reaches onItemClick
        // through the final else in onClick.
        convertView.setOnClickListener(new ButtonClickListener(position,item,-1));

        return convertView;
    }

    /**
     * Holds the row's child views found once at inflation.
     */
    public static class OrderViewHolder {
        public TextView orderNoText;
        public TextView orderStatusText;
        ImageView goodImage;
        TextView goodNameText;
        TextView goodPriceText;
        TextView buyCountText;
        TextView totalPriceText;
        View buttonsLayout;
        Button button1;
        Button button2;
        TextView styleText;
    }

    /**
     * Captures the position and item at bind time; since getView creates a new one on every bind,
     * a recycled row never reports an earlier item.
     */
    final class ButtonClickListener implements View.OnClickListener{

        int position;
        OrderListResult.OrderListItem item;
        int action;

        static final int ACTION_VIEW_LOGISTICS = 1;
        static final int ACTION_SHARE = 2;
        static final int ACTION_CANCEL = 3;
        static final int ACTION_PAY = 4;

        public ButtonClickListener(int position, OrderListResult.OrderListItem item, int action) {
            this.position = position;
            this.item = item;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            // Branches on the clicked view's id first: either button id routes by action, iv_good
            // routes to onGoodImageClick, and any other view goes to onItemClick.
            if(v.getId()==R.id.btn1 || v.getId()==R.id.btn2){
                if (action == ACTION_VIEW_LOGISTICS) {
                    if (listener != null) {
                        listener.onLogisticsClick(position, item);
                    }
                } else if (action == ACTION_SHARE) {
                    if (listener != null) {
                        listener.onShareClick(position, item);
                    }
                } else if (action == ACTION_CANCEL) {
                    if (listener != null) {
                        listener.onCancelClick(position, item);
                    }
                } else if (action == ACTION_PAY) {
                    if (listener != null) {
                        listener.onPayClick(position, item);
                    }
                }
            } else if (v.getId() == R.id.iv_good) {
                if (listener != null) {
                    listener.onGoodImageClick(position, item);
                }
            } else {
                if(listener !=null){
                    listener.onItemClick(position,item);
                }
            }
        }
    };

    /**
     * Receives each order action together with the list position and item that were bound when the
     * click listener was made.
     */
    public interface OnOrderActionListener {
        void onItemClick(int position, OrderListResult.OrderListItem item);
        void onGoodImageClick(int position, OrderListResult.OrderListItem item);
        void onLogisticsClick(int position, OrderListResult.OrderListItem item);
        void onShareClick(int position, OrderListResult.OrderListItem item);
        void onCancelClick(int position, OrderListResult.OrderListItem item);
        void onPayClick(int position, OrderListResult.OrderListItem item);
    }

}
