/*
 * Shows the signed-in user's shopping cart, lets them pick items and a delivery address, and sends
 * the chosen items to the server for a pre-checkout check. onCreate loads the cart list, and
 * showCartResult builds a fresh ShopCartAdapter2 plus a single address header above the list.
 * checkout posts the selected cart ids and quantities. On success it opens the order completion
 * screen; on a validation failure it opens a bottom dialog listing the rejected items, whose
 * quantities markErrorItems has already corrected in place. The adapter calls back into the public
 * methods to update the price bar, delete items, empty the cart and open goods details, and
 * screens that return results trigger a reload.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.adapter.ShopCartAdapter;
import com.caltarel.meishi.adapter.ShopCartAdapter2;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.category.CityRepository;
import com.caltarel.meishi.category.ShopCartCounter;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.OrderReceiveAddress;
import com.caltarel.meishi.netresponse.ShopCartListResult;
import com.caltarel.meishi.netresponse.ShopCartListResult.ShopCartItem;
import com.caltarel.meishi.netresponse.ShopCartPayPreResult;
import com.caltarel.meishi.netresponse.ShopCartPayPreResult.ErrorCartItem;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every request builds the same Basic Authorization header from the session's email and password
 * whenever a user is logged in. Every user action is logged to both analytics loggers under
 * TAG_STAT and PAGE_STAT_NAME.
 */
public class ShopCartActivity extends BaseActivity {

