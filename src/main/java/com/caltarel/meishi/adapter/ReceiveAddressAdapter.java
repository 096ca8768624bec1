/*
 * Feeds a list view of delivery addresses, always ending with an "add address" placeholder row,
 * and reports row taps to an AddressActionListener. The constructor copies the caller's list and
 * appends that placeholder. getView hands each row to bindView, which fills a recycled row through
 * an AddressHolder and attaches an AddressClickListener carrying the row's position and item. The
 * selected address, the default address and the mode decide how each row looks. Each setter, and
 * any update or removal that changes the list, calls notifyDataSetChanged so rows are bound again.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.category.CityRepository;
import com.caltarel.meishi.netresponse.OrderReceiveAddress;

import java.util.ArrayList;
import java.util.List;

public class ReceiveAddressAdapter extends BaseAdapter {
    public List<OrderReceiveAddress> addresses;
    /**
     * Marks the placeholder row; bindView matches it with equals, so any address carrying this id
     * is drawn as the add button.
     */
    public static final String NEW_ADDRESS_ID = "-10000";
    private OrderReceiveAddress selectedAddress;
    private OrderReceiveAddress defaultAddress;
    AddressActionListener listener;
    private LayoutInflater inflater;
    private int mode; // 0 : select mode   1: edit mode
    /**
     * 更新地址
     */
    public void updateAddress(OrderReceiveAddress address) {
        // A null address or one with an empty id is ignored, because rows are matched only by id.
        if(address == null || TextUtils.isEmpty(address.id)){
            return;
        }
        if(addresses != null){
            boolean matched = false;
            // Fields are copied into the list's own object rather than replacing it, so the row
            // object keeps its place. Only the first element with the same id is changed.
            for(OrderReceiveAddress a : addresses){
                if(a == null || a.id == null){
                    continue;
                }
                if(a.id.equals(address.id)){
                   matched = true;
                   a.address = address.address;
                   a.city_id = address.city_id;
                   a.is_default = address.is_default;
                   a.mobile = address.mobile;
                   a.province_id = address.province_id;
                   a.user_name = address.user_name;
                   a.area_id = address.area_id;
                   // If selection or default holds another object with the same id, it is
                   // re-pointed at the list's instance so later id checks and getSelectedAddress
                   // see the new data.
                   if(selectedAddress != null && selectedAddress.id != null && selectedAddress.id.equals(a.id)){
                       selectedAddress = a;
                   }
                   if(defaultAddress != null && defaultAddress.id != null && defaultAddress.id.equals(a.id)){
                       defaultAddress = a;
                   }
                   break;
                }
            }
            // The list is redrawn only when some id matched; an unknown address changes nothing.
            if(matched){
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 删除一个地址
     */
    public void removeAddress(OrderReceiveAddress address) {
        // Removal uses the list's equals match. Default and selection are cleared by id, and only
        // when something was actually removed.
        if(addresses.remove(address)){
            if(defaultAddress != null && !TextUtils.isEmpty(defaultAddress.id) && defaultAddress.id.equals(address.id)){
                defaultAddress = null;
            }
            if(selectedAddress != null && !TextUtils.isEmpty(selectedAddress.id) && selectedAddress.id.equals(address.id)){
                selectedAddress = null;
            }
            notifyDataSetChanged();
        }
    }

    public void setSelectedAddress(OrderReceiveAddress selectedAddress) {
        this.selectedAddress = selectedAddress;
        notifyDataSetChanged();
    }
    public OrderReceiveAddress getSelectedAddress() {
        return selectedAddress;
    }

    public void setDefaultAddress(OrderReceiveAddress defaultAddress) {
        this.defaultAddress = defaultAddress;
        notifyDataSetChanged();
    }

    public void setListener(AddressActionListener listener) {
        this.listener = listener;
    }

    public ReceiveAddressAdapter(Context context, List<OrderReceiveAddress> addresses) {
        inflater = LayoutInflater.from(context);
        // The caller's list is copied, so later changes here do not touch it. A null list gives a
        // list holding only the placeholder.
        this.addresses = new ArrayList<OrderReceiveAddress>();
        if(addresses != null) {
            this.addresses.addAll(addresses);
        }
        OrderReceiveAddress newAddress = new OrderReceiveAddress();
        newAddress.id = NEW_ADDRESS_ID;
        // The placeholder is always added last, so getCount is one more than the number of real
        // addresses: two addresses give a count of 3.
        this.addresses.add(newAddress);
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position,convertView,addresses.get(position));
    }

    private View bindView(int position,View convertView, OrderReceiveAddress item) {
        if(convertView == null){
            // A new row is built only when there is no view to reuse. Its holder is stored as the
            // tag, so reused rows skip the findViewById lookups.
            convertView = inflater.inflate(R.layout.receive_address_item_view,null);
            AddressHolder holder = new AddressHolder();
            holder.receiverName = (TextView)convertView.findViewById(R.id.tv_receiver);
            holder.receiverPhone = (TextView)convertView.findViewById(R.id.tv_receiver_phone);
            holder.receiveAddressText = (TextView)convertView.findViewById(R.id.tv_receive_address);
            holder.editText = (TextView)convertView.findViewById(R.id.tv_edit);
            holder.selectIcon = (ImageView)convertView.findViewById(R.id.iv_sel);
            holder.showView = convertView.findViewById(R.id.rl_show);
            holder.addView = convertView.findViewById(R.id.ll_add);
            holder.addText = (TextView)convertView.findViewById(R.id.tv_add);
            holder.setDefaultButton = (Button)convertView.findViewById(R.id.button1);
            holder.editButton = (Button)convertView.findViewById(R.id.button2);
            holder.deleteButton = (Button)convertView.findViewById(R.id.button3);
            holder.lineView = convertView.findViewById(R.id.view_line);
            convertView.setTag(holder);
        }
        AddressHolder holder = (AddressHolder)convertView.getTag();
        holder.receiverName.setText(item.user_name);
        holder.receiverPhone.setText(item.mobile);
        // The name, phone and address text are set even on the placeholder row. That row hides the
        // part that shows them.
        String fullAddress= CityRepository.getInstance().getFullAddress(item.city_id,item.area_id,item.address);
        if(defaultAddress != null && defaultAddress.id.equals(item.id)){
            // The prefix "[默认]" is four characters, so span 0..4 colors exactly the prefix: for
            // "[默认]Main St 1" only "[默认]" turns red.
            String text = "[默认]" + fullAddress;
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5151")),0,4,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.receiveAddressText.setText(spannableStringBuilder);
        }else{
            holder.receiveAddressText.setText(fullAddress);
        }
        // A new listener is made on every bind, so a reused view always reports its current
        // position and item.
        AddressClickListener clickListener = new AddressClickListener(position,item);
        // Reused views may still carry a row click from an earlier bind. It is cleared first, so
        // only select mode, which sets it again below, makes the whole row clickable.
        convertView.setOnClickListener(null);
        if(NEW_ADDRESS_ID.equals(item.id)){ // 新增地址
            holder.showView.setVisibility(View.GONE);
            holder.addView.setVisibility(View.VISIBLE);
            holder.addText.setOnClickListener(clickListener);
            holder.lineView.setVisibility(View.INVISIBLE);
        }else{
            // The divider is set only for rows after index 0. It is hidden when the row sits at
            // index size-1, the slot the constructor gives the placeholder.
            if((position-1) > -1){
                if((position-1) == (addresses.size() -2)){
                    holder.lineView.setVisibility(View.INVISIBLE);
                }else{
                    holder.lineView.setVisibility(View.VISIBLE);
                }
            }
            holder.showView.setVisibility(View.VISIBLE);
            holder.addView.setVisibility(View.GONE);
            if(mode == 0){ // 选择模式
                // The selected row is found by id, so a copy of the selected address with the same
                // id still shows as selected.
                if(selectedAddress != null && selectedAddress.id.equals(item.id)){
                    holder.selectIcon.setImageResource(R.drawable.select_5);
                }else{
                    holder.selectIcon.setImageResource(R.drawable.round_5);
                }
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.editText.setVisibility(View.GONE);
                // In select mode only the whole row listens. A tap reaches onClick with the row
                // view, which falls to the default branch and reports a selection.
                convertView.setOnClickListener(clickListener);
            }else{
                holder.selectIcon.setVisibility(View.GONE);
                holder.editText.setVisibility(View.VISIBLE);
                // In edit mode the three buttons share one listener, and onClick tells them apart
                // by view id.
                holder.setDefaultButton.setOnClickListener(clickListener);
                holder.editButton.setOnClickListener(clickListener);
                holder.deleteButton.setOnClickListener(clickListener);
            }

        }
        return convertView;
    }

    /**
     * Sends a tap to the matching AddressActionListener callback, passing the position and address
     * captured at bind time. Taps are dropped while no listener is set.
     */
    public class AddressClickListener implements View.OnClickListener{
        OrderReceiveAddress address;
        int position;

        public AddressClickListener(int position,OrderReceiveAddress address) {
            this.position = position;
            this.address = address;
        }

        @Override
       public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_add:// 添加地址
                    if(listener!=null){
                        listener.onAddAddressClick();
                    }
                    break;
                case R.id.button1:
                    if(listener!=null){
                        listener.onSetDefaultAddress(position,address);
                    }
                    break;
                case R.id.button2:
                    if(listener!=null){
                        listener.onEditAddress(position,address);
                    }
                    break;
                case R.id.button3:
                    if(listener!=null){
                        listener.onDeleteAddress(position,address);
                    }
                    break;
                // Any view other than the add text or the three buttons, such as the whole row in
                // select mode, counts as selecting this address.
                default:
                    if(listener!=null){
                        listener.onSelectAddress(position,address);
                    }
                    break;
            }
        }


    }
     /**
      * Caches a row's child views so a reused row is filled without searching its layout again.
      */
     private static class AddressHolder{
        TextView receiverName;
        TextView receiverPhone;
        TextView receiveAddressText;
        TextView editText;
        ImageView selectIcon;
        View showView;
        View addView;
        TextView addText;
        Button setDefaultButton;
        Button editButton;
        Button deleteButton;
        View lineView;
    }


    /**
     * Callbacks for row actions. All but onAddAddressClick receive the row position and address
     * captured when the row was bound.
     */
    public static interface AddressActionListener{
        void onSelectAddress(int position,OrderReceiveAddress address);
        void onAddAddressClick();
        void onSetDefaultAddress(int position,OrderReceiveAddress address);
        void onDeleteAddress(int position,OrderReceiveAddress address);
        void onEditAddress(int position,OrderReceiveAddress address);
    }


    public int getMode() {
        return mode;
    }

    /**
     * Changing the mode redraws every row, because bindView swaps the select icon, edit text and
     * listeners according to mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }
}
