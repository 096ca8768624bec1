/*
 * Runs the order confirmation screen for buying a single goods item. It reads the goods, its
 * chosen options and the unit price from the launching intent, then asks the server for a
 * pre-order quote that fills in the address, postage, discounts, points deduction and payable
 * amount. Every change to quantity, points use or address sends a fresh quote through
 * requestPreOrder, and only the newest request's reply is applied by showPreOrder, which rewrites
 * the shared state (preOrderSub, receiveAddress, buyNum, useJfFlag). The pay button checks that
 * state and hands an OrderParams to OrderPayment, whose result gets first claim in
 * onActivityResult before any address result. The lifecycle callbacks log page events and the time
 * the page was on screen.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.action.OrderParams;
import com.caltarel.meishi.action.OrderPayment;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.category.CityRepository;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.mode.BuyGoodsOption;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.OrderPreResult;
import com.caltarel.meishi.netresponse.OrderReceiveAddress;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.NetStateCache;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * A single onClick handles every clickable view, picking the action by view id.
 */
public class CompleteOrderActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Request codes for the two address screens. onActivityResult tells them apart only after
     * OrderPayment has declined the result.
     */
    private static final int REQUEST_SELECT_ADDRESS = 1;
    private static final int REQUEST_CREATE_ADDRESS = 2;

    /**
     * These values go to the server unchanged as OrderParams.payType, and payType is compared
     * against them before paying.
     */
    private static final String WX_PAY_TYPE = "wx";
    private static final String ALIPAY_PAY_TYPE = "alipay";

    /**
     * Replaced only by the address echoed in a quote reply. An address chosen on another screen is
     * just sent with the next request, so this field is null until the server returns one.
     */
    OrderReceiveAddress receiveAddress;
    /**
     * Created in checkNetworkAndLoad only when the network is up. Without a network the page
     * finishes before this is set.
     */
    OrderPayment orderSubmitter;

    String goodsId;
    String opt1Id;
    String opt2Id;
    /**
     * Used only for the price shown under the goods name. The amount actually paid comes from
     * preOrderSub.pay_amount.
     */
    double unitPrice;
    /**
     * Stays null until the first successful quote arrives, and the pay button refuses to continue
     * while it is null.
     */
    private OrderPreResult.OrderPreSub preOrderSub;

    RelativeLayout addressAddLayout;
    RelativeLayout addressSelectLayout;
    TextView receiverText;
    TextView receiverPhoneText;
    TextView receiveAddressText;

    ImageView goodImage;
    TextView goodNameText;
    TextView goodPriceText;
    Button minusButton;
    Button plusButton;
    TextView buyNumText;
    TextView selectedSpecText;

    TextView expressInfoText;
    LinearLayout discountInfoLayout;
    View discountLine;
    View jfLayout;
    TextView jfDescText;
    ImageView jfSelectIcon;
    TextView yuanAmountText;
    TextView jifenDxText;
    View jfDxLayout;

    EditText remarkEdit;
    TextView buyCountDescText;
    TextView totalPriceText;

    RelativeLayout wxPayLayout;
    RelativeLayout alipayLayout;
    ImageView wxSelectIcon;
    ImageView alipaySelectIcon;
    TextView payAmountText;
    Button payButton;

    private String pageName = "CompleteOrderPage";
    private String statsPageName = "msj_CompleteOrderPage";

    /**
     * Empty until the user taps one of the two payment rows, and paying is blocked while it is
     * empty.
     */
    String payType = "";
    /**
     * Cleared by finish and onDestroy so that network callbacks arriving later leave the views
     * alone.
     */
    boolean isAlive = false;

    private String sourceContent;

    /**
     * Copied into OrderParams only when it is non-empty.
     */
    private String goodsSource = "";

    /**
     * The quantity confirmed by the last quote that was applied. The plus and minus buttons
     * request one more or one less than this value, not than a count still waiting on the server.
     */
    private int buyNum = 0;

    /**
     * Points flag sent as is_use_jf: 1 uses points, 0 does not. showPreOrder overwrites it with
     * the server default whenever a points tip is present.
     */
    private int useJfFlag = 0;

    /**
     * Set in onStart in milliseconds and read in onStop to log how long the page was shown.
     */
    long startTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        isAlive = true;
        sourceContent = getIntent().getStringExtra("sourceContent");
        goodsSource = getIntent().getStringExtra("goodsSource");
        setContentView(R.layout.activity_complete_order);

        // bindViews must run before readIntentData, which writes into the views it finds.
        // checkNetworkAndLoad runs last because the stat prefix and the first request both need
        // goodsId.
        bindViews();
        readIntentData();
        bindListeners();

        checkNetworkAndLoad();
    }

    /**
     * Example: goodsId "g1", sourceContent "home" and prefix "pay_click" give
     * "g1_home__pay_click". The doubled underscore appears because buildStatPrefix already ends
     * with "_".
     */
    private String buildStatKey(String prefix)
    {
        return new StringBuilder(buildStatPrefix()).append("_").append(prefix).toString();
    }

    /**
     * Builds goodsId + "_", adding sourceContent + "_" only when the source is non-empty. For
     * example "g1_" or "g1_home_".
     */
    private String buildStatPrefix()
    {
        StringBuilder builder = new StringBuilder(goodsId).append("_");
        if (!TextUtils.isEmpty(sourceContent))
        {
            builder.append(sourceContent).append("_");
        }
        return builder.toString();
    }

    private void bindViews()
    {
        addressAddLayout = (RelativeLayout) findViewById(R.id.rl_add_receive_address);
        addressSelectLayout = (RelativeLayout) findViewById(R.id.rl_receive_address);
        receiverText = (TextView) findViewById(R.id.tv_receiver);
        receiverPhoneText = (TextView) findViewById(R.id.tv_receiver_phone);
        receiveAddressText = (TextView) findViewById(R.id.tv_receive_address);

        goodImage = (ImageView) findViewById(R.id.iv_good);
        goodNameText = (TextView) findViewById(R.id.tv_good_name);
        goodPriceText = (TextView) findViewById(R.id.tv_good_price_value);
        minusButton = (Button) findViewById(R.id.btn_minus);
        plusButton = (Button) findViewById(R.id.btn_plus);
        buyNumText = (TextView) findViewById(R.id.tv_buy_num);

        expressInfoText = (TextView) findViewById(R.id.tv_express_info);
        discountInfoLayout = (LinearLayout) findViewById(R.id.ll_discount_infoes);
        // The discount, points and points-deduction rows start hidden, and showPreOrder reveals
        // them only when the quote contains data for them.
        discountInfoLayout.setVisibility(View.GONE);
        discountLine = findViewById(R.id.view_discount_line);
        jfLayout = findViewById(R.id.rl_use_jf);
        jfLayout.setVisibility(View.GONE);
        jfDescText = (TextView) findViewById(R.id.tv_jf_desc);
        jfSelectIcon = (ImageView) findViewById(R.id.iv_select);
        yuanAmountText = (TextView) findViewById(R.id.tv_yuan_amount);
        jifenDxText = (TextView) findViewById(R.id.tv_jifen_dx);
        jfDxLayout = findViewById(R.id.rl_jf_dx);
        jfDxLayout.setVisibility(View.GONE);

        remarkEdit = (EditText) findViewById(R.id.et_remark);
        remarkEdit.setHintTextColor(Color.parseColor("#999999"));
        buyCountDescText = (TextView) findViewById(R.id.tv_buy_count_desc);
        totalPriceText = (TextView) findViewById(R.id.tv_total_price);

        wxPayLayout = (RelativeLayout) findViewById(R.id.rl_wxpay);
        alipayLayout = (RelativeLayout) findViewById(R.id.rl_alipay);
        wxSelectIcon = (ImageView) findViewById(R.id.iv_sel_wxpay);
        alipaySelectIcon = (ImageView) findViewById(R.id.iv_sel_alipay);
        payAmountText = (TextView) findViewById(R.id.tv_pay_value);
        payButton = (Button) findViewById(R.id.btn_pay);

        selectedSpecText = (TextView) findViewById(R.id.tv_select_color);
        // Hidden by default. readIntentData makes it visible only when the intent carries at least
        // one selected option.
        selectedSpecText.setVisibility(View.GONE);
    }

    private void bindListeners()
    {

        addressAddLayout.setOnClickListener(this);
        addressSelectLayout.setOnClickListener(this);

        // Title bar: the back area finishes the page, the left text comes from the intent through
        // CommonUtils, and the right-hand item is kept invisible but still takes up its space.
        findViewById(R.id.ll_title_back).setOnClickListener(this);
        ((TextView) (findViewById(R.id.tv_pre_title))).setText(CommonUtils.getFourSpaces(getIntent()));
        ((TextView) (findViewById(R.id.tv_title_middle))).setText("确认订单");
        findViewById(R.id.tv_title_right).setVisibility(View.INVISIBLE);

        payButton.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);

        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);

        // The points icon acts as the points toggle. Each tap sends a new quote request rather
        // than changing local state.
        jfSelectIcon.setOnClickListener(this);
    }

    /**
     * Fills goodsId, the option ids and unitPrice. A goods option with opt_size 0, or no option at
     * all, uses the separate "goods_unit_price" extra. Otherwise the option's own price and ids
     * apply.
     */
    private void readIntentData()
    {
        Intent dataIntent = getIntent();
        if (null != dataIntent)
        {
            goodsId = dataIntent.getStringExtra("goods_id");
            BuyGoodsOption goodsOpt = (BuyGoodsOption) dataIntent.getSerializableExtra("goods_opt");
            if (goodsOpt == null || goodsOpt.opt_size == 0)
            {
                // 默认无选项
                selectedSpecText.setVisibility(View.GONE);

                String price = dataIntent.getStringExtra("goods_unit_price");
                try
                {
                    // A price string that cannot be parsed sets the displayed unit price to 0. It
                    // never stops the page.
                    unitPrice = Double.parseDouble(price);
                }
                catch (NumberFormatException e)
                {
                    unitPrice = 0;
                }
            }
            else
            {
                selectedSpecText.setVisibility(View.VISIBLE);
                // Example: option names "Red" and "L" with opt_size 2 give the label "已选：Red,L".
                // With opt_size 1 only the first name is added, and opt2Id stays null.
                StringBuilder selectedSb = new StringBuilder("已选：");

                // 至少有1项
                if (goodsOpt.opt_size >= 1)
                {
                    opt1Id = goodsOpt.opt1_id;
                    selectedSb.append(goodsOpt.opt1_name);
                }

                // 有第2项
                if (goodsOpt.opt_size >= 2)
                {
                    opt2Id = goodsOpt.opt2_id;
                    selectedSb.append("," + goodsOpt.opt2_name);
                }

                // 设置spec description
                selectedSpecText.setText(selectedSb.toString());

                try
                {
                    unitPrice = Double.parseDouble(goodsOpt.price);
                }
                catch (NumberFormatException e)
                {
                    unitPrice = 0;
                }

            }

            String goodPicUrl = dataIntent.getStringExtra("goods_pic_url");
            String goodName = dataIntent.getStringExtra("goods_name");

            if (!TextUtils.isEmpty(goodPicUrl))
            {
                imageLoader.displayImage(goodPicUrl, goodImage);
            }
            goodNameText.setText(goodName);
            // The pattern always shows two decimals: 12.5 becomes "￥12.50" and 0 becomes "￥0.00".
            DecimalFormat decimalFormat = new DecimalFormat("#0.00");
            goodPriceText.setText("￥" + decimalFormat.format(unitPrice));
        }
    }

    /**
     * Without a network the page closes right away, so no request is made and orderSubmitter stays
     * null.
     */
    private void checkNetworkAndLoad()
    {
        boolean isNetWorkAvailable = NetStateCache.isNetworkConnected(this);
        if (!isNetWorkAvailable)
        {
            Toast.makeText(this, "网络不给力，请检查您的网络设置", Toast.LENGTH_SHORT).show();
            finish();
        }
        else
        {
            // OrderPayment gets the same page names and stat prefix so that its events line up
            // with this page's events.
            orderSubmitter = new OrderPayment(this, deviceId, pageName, statsPageName, buildStatPrefix());
            // 初始买1个
            buyNum = 1;
            // initTime is used as the token of the first request. The reply handlers compare
            // against it to tell the initial load from later refreshes. A null points flag leaves
            // is_use_jf out, so the server picks the default.
            requestPreOrder(initTime, buyNum, null, null);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.ll_title_back:
            finish();
            break;

        // The checks run in order: network, loaded quote, payment type, the wx type needing its
        // app installed, address, then quantity. The first one that fails shows a toast and stops.
        case R.id.btn_pay:
            // 判断网络是否可用
            boolean isNetWorkAvailable = NetStateCache.isNetworkConnected(this);
            if (!isNetWorkAvailable)
            {
                Toast.makeText(this, "网络不可用，请检查您的网络设置", Toast.LENGTH_SHORT).show();
                return;
            }
            if (preOrderSub == null)
            {
                Toast.makeText(this, "初始化失败，请退出重试", Toast.LENGTH_SHORT).show();
                return;
            }
            StatisticsHelper.logUmengEvent(this, pageName, "pay_click");
            StatisticsHelper.logTongjiEvent(this, statsPageName, buildStatKey("pay_click"));

            if (TextUtils.isEmpty(payType))
            {
                Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                return;
            }
            if (WX_PAY_TYPE.equals(payType))
            {
                if (UILApplication.isWeChatInstalled() == false)
                {
                    Toast.makeText(this, "你可能尚未安装微信,请选择其他支付方式", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            try
            {
                if (receiveAddress == null || TextUtils.isEmpty(receiveAddress.id))
                {
                    Toast.makeText(this, "尚未填写收货地址", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The quantity is read back from the text that showPreOrder last wrote, so it
                // matches the quote and not an unconfirmed click.
                buyNum = Integer.parseInt(buyNumText.getText().toString());
                if (buyNum <= 0)
                {
                    Toast.makeText(this, "购买数量为0", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
                Toast.makeText(this, "购买数量不正确", Toast.LENGTH_SHORT).show();
                return;
            }
            OrderParams params = new OrderParams();
            params.opt1Id = opt1Id;
            params.opt2Id = opt2Id;
            params.goodsId = goodsId;
            params.addressId = receiveAddress.id;
            // The points permission and the pay amount are copied from the last quote. The server
            // price is sent, not a value computed locally.
            params.canUseJf = preOrderSub.can_use_jf;
            params.buyNum = buyNum;
            params.payType = payType;
            params.payAmount = String.valueOf(preOrderSub.pay_amount);
            params.extraInfo = "";
            params.remark = remarkEdit.getText().toString();
            if (!TextUtils.isEmpty(goodsSource))
            {
                params.goodsSource = goodsSource;
            }
            // From here OrderPayment carries out the payment. Its result comes back through
            // onActivityResult.
            orderSubmitter.startPayment(params);
            break;

        case R.id.rl_add_receive_address:
            // 点击添加地址
            StatisticsHelper.logUmengEvent(this, pageName, "add_address_click");
            StatisticsHelper.logTongjiEvent(this, statsPageName, buildStatKey("add_address_click"));
            Intent createAddressIntent = new Intent(this, CreateReceiveAddressActivity.class);
            createAddressIntent.putExtra("pre_title", "确认订单");
            startActivityForResult(createAddressIntent, REQUEST_CREATE_ADDRESS);
            break;

        case R.id.rl_receive_address:
            // 点击选择地址
            StatisticsHelper.logUmengEvent(this, pageName, "select_address_click");
            StatisticsHelper.logTongjiEvent(this, statsPageName, buildStatKey("select_address_click"));
            Intent selectAddressIntent = new Intent(this, SelectReceiveAddressActivity.class);
            selectAddressIntent.putExtra("pre_title", "确认订单");
            // The current address is passed along so the selection screen can mark it.
            selectAddressIntent.putExtra("sel_address", receiveAddress);
            startActivityForResult(selectAddressIntent, REQUEST_SELECT_ADDRESS);
            break;

        case R.id.btn_minus:
            StatisticsHelper.logUmengEvent(this, pageName, "remove_buy_count_click");
            StatisticsHelper.logTongjiEvent(this, statsPageName, buildStatKey("remove_buy_count_click"));

            // At a confirmed count of 1 nothing is requested and the button is only disabled.
            // Otherwise a quote for one fewer item is requested, and the count changes only when
            // that reply is applied.
            if (buyNum > 1)
            {
                requestPreOrder(System.currentTimeMillis(), buyNum - 1, receiveAddress, useJfFlag);
            }
            else
            {
                minusButton.setEnabled(false);
                minusButton.setBackgroundResource(R.drawable.shopcart_num_reduce_none);
            }
            break;

        case R.id.btn_plus:
            StatisticsHelper.logUmengEvent(this, pageName, "add_buy_count_click");
            StatisticsHelper.logTongjiEvent(this, statsPageName, buildStatKey("add_buy_count_click"));
            // No local upper bound is checked here. showPreOrder disables this button once buy_num
            // reaches limit_num.
            requestPreOrder(System.currentTimeMillis(), buyNum + 1, receiveAddress, useJfFlag);
            break;

        case R.id.iv_select:
            // Toggles 0 to 1 and 1 to 0, and any other value becomes 0. The icon updates only when
            // the reply arrives.
            int nextFlag = useJfFlag == 0 ? 1 : useJfFlag == 1 ? 0 : 0;
            requestPreOrder(System.currentTimeMillis(), buyNum, receiveAddress, nextFlag);
            break;

        case R.id.rl_wxpay:
            // 点击选择微信支付
            StatisticsHelper.logUmengEvent(this, pageName, "select_wxpay");
            StatisticsHelper.logTongjiEvent(this, statsPageName, buildStatKey("select_wxpay"));
            // Only the local choice and the check icons change. Nothing is sent until the pay
            // button is pressed.
            payType = WX_PAY_TYPE;
            wxSelectIcon.setImageResource(R.drawable.shopcart_selected);
            alipaySelectIcon.setImageResource(R.drawable.shopcart_unselect);
            break;

        case R.id.rl_alipay:
            // 点击选择支付宝支付
            StatisticsHelper.logUmengEvent(this, pageName, "select_alipay");
            StatisticsHelper.logTongjiEvent(this, statsPageName, buildStatKey("select_alipay"));
            payType = ALIPAY_PAY_TYPE;
            alipaySelectIcon.setImageResource(R.drawable.shopcart_selected);
            wxSelectIcon.setImageResource(R.drawable.shopcart_unselect);
            break;
        }

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop()
    {
        // The display time is logged as whole seconds. For example, a start of 12345 ms and a stop
        // of 20999 ms log "12,20".
        long stopTime = System.currentTimeMillis();
        StatisticsHelper.logTongjiEvent(getApplicationContext(), statsPageName, buildStatKey("page_show_time_"
                + startTime / 1000 + "," + stopTime / 1000));
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        StatisticsHelper.recordEvent(pageName);
        StatisticsHelper.logUmengEvent(this, pageName, "page_show");
        StatisticsHelper.logTongjiEvent(this, statsPageName, buildStatKey("page_show"));

        super.onResume();

        // Shows the current address again on every resume. Before the first quote this field is
        // null, so the add-address row is shown.
        showReceiveAddress(receiveAddress);
    }

    @Override
    protected void onPause()
    {
        StatisticsHelper.recordPageView(pageName);
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        isAlive = false;
        // Cancels any quote still in flight for this endpoint so that no reply is delivered after
        // the page is gone.
        UILApplication.dataManager.cancelRequest("http://api.recipes.example/v5/order_prenew.php?format=json");
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Clears the order number OrderPayment holds whenever the activity is delivered a new
        // intent.
        orderSubmitter.setOrderNo(null);
    }

    @Override
    public void finish()
    {
        // Clears isAlive before finishing, so that replies arriving while the page closes are
        // ignored. The loading indicator is dismissed here too.
        isAlive = false;
        closeLoading();
        super.finish();
    }

    /**
     * Token of the latest quote request. Every new request overwrites it, and reply handlers drop
     * replies whose token differs.
     */
    private long requestToken = 0;
    /**
     * Set when the instance is created, so it is earlier than any click timestamp used as a later
     * token.
     */
    private long initTime = System.currentTimeMillis();

    /**
     * Sends one quote request for the given quantity, address and points flag, and shows the
     * loading indicator. The parameters shadow the fields of the same names, and the fields change
     * only when showPreOrder applies a reply. It is synchronized so that cancelling and storing
     * the token happen together.
     */
    private synchronized void requestPreOrder(long token, int buyNum, OrderReceiveAddress receiveAddress,
            Integer useJfFlag)
    {
        // Cancels the previous quote request before storing the new token, so at most one request
        // for this endpoint is pending.
        UILApplication.dataManager.cancelRequest("http://api.recipes.example/v5/order_prenew.php?format=json");
        requestToken = token;

        showLoading();
        // The custom header string joins the app version name and the device id.
        String header = "Version:recipes" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
        HashMap<String, String> headers = new HashMap<String, String>();
        try
        {
            // With a logged-in user, sends HTTP Basic credentials as the Base64 of
            // "email:password" in UTF-8. With no user the header is left out.
            if (UserSession.getInstance().userInfo != null)
            {
                headers.put(
                        "Authorization",
                        "Basic "
                                + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password)
                                        .getBytes("utf-8")));
            }
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }

        // Option ids are sent as op0 and op1 only when present. The address goes as a_id only when
        // it has an id, and is_use_jf only when the flag is non-null.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("goods_id", goodsId);
        if (!TextUtils.isEmpty(opt1Id))
        {
            params.put("op0", opt1Id);
        }
        if (!TextUtils.isEmpty(opt2Id))
        {
            params.put("op1", opt2Id);
        }
        params.put("num", String.valueOf(buyNum));
        if (receiveAddress != null && receiveAddress.id != null)
        {
            params.put("a_id", receiveAddress.id);
        }
        if (useJfFlag != null)
        {
            params.put("is_use_jf", String.valueOf(useJfFlag));
        }

        // Responses of superseded requests are ignored; a failed initial request closes the page
        UILApplication.dataManager.request("http://api.recipes.example/v5/order_prenew.php?format=json",
                OrderPreResult.class, header, headers, params, new ContextResponseListener(this, "")
                {
                    @Override
                    public void onBaseResponse(Object response)
                    {
                        // isAlive keeps replies that arrive after finish or destroy from touching
                        // views or showing toasts.
                        if (isAlive && requestToken == token)
                        {
                            CompleteOrderActivity.this.closeLoading();
                            OrderPreResult result = (OrderPreResult) response;
                            // Only code 1 counts as success. Any other code, or a null result,
                            // shows the server message when there is one and otherwise a generic
                            // retry toast.
                            if (result != null && result.code == 1)
                            {
                                showPreOrder(result.obj);
                            }
                            else
                            {
                                if (result != null && !TextUtils.isEmpty(result.msg))
                                {
                                    Toast.makeText(CompleteOrderActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    Toast.makeText(CompleteOrderActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                                }
                                // A failed refresh leaves the previous quote on screen.
                                if (CompleteOrderActivity.this.initTime == token)
                                {
                                    CompleteOrderActivity.this.finish();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Same rule as the success path: ignored when the page is gone or a newer
                        // request has replaced this one.
                        if (isAlive && requestToken == token)
                        {
                            CompleteOrderActivity.this.closeLoading();
                            Toast.makeText(CompleteOrderActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                            if (CompleteOrderActivity.this.initTime == token)
                            {
                                CompleteOrderActivity.this.finish();
                            }
                        }
                    }
                });
    }

    /**
     * Applies a successful quote. It stores it as preOrderSub, replaces the address, then rebuilds
     * the postage, discounts, points rows, amounts and quantity controls from it. A null quote
     * changes nothing.
     */
    private void showPreOrder(OrderPreResult.OrderPreSub ops)
    {
        if (null != ops)
        {
            preOrderSub = ops;

            // The address is taken from the server reply, which may be null. The add-address row
            // then appears again.
            receiveAddress = ops.address;
            showReceiveAddress(receiveAddress);

            // Zero or negative postage is shown as free shipping. Otherwise the raw value is shown
            // without the two-decimal pattern.
            if (ops.postage <= 0)
            {
                expressInfoText.setText("包邮");
            }
            else
            {
                expressInfoText.setText("￥" + String.valueOf(ops.postage));
            }

            // The discount list is rebuilt from scratch on every quote, so rows from earlier
            // quotes never pile up.
            discountInfoLayout.removeAllViews();
            discountInfoLayout.setVisibility(View.GONE);
            if (ops != null && ops.discount_info != null && ops.discount_info.size() > 0)
            {
                discountInfoLayout.setVisibility(View.VISIBLE);
                // The divider view found in bindViews is added back as the first child, because
                // removeAllViews above detached it.
                discountInfoLayout.addView(discountLine);

                // Sizes are converted from dp: a 10 dp gap after the icon, a 12 dp square icon and
                // 13 dp vertical padding for each row.
                int margin = DensityUtils.dip2px(this, 10);
                int iconSize = DensityUtils.dip2px(this, 12);
                int paddingVerical = DensityUtils.dip2px(this, 13);
                int i = 0;
                for (OrderPreResult.DiscountInfo discountElement : ops.discount_info)
                {
                    // Entries with neither an icon nor a title are skipped and do not count toward
                    // i.
                    if (TextUtils.isEmpty(discountElement.icon) && TextUtils.isEmpty(discountElement.title))
                    {
                        continue;
                    }

                    // A 1-pixel divider goes only between rendered rows. Example: entries [empty,
                    // A, B] give A without a divider and B with one.
                    if (i > 0)
                    {
                        View line = new View(this);
                        LayoutParams params =
                                new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                        line.setLayoutParams(params);
                        line.setBackgroundColor(Color.parseColor("#e3e3e3"));
                        discountInfoLayout.addView(line);
                    }

                    LinearLayout singleDiscountInfo = new LinearLayout(this);
                    LayoutParams linearParams =
                            new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    singleDiscountInfo.setLayoutParams(linearParams);
                    singleDiscountInfo.setOrientation(LinearLayout.HORIZONTAL);
                    singleDiscountInfo.setGravity(Gravity.CENTER_VERTICAL);
                    singleDiscountInfo.setPadding(0, paddingVerical, 0, paddingVerical);

                    if (!TextUtils.isEmpty(discountElement.icon))
                    {
                        ImageView iconImage = new ImageView(this);
                        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
                        iconParams.rightMargin = margin;
                        iconImage.setLayoutParams(iconParams);
                        iconImage.setScaleType(ScaleType.FIT_XY);
                        imageLoader.displayImage(discountElement.icon, iconImage);
                        singleDiscountInfo.addView(iconImage);
                    }

                    TextView textView = new TextView(this);
                    LayoutParams textParams =
                            new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    textView.setLayoutParams(textParams);
                    textView.setTextColor(Color.parseColor("#ff4c39"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    textView.setText(discountElement.title);
                    singleDiscountInfo.addView(textView);

                    discountInfoLayout.addView(singleDiscountInfo);
                    i++;
                }
            }

            // The points row and the deduction row are shown only when the server sends a tip.
            // Otherwise both are hidden, and useJfFlag keeps its last value.
            if (!TextUtils.isEmpty(ops.jifen_tip))
            {
                // The server default resets the local flag, and the icon follows it.
                useJfFlag = ops.default_open_jf;
                jfLayout.setVisibility(View.VISIBLE);
                jfDxLayout.setVisibility(View.VISIBLE);
                if (ops.default_open_jf == 1)
                {
                    jfSelectIcon.setImageResource(R.drawable.shopcart_selected);
                }
                else
                {
                    jfSelectIcon.setImageResource(R.drawable.shopcart_unselect);
                }
                jfDescText.setText(ops.jifen_tip);
            }
            else
            {
                jfLayout.setVisibility(View.GONE);
                jfDxLayout.setVisibility(View.GONE);
            }

            // Total, points deduction, payable amount and bottom total all use two decimals. The
            // pay row and the bottom total both show pay_amount.
            DecimalFormat decimalFormat = new DecimalFormat("#0.00");
            yuanAmountText.setText("￥" + decimalFormat.format(ops.total_amount));
            jifenDxText.setText("-￥" + decimalFormat.format(ops.jf_amount));
            payAmountText.setText("￥" + decimalFormat.format(ops.pay_amount));
            totalPriceText.setText("￥" + decimalFormat.format(ops.pay_amount));

            // The confirmed count comes from the server and may differ from the one requested. The
            // plus and minus buttons work from this value.
            buyNum = ops.buy_num;
            buyNumText.setText(String.valueOf(ops.buy_num));
            // Example: limit_num 3 and buy_num 3 disable plus. buy_num 2 re-enables it.
            if (ops.buy_num >= ops.limit_num)
            {
                plusButton.setEnabled(false);
                plusButton.setBackgroundResource(R.drawable.shopcart_num_add_none);
            }
            else
            {
                plusButton.setEnabled(true);
                plusButton.setBackgroundResource(R.drawable.shopcart_num_add);
            }
            // At one item or fewer, minus is disabled so the quantity cannot be lowered further.
            if (ops.buy_num <= 1)
            {
                minusButton.setEnabled(false);
                minusButton.setBackgroundResource(R.drawable.shopcart_num_reduce_none);
            }
            else
            {
                minusButton.setEnabled(true);
                minusButton.setBackgroundResource(R.drawable.shopcart_num_reduce);
            }

            buyCountDescText.setText("共" + ops.buy_num + "件商品");
        }
    }

    /**
     * An address with a non-null id shows the receiver block. Anything else, including null, shows
     * the add-address row instead.
     */
    private void showReceiveAddress(OrderReceiveAddress orderReceiveAddress)
    {
        if (orderReceiveAddress != null && orderReceiveAddress.id != null)
        {
            addressAddLayout.setVisibility(View.GONE);
            addressSelectLayout.setVisibility(View.VISIBLE);

            receiverText.setText(CommonUtils.nullToEmpty(orderReceiveAddress.user_name));
            receiverPhoneText.setText(CommonUtils.nullToEmpty(orderReceiveAddress.mobile));
            // The full address text is built by CityRepository from the city id, the area id and
            // the street address.
            receiveAddressText.setText(CityRepository.getInstance().getFullAddress(orderReceiveAddress.city_id,
                    orderReceiveAddress.area_id, orderReceiveAddress.address));
        }
        else
        {
            addressAddLayout.setVisibility(View.VISIBLE);
            addressSelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Payment results go to OrderPayment first. Only when it returns false is the request code
     * checked against the two address screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        payButton.setOnClickListener(this);

        if (!orderSubmitter.onPayResult(requestCode, resultCode, data))
        {
            if (requestCode == REQUEST_SELECT_ADDRESS)
            {
                if (resultCode == RESULT_OK && data != null)
                {
                    OrderReceiveAddress newAddress =
                            (OrderReceiveAddress) data.getSerializableExtra("select_address");
                    if (newAddress != null)
                    {
                        // Asks for a new quote only when the chosen address differs by id, or when
                        // either id is null. Picking the same address again sends nothing.
                        if (receiveAddress == null
                                || receiveAddress.id == null
                                || newAddress.id == null
                                || !receiveAddress.id.equals(newAddress.id))
                        {
                            requestPreOrder(System.currentTimeMillis(), buyNum, newAddress, useJfFlag);
                        }
                    }
                }

            }
            else if (requestCode == REQUEST_CREATE_ADDRESS)
            {
                if (resultCode == RESULT_OK && data != null)
                {
                    OrderReceiveAddress newAddress =
                            (OrderReceiveAddress) data.getSerializableExtra("create_address");
                    if (newAddress != null)
                    {
                        // A newly created address always triggers a quote, keeping the current
                        // quantity and points flag.
                        requestPreOrder(System.currentTimeMillis(), buyNum, newAddress, useJfFlag);
                    }
                }
            }
        }
    }

}