    /**
     * Result code a goods detail screen may return to make this screen reload the cart (see
     * onActivityResult).
     */
    public static final int RESULT_REFRESH = 9999;
    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them to decide
     * whether to take an address or reload the cart.
     */
    private static final int REQUEST_SELECT_ADDRESS = 1;
    private static final int REQUEST_CREATE_ADDRESS = 2;
    private static final int REQUEST_COMPLETE_ORDER = 3;
    private static final int REQUEST_GOODS_DETAIL = 4;
    /**
     * Page name for the second analytics logger; its event keys usually carry the goods context
     * produced by buildStatKey.
     */
    static String PAGE_STAT_NAME ="msj_ShopCartPage";
    private String TAG_STAT = "ShopCartPage";
    /**
     * Filled from the "goods_source" intent extra; it is only used inside analytics keys.
     */
    String goodsSource = "";
    /**
     * Filled from the "goodsSource" intent extra; when it is not empty, it is sent as the
     * goodsSource parameter on delete and empty-cart requests.
     */
    String goodsSourceAlt = "";
    /**
     * Goods id the screen was opened with; it leads every analytics key built by buildStatKey.
     */
    String goodsId = "";
    /**
     * Tracks the select-all toggle only; it is not reset when the cart is reloaded, so it can
     * disagree with a newly built adapter.
     */
    boolean allSelected = false;
    private XListView cartListView;
    //地址相关
    private View addressHeaderView;
    private View addAddressView;
    private View selectedAddressView;
    /**
     * The address the checkout will use. It is set from the cart response or from the address
     * screens, and it may be null or have a null id, which blocks checkout.
     */
    private OrderReceiveAddress selectedAddress;
    private TextView receiverNameView;
    private TextView receiverPhoneView;
    private TextView receiverAddressView;
    //底部总价
    private LinearLayout selectAllLayout;
    private ImageView selectIcon;
    private TextView selectText;
    private TextView totalPriceView;
    private TextView economyView;
    private TextView submitView;
    //check result dialog
    private Dialog checkDialog;
    private TextView confirmButton;
    private TextView cancelButton;
    private XListView dialogListView;
    private ShopCartAdapter2 cartAdapter;
    /**
     * Both buttons dismiss the dialog first. Confirm refreshes the main list, because
     * markErrorItems changed the quantities and selections, and then calls checkout(false) to
     * resubmit without showing precondition toasts. Cancel only refreshes the list.
     */
    private OnClickListener dialogClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            checkDialog.dismiss();
            if (confirmButton == v) {
                StatisticsHelper.logUmengEvent(ShopCartActivity.this, TAG_STAT, "check_dialog_comfirm");
                StatisticsHelper.logTongjiEvent(ShopCartActivity.this, PAGE_STAT_NAME, "check_dialog_comfirm");
                if (cartAdapter != null) {
                    cartAdapter.notifyDataSetChanged();
                }
                // showToast is false because the user already went through the checks once; if
                // they now fail, for example because every item was deselected, nothing happens.
                checkout(false);
            } else if (cancelButton == v) {
                StatisticsHelper.logUmengEvent(ShopCartActivity.this, TAG_STAT, "check_dialog_cancel");
                StatisticsHelper.logTongjiEvent(ShopCartActivity.this, PAGE_STAT_NAME, "check_dialog_cancel");
                if (cartAdapter != null) {
                    cartAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    // items that failed the checkout check
    private ArrayList<ShopCartListResult.ShopCartItem> errorCartItems = new ArrayList<ShopCartListResult.ShopCartItem>();
    // adapter for the error items in the check dialog
    ShopCartAdapter errorItemAdapter = null;

    /**
     * Intent extras must be read before the bars and list are built, because buildStatKey, used by
     * the listeners and adapters, reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_cart);
        goodsId = getIntent().getStringExtra("goods_id");
        goodsSource = getIntent().getStringExtra("goods_source");
        goodsSourceAlt = getIntent().getStringExtra("goodsSource");
        initTitleBar();
        initBottomBar();
        initCartList();
        // The first load shows the loading indicator; later reloads from onActivityResult do the
        // same.
        loadCart(true);
    }

    @Override
    protected void onResume() {
        StatisticsHelper.recordEvent(TAG_STAT);
        StatisticsHelper.logUmengEvent(ShopCartActivity.this, TAG_STAT, "page_show");
        StatisticsHelper.logTongjiEvent(ShopCartActivity.this, PAGE_STAT_NAME, buildStatKey("page_show"));
        super.onResume();
    }

    /**
     * Builds "<goodsId>_<goodsSource>_<key>". An empty source becomes "[]" and an empty id becomes
     * nothing. Example: id "12", no source, key "back" gives "12_[]_back". Id empty, source
     * "home", key "back" gives "_home_back". Key "" gives a prefix ending in "_", such as
     * "12_[]_", which is passed to adapters and the order screen.
     */
    private String buildStatKey(String key) {
        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(goodsId)){
            sb.append(goodsId);
        }else{
            sb.append("");
        }

        if(!TextUtils.isEmpty(goodsSource)){
            sb.append("_");
            sb.append(goodsSource);
        }else{
            sb.append("_[]");
        }
        sb.append("_").append(key);
        return sb.toString();
    }

    @Override
    protected void onPause() {
        StatisticsHelper.recordPageView(TAG_STAT);
        super.onPause();
    }

    private void initTitleBar() {
        findViewById(R.id.ll_title_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsHelper.logUmengEvent(ShopCartActivity.this, TAG_STAT, "back");
                StatisticsHelper.logTongjiEvent(ShopCartActivity.this, PAGE_STAT_NAME, buildStatKey("back"));
                ShopCartActivity.this.finish();
            }
        });
        TextView preTitleView = (TextView) findViewById(R.id.tv_pre_title);
        // The pre-title text is derived from the launching intent by CommonUtils.getFourSpaces.
        preTitleView.setText(CommonUtils.getFourSpaces(getIntent()));

        findViewById(R.id.iv_title_right).setVisibility(View.GONE);
        TextView middleTitle = (TextView) findViewById(R.id.tv_title_middle);
        middleTitle.setText("购物车");
    }

    /**
     * Wires the select-all toggle and the submit button. Totals are recalculated by the adapter
     * after each toggle, so the price bar stays in step.
     */
    private void initBottomBar() {
        selectAllLayout = (LinearLayout) findViewById(R.id.ll_select_all);
        selectAllLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is flipped before the branch, so the branch describes the new state:
                // true selects all valid items, false deselects every item.
                allSelected = !allSelected;
                if (allSelected) {
                    StatisticsHelper.logUmengEvent(ShopCartActivity.this, TAG_STAT, "select_all_1");
                    StatisticsHelper.logTongjiEvent(ShopCartActivity.this, PAGE_STAT_NAME, buildStatKey("select_all_1"));
                    selectIcon.setImageResource(R.drawable.shopcart_selected);
                    selectText.setText("全选");
                    if (cartAdapter != null) {
                    	cartAdapter.selectAllValid();
                    }
                } else {
                    StatisticsHelper.logUmengEvent(ShopCartActivity.this, TAG_STAT, "select_all_0");
                    StatisticsHelper.logTongjiEvent(ShopCartActivity.this, PAGE_STAT_NAME, buildStatKey("select_all_0"));
                    selectIcon.setImageResource(R.drawable.shopcart_unselect);
                    selectText.setText("全选");
                    if (cartAdapter != null) {
                    	cartAdapter.deselectAll();
                    }
                }
                // The adapter recomputes totals after either branch; it presumably reports them
                // through updatePriceSummary.
                if (cartAdapter != null) {
                	cartAdapter.updateTotals();
                }
            }
        });
        selectIcon = (ImageView) findViewById(R.id.iv_select);
        selectText = (TextView) findViewById(R.id.tv_select);
        selectIcon.setImageResource(R.drawable.shopcart_unselect);

        totalPriceView = (TextView) findViewById(R.id.tv_total_price);
        economyView = (TextView) findViewById(R.id.tv_economy);

        submitView = (TextView) findViewById(R.id.tv_submit);
        submitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.logUmengEvent(ShopCartActivity.this, TAG_STAT, "tally_up");
                StatisticsHelper.logTongjiEvent(ShopCartActivity.this, PAGE_STAT_NAME, buildStatKey("tally_up"));
                // showToast is true so the user is told which precondition (empty cart, nothing
                // selected, no address) stopped the checkout.
                checkout(true);
            }
        });
    }

    /**
     * 结算购物车
     *
     * @param showToast
     */
    private void checkout(boolean showToast) {
        // The checks run in a fixed order: the cart is not empty, at least one item is selected,
        // and the address has an id. Only the first failing check shows a toast, and only when
        // showToast is true.
        if (cartAdapter == null || cartAdapter.getCount() < 1) {
            if (showToast) {
                Toast.makeText(ShopCartActivity.this, "购物车还没有商品哦", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        //验证商品
        List<ShopCartListResult.ShopCartItem> selectedCartItems = cartAdapter.getSelectedItems();
        if (selectedCartItems.size() < 1) {
            if (showToast) {
                Toast.makeText(ShopCartActivity.this, "请至少选中一种商品", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        //验证收货地址
        if (selectedAddress == null || selectedAddress.id == null) {
            if (showToast) {
                Toast.makeText(ShopCartActivity.this, "请先填写收货地址", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        showLoading();
        // Request tag made from the app version name and device id; the same form is used by every
        // request here.
        String TAG = "Version:shopapp" + CommonUtils.getVersionName(ShopCartActivity.this) + ";udid:" + deviceId;
        HashMap<String, String> header = new HashMap<String, String>();
        try {
            if (UserSession.getInstance().userInfo != null) {
                header.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("a_id", selectedAddress.id);
        // Encodes the selection as "cart_id,num" pairs joined by ';'. For example, items a1×2 and
        // b7×1 give "a1,2;b7,1;". The trailing ';' is then dropped. The list is known to be
        // non-empty here, so there is always a character to delete.
        StringBuilder cartBuilder = new StringBuilder();
        for (ShopCartListResult.ShopCartItem item : selectedCartItems) {
            cartBuilder.append(item.cart_id);
            cartBuilder.append(",");
            cartBuilder.append(item.num);
            cartBuilder.append(";");
        }
        cartBuilder.deleteCharAt(cartBuilder.toString().length() - 1);
        params.put("cart_ids", cartBuilder.toString());
        // The current time in milliseconds is sent with every check request.
        params.put("time", System.currentTimeMillis() + "");
        UILApplication.dataManager.request("http://api.shop.example/v5/shopping_cart_check_goods1.php",
                ShopCartPayPreResult.class, TAG, header, params,
                new ContextResponseListener(ShopCartActivity.this, "") {

                    @Override
                    public void onBaseResponse(Object response) {
                        closeLoading();
                        ShopCartPayPreResult result = (ShopCartPayPreResult) response;
                        if (result != null) {
                            // Code 1 means the check passed, -2 means some items failed
                            // validation, and any other code shows the server message or a
                            // fallback text.
                            if (result.code == 1) {
                                if(cartAdapter != null){
                                	// The selected items are read from the adapter again when the
                                	// response arrives, not taken from the request, and removed
                                	// from the shared cart counter before the order screen opens.
                                	ShopCartCounter.getInstance().removeItems(cartAdapter.getSelectedItems());
                                }
                                goToCompleteOrder(result);
                            } else if (result.code == -2) {
                                //数据验证不通过
                                showCheckDialog(result);
                            } else {
                                String msg = "吃得太撑，稍后再试吧";
                                if (!TextUtils.isEmpty(result.msg)) {
                                    msg = result.msg;
                                }
                                Toast.makeText(ShopCartActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ShopCartActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeLoading();
                        Toast.makeText(ShopCartActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 跳转到完善订单页面
     *
     * @param payPreResult
     */
    private void goToCompleteOrder(ShopCartPayPreResult payPreResult) {
        // Passes the chosen address, the whole check result and an analytics prefix. The screen is
        // opened for a result so that returning with code 0 reloads the cart.
        Intent intent = new Intent(ShopCartActivity.this, CompleteShopCartOrderActivity.class);
        intent.putExtra("address", selectedAddress);
        intent.putExtra("pay_pre_result", payPreResult);
        intent.putExtra("umsLabelPre", buildStatKey(""));
        startActivityForResult(intent, REQUEST_COMPLETE_ORDER);
    }

    /**
     * 展示结算验证结果
     *
     * @param payPreResult
     */
    private void showCheckDialog(ShopCartPayPreResult payPreResult) {
        StatisticsHelper.logUmengEvent(ShopCartActivity.this, TAG_STAT, "check_dialog_show");
        StatisticsHelper.logTongjiEvent(ShopCartActivity.this, PAGE_STAT_NAME, buildStatKey("check_dialog_show"));
        // The dialog is built once, on first use. Its window is sized to full width and two thirds
        // of displayHeight, placed at the bottom, and its buttons share dialogClickListener. Later
        // calls only show it again.
        if (checkDialog == null) {
            checkDialog = new AlertDialog.Builder(ShopCartActivity.this).create();
            // The dialog is shown before its window attributes and content view are set; the views
            // looked up below come from that content view.
            checkDialog.show();
            Window window = checkDialog.getWindow();
            LayoutParams params = window.getAttributes();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = displayHeight * 2 / 3;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            window.setContentView(R.layout.shopcart_dialog);
            window.setWindowAnimations(R.style.mystyle);
            checkDialog.setCanceledOnTouchOutside(true);
            checkDialog.setCancelable(false);
            confirmButton = (TextView) window.findViewById(R.id.tv_comfirm);
            cancelButton = (TextView) window.findViewById(R.id.tv_cancel);
            confirmButton.setOnClickListener(dialogClickListener);
            cancelButton.setOnClickListener(dialogClickListener);
            dialogListView = (XListView) window.findViewById(R.id.lv_result);
            dialogListView.setPullRefreshEnable(false);
            dialogListView.updateLoadState(false, false);
        } else {
            checkDialog.show();
        }
        // Rejected items are marked after the dialog is visible. markErrorItems needs
        // dialogListView, which exists from the first build onward.
        if (payPreResult.error_cart != null) {
        	markErrorItems(payPreResult.error_cart);
        }
    }
    
    /**
     * Matches server errors to local items by cart_id and changes them in place. The main list and
     * the dialog therefore show the same objects. cartAdapter must be non-null; checkout
     * guarantees this before a check can fail.
     */
    private void markErrorItems(List<ErrorCartItem> errors) {
        //loop all cart item
        HashMap<String, ShopCartItem> selectedMap = new HashMap<String, ShopCartItem>();
        // Indexes every cart item, not only the selected ones, by cart_id. A duplicate id keeps
        // the last item, and errors for ids missing from the cart are ignored.
        for (ShopCartItem item : cartAdapter.getItems()) {
            selectedMap.put(item.cart_id, item);
        }
        errorCartItems.clear();
        // The list from getSelectedItems is the one that statuses 1 to 3 remove items from below.
        List<ShopCartItem> selectedItems = cartAdapter.getSelectedItems();
        for (ErrorCartItem errorItem : errors) {
            if (selectedMap.containsKey(errorItem.cart_id)) {
                ShopCartItem cartItem = selectedMap.get(errorItem.cart_id);
                //mark cart item;
                errorCartItems.add(cartItem);
                // Every matched error records its raw status and icon, even when the switch has no
                // case for the status.
                cartItem.error_status = errorItem.status;
                cartItem.status_icon = errorItem.goods_status_img;
                // Statuses 1, 2 and 3 set the item status, cut the allowed and ordered quantity to
                // 0, and drop the item from the selection. Status 4 caps the quantity to the
                // server's limit, so max_buy_num "3" sets num to 3.
                switch (errorItem.status) {
                    case 1:
                        cartItem.status = 1;
                        cartItem.max_buy_num = 0;
                        cartItem.num = 0;
                        if (selectedItems.contains(cartItem)) {
                            selectedItems.remove(cartItem);
                        }
                        break;

                    case 2:
                        cartItem.status = 2;
                        cartItem.max_buy_num = 0;
                        cartItem.num = 0;
                        if (selectedItems.contains(cartItem)) {
                            selectedItems.remove(cartItem);
                        }
                        break;
                    case 3:
                        cartItem.status = 3;
                        cartItem.max_buy_num = 0;
                        cartItem.num = 0;
                        if (selectedItems.contains(cartItem)) {
                            selectedItems.remove(cartItem);
                        }
                        break;
                    case 4:
                        try {
                            // max_buy_num arrives as a string. If it does not parse, for example
                            // when it is null or "abc", the limit becomes 0 but num keeps its old
                            // value.
                            cartItem.max_buy_num = Integer.parseInt(errorItem.max_buy_num);
                            cartItem.num = cartItem.max_buy_num;
                        } catch (Exception e) {
                            e.printStackTrace();
                            cartItem.max_buy_num = 0;
                        }
                        break;
                }
            }
        }
        // The main adapter re-sorts after the changes so that marked items move to their sorted
        // place.
        cartAdapter.sortItems();
        // The dialog adapter is created on the first check and reused afterwards; it gets the same
        // errorCartItems list each time.
        if (errorItemAdapter == null) {
            errorItemAdapter = new ShopCartAdapter(ShopCartActivity.this, errorCartItems,TAG_STAT,PAGE_STAT_NAME,buildStatKey(""));
            dialogListView.setAdapter(errorItemAdapter);
        } else {
            errorItemAdapter.setItems(errorCartItems);
        }
    }

    /**
     * Pull-to-refresh and load-more are turned off; the list is only reloaded by loadCart.
     */
    private void initCartList() {
        cartListView = (XListView) findViewById(R.id.lv_shop_list);
        cartListView.setPullRefreshEnable(false);
        cartListView.updateLoadState(false,false);
    }

    /**
     * 加载购物车
     */
    private void loadCart(final boolean showDialog) {
        if (showDialog) {
            showLoading();
        }
        String TAG = "Version:shopapp" + CommonUtils.getVersionName(ShopCartActivity.this) + ";udid:" + deviceId;
        HashMap<String, String> header = new HashMap<String, String>();
        try {
            if (UserSession.getInstance().userInfo != null) {
                header.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The list request sends no parameters; the user is identified by the Authorization
        // header.
        Map<String, String> params = new HashMap<String, String>();

        UILApplication.dataManager.request("http://api.shop.example/v5/shopping_cart_list.php",
                ShopCartListResult.class, TAG, header, params,
                new ContextResponseListener(ShopCartActivity.this, "") {

                    @Override
                    public void onBaseResponse(Object response) {
                        if (showDialog) {
                            closeLoading();
                        }
                        ShopCartListResult result = (ShopCartListResult) response;
                        showCartResult(1, result);
                        // The shared cart counter is rebuilt from the same response after the list
                        // is drawn.
                        ShopCartCounter.getInstance().loadFromResult(result);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (showDialog) {
                            closeLoading();
                        }
                        // A network error is treated as a null result, which makes showCartResult
                        // show a toast and close the screen.
                        showCartResult(1, null);
                    }
                });
    }

    //增加地址View and 展示结果
    private void showCartResult(int type, ShopCartListResult result) {
        if (type == 1) {
            if (result != null) {
                if (result.code == 1) {
                    // Totals start from the server values, and the submit count resets to 0
                    // because the new adapter starts with nothing counted. Later changes come
                    // through updatePriceSummary.
                    totalPriceView.setText("￥" + result.total_price);
                    economyView.setText("为您节省：￥" + result.save_money);
                    submitView.setText("结算（0）");
                    // The address header is added to the list only once, so a reload does not
                    // stack a second header. Later loads only refresh its contents.
                    if (addressHeaderView == null) {
                        View view = getAddressHeaderView(result);
                        cartListView.addHeaderView(view);
                    } else {
                        getAddressHeaderView(result);
                    }

                    // Each successful load replaces the adapter with a new one over the fresh
                    // list. Selections made in the old adapter are not carried over.
                    cartAdapter = new ShopCartAdapter2(ShopCartActivity.this, result.shopping_cart_list,TAG_STAT,PAGE_STAT_NAME,buildStatKey(""));
                    cartListView.setAdapter(cartAdapter);
                    if (result.shopping_cart_list == null || result.shopping_cart_list.size() < 1) {
                        Toast.makeText(ShopCartActivity.this, "购物车还没有商品哦，赶快去商城逛逛吧", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String msg = "吃得太撑，稍后再试吧";
                    if (!TextUtils.isEmpty(result.msg)) {
                        msg = result.msg;
                    }
                    Toast.makeText(ShopCartActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ShopCartActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Inflates the header and wires its two click targets on the first call only, then fills it
     * from the response's address. Each call sets selectedAddress, and a response with no address
     * clears it.
     */
    private View getAddressHeaderView(ShopCartListResult result) {
        if (addressHeaderView == null) {
            addressHeaderView = View.inflate(ShopCartActivity.this, R.layout.select_receive_address_item, null);
            addAddressView = addressHeaderView.findViewById(R.id.rl_add_receive_address);
            addAddressView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticsHelper.logUmengEvent(ShopCartActivity.this, TAG_STAT, "add_address_click");
                    StatisticsHelper.logTongjiEvent(ShopCartActivity.this, PAGE_STAT_NAME, buildStatKey("add_address_click"));
                    Intent intent = new Intent(ShopCartActivity.this, CreateReceiveAddressActivity.class);
                    intent.putExtra("pre_title", "购物车");
                    // The create screen's result is handled under REQUEST_CREATE_ADDRESS, which
                    // reads the "create_address" extra.
                    startActivityForResult(intent, REQUEST_CREATE_ADDRESS);
                }
            });
            selectedAddressView = addressHeaderView.findViewById(R.id.rl_receive_address);
            selectedAddressView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticsHelper.logUmengEvent(ShopCartActivity.this, TAG_STAT, "select_address_click");
                    StatisticsHelper.logTongjiEvent(ShopCartActivity.this, PAGE_STAT_NAME, buildStatKey("select_address_click"));
                    Intent intent = new Intent(ShopCartActivity.this, SelectReceiveAddressActivity.class);
                    intent.putExtra("pre_title", "购物车");
                    // The current selection is passed in so the picker can show it; the choice
                    // comes back in the "select_address" extra.
                    intent.putExtra("sel_address", selectedAddress);
                    startActivityForResult(intent, REQUEST_SELECT_ADDRESS);
                }
            });
            receiverNameView = (TextView) addressHeaderView.findViewById(R.id.tv_receiver);
            receiverPhoneView = (TextView) addressHeaderView.findViewById(R.id.tv_receiver_phone);
            receiverAddressView = (TextView) addressHeaderView.findViewById(R.id.tv_receive_address);
        }
        if (result != null && result.address != null) {
            showReceiveAddress(result.address);
        } else {
            showReceiveAddress((OrderReceiveAddress) null);
        }
        return addressHeaderView;
    }

    /**
     * 展示收货地址信息
     *
     * @param orderReceiveAddress
     */
    private void showReceiveAddress(OrderReceiveAddress orderReceiveAddress) {
        // The field is overwritten even with null, so checkout sees exactly the address that is
        // displayed.
        selectedAddress = orderReceiveAddress;
        // An address counts as present only if it has a non-null id. Otherwise the "add address"
        // row is shown in place of the address details.
        if (orderReceiveAddress != null && orderReceiveAddress.id != null) {
            addAddressView.setVisibility(View.GONE);
            selectedAddressView.setVisibility(View.VISIBLE);
            receiverNameView.setText(CommonUtils.nullToEmpty(orderReceiveAddress.user_name));
            receiverPhoneView.setText(CommonUtils.nullToEmpty(orderReceiveAddress.mobile));
            // The displayed address is city, area and street put together by CityRepository, not
            // the raw address field alone.
            receiverAddressView.setText(CityRepository.getInstance()
                    .getFullAddress(orderReceiveAddress.city_id, orderReceiveAddress.area_id,
                            orderReceiveAddress.address));
        } else {
            addAddressView.setVisibility(View.VISIBLE);
            selectedAddressView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The address screens only take effect on RESULT_OK with data. The order screen triggers a
        // reload on result code 0, and goods detail on RESULT_REFRESH.
        if (requestCode == REQUEST_SELECT_ADDRESS) {
            //选择收货地址
            if (resultCode == RESULT_OK && data != null) {
                OrderReceiveAddress address = (OrderReceiveAddress) data.getSerializableExtra("select_address");
                // showReceiveAddress sets the same field again, so this assignment changes
                // nothing.
                selectedAddress = address;
                showReceiveAddress(selectedAddress);
            }
        } else if (requestCode == REQUEST_CREATE_ADDRESS) {
            //创建收货地址成功
            if (resultCode == RESULT_OK && data != null) {
                OrderReceiveAddress address = (OrderReceiveAddress) data.getSerializableExtra("create_address");
                selectedAddress = address;
                showReceiveAddress(selectedAddress);
            }
        } else if (requestCode == REQUEST_COMPLETE_ORDER) {
            //从订单页返回
            if (resultCode == 0) {
                loadCart(true);
            }
        } else if(requestCode == REQUEST_GOODS_DETAIL){
        	if(resultCode == RESULT_REFRESH){
        		loadCart(true);
        	}
        }
    }

    /**
     * Public so the cart adapter can push new totals after selection or quantity changes. Prices
     * are shown with two decimals, and the count is shown inside the submit button label.
     */
    public void updatePriceSummary(double totalPrice, double economyMoney, int totalNum) {
        totalPriceView.setText("￥" + formatPrice(totalPrice));
        economyView.setText("已为您节省：￥" + formatPrice(economyMoney));
        submitView.setText("结算（" + totalNum + "）");
    }

    /**
     * Always gives at least one integer digit and exactly two decimals, for example 7.5 becomes
     * "7.50" and 0 becomes "0.00".
     */
    private String formatPrice(double price) {
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(price);
    }

    /**
     * Deletes one item on the server. On success it runs the caller's listener with a null view,
     * so the listener must not use its argument. Nothing happens if the item or its cart_id is
     * null.
     */
    public void deleteItem(final ShopCartItem item, final OnClickListener listener) {
        if (item == null || item.cart_id == null) {
            return;
        }
        showLoading();
        String TAG = "Version:shopapp" + CommonUtils.getVersionName(ShopCartActivity.this) + ";udid:" + deviceId;
        HashMap<String, String> header = new HashMap<String, String>();
        try {
            if (UserSession.getInstance().userInfo != null) {
                header.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("do", "del");
        params.put("cart_id", item.cart_id);
        if (!TextUtils.isEmpty(goodsSourceAlt)) {
            params.put("goodsSource", goodsSourceAlt);
        }
        UILApplication.dataManager.request("http://api.shop.example/v5/do_shopping_cart.php",
                BaseResult.class, TAG, header, params,
                new ContextResponseListener(ShopCartActivity.this, "") {

                    @Override
                    public void onBaseResponse(Object response) {
                        closeLoading();
                        BaseResult result = (BaseResult) response;
                        if (result != null && result.code == 1) {
                        	// Only items with status 0 are removed from the shared counter; items
                        	// marked with a non-zero status by markErrorItems are skipped.
                        	if(item.status == 0){
                        		ShopCartCounter.getInstance().removeCartItem(item.cart_id, item.goods_id);
                        	}
                            if (listener != null) {
                                listener.onClick(null);
                            }
                        } else {
                            if (result != null && !TextUtils.isEmpty(result.msg)) {
                                Toast.makeText(ShopCartActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ShopCartActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeLoading();
                        Toast.makeText(ShopCartActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Empties the given items on the server with one request. The ids are joined with commas and
     * the trailing comma is dropped, so a1 and b7 give "a1,b7". An empty or null list returns
     * before any request, which also keeps deleteCharAt from failing.
     */
    public void clearCart(ArrayList<ShopCartItem> items, final OnClickListener listener) {
        if (items == null || items.size() < 1) {
            return;
        }
        showLoading();
        String TAG = "Version:shopapp" + CommonUtils.getVersionName(ShopCartActivity.this) + ";udid:" + deviceId;
        HashMap<String, String> header = new HashMap<String, String>();
        try {
            if (UserSession.getInstance().userInfo != null) {
                header.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("do", "empty");
        StringBuilder cartBuilder = new StringBuilder();
        for (ShopCartItem item : items) {
            cartBuilder.append(item.cart_id);
            cartBuilder.append(",");
        }
        cartBuilder.deleteCharAt(cartBuilder.length() - 1);
        params.put("cart_ids", cartBuilder.toString());
        if (!TextUtils.isEmpty(goodsSourceAlt)) {
            params.put("goodsSource", goodsSourceAlt);
        }
        UILApplication.dataManager.request("http://api.shop.example/v5/do_shopping_cart.php",
                BaseResult.class, TAG, header, params,
                new ContextResponseListener(ShopCartActivity.this, "") {

                    @Override
                    public void onBaseResponse(Object response) {
                        closeLoading();
                        BaseResult result = (BaseResult) response;
                        if (result != null && result.code == 1) {
                            // Unlike deleteItem, a successful empty does not update the shared
                            // cart counter; the counter is only rebuilt on the next loadCart.
                            if (listener != null) {
                                listener.onClick(null);
                            }
                        } else {
                            if (result != null && !TextUtils.isEmpty(result.msg)) {
                                Toast.makeText(ShopCartActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ShopCartActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeLoading();
                        Toast.makeText(ShopCartActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                    }
                });
    }

	/**
	 * Opens the goods detail screen with an empty goods source. It is started for a result so that
	 * returning RESULT_REFRESH reloads the cart.
	 */
	public void openGoodsDetail(ShopCartItem item) {
		if(item == null){
			return;
		}
		Intent goodsDetail =new Intent(this,GoodsDetailActivity.class);
		goodsDetail.putExtra("sourceContent", "shopcart");
		goodsDetail.putExtra("id", item.goods_id);
		goodsDetail.putExtra("goodsSource","");
		startActivityForResult(goodsDetail, REQUEST_GOODS_DETAIL);
	}

}
