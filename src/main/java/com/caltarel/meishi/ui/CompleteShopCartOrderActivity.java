/*
 * Shows the confirm-order page for a shopping-cart checkout. It takes the delivery address and the
 * pre-payment result from the launching Intent. It lists the shop orders with the address as a
 * header and a footer for discount notes, points and pay method, then hands payment to a
 * ShopCartPayHelper, which onCreate creates once with the comma-joined order numbers and the order
 * items. Footer clicks change the shared fields selectedPayType and useJifen and the shown total,
 * and pay() reads those fields to build OrderParams. Remark edits go out to EditTextActivity and
 * come back through onActivityResult into the remembered remarkItem.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.ActivityStack;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.adapter.CompleteOrderAdapter;
import com.caltarel.meishi.action.OrderParams;
import com.caltarel.meishi.action.ShopCartPayHelper;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.category.CityRepository;
import com.caltarel.meishi.netresponse.OrderPreResult;
import com.caltarel.meishi.netresponse.OrderReceiveAddress;
import com.caltarel.meishi.netresponse.ShopCartPayPreResult;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.view.XListView;

import java.text.DecimalFormat;

public class CompleteShopCartOrderActivity extends BaseActivity {

	/**
	 * Stays empty until one of the pay rows in the footer is clicked, and pay() refuses to submit
	 * while it is empty.
	 */
	String selectedPayType = "";
	ShopCartPayHelper orderSubmitter;
	CompleteOrderAdapter orderAdapter;
	private static final int REQUEST_EDIT_REMARK = 1;// 编辑特殊要求
	private ShopCartPayPreResult payPreResult; // 支付预处理返回数据对象
	private OrderReceiveAddress receiveAddress; // 收货地址对象
	/**
	 * The item whose remark is being edited; editOrderRemark sets it and handleRemarkResult writes
	 * the returned text into it, so only one edit is tracked at a time.
	 */
	ShopCartPayPreResult.OrderItem remarkItem;
	private Context context;
	private TextView totalPriceView; // 总价文本控件
	private TextView postFeeView; // 运费提示文本
	private TextView payView; // 立即支付按钮
	private XListView shopListView; // 店铺列表
	private ImageView jifenSelectIcon; // 使用积分选择状态图示控件
	private ImageView wxPayIcon; // 微信支付选择状态图示控件
	private ImageView alipayIcon; // 支付宝支付选择状态图示控件
	private View jifenRow; // 积分使用条目所在行
	private String pageName = "CompleteShopCartOrderPage";
	private String umsLabel = "msj_CompleteShopCartOrderPage";
	private String umsLabelPrefix = "";
	/**
	 * Set only by disableDiscount; once true, pay() sends zero points whatever the points checkbox
	 * shows.
	 */
	private boolean discountDisabled = false;
	/**
	 * Points checkbox state, seeded from is_use_jifen in buildFooterView and flipped on each click
	 * of the points row.
	 */
	private boolean useJifen = false;
	private static final String PAY_TYPE_WX = "wx"; // 微信支付类型
	private static final String PAY_TYPE_ALIPAY = "alipay"; // 支付宝支付类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_order2); //绑定布局文件
		setSwipeBackEnable(false);
		context = this;
		//获取Intent传递过来的数据
		receiveAddress = (OrderReceiveAddress) getIntent().getSerializableExtra("address");
		payPreResult = (ShopCartPayPreResult) getIntent().getSerializableExtra("pay_pre_result");
		// At least one order is required: submitOrder relies on this to strip its trailing comma,
		// and with no orders the page shows a toast and closes without building any views.
		if (payPreResult != null && payPreResult.order_list != null && payPreResult.order_list.size() >= 1) {
			initTitleBar(); // 初始化标题栏
			initPriceAndPay(); // 初始化总价与支付
			initOrderList(); // 初始化订单列表
			// Read before submitOrder because the helper receives the prefix when it is
			// constructed, whereas the click listeners read this field only when clicked.
			umsLabelPrefix = getIntent().getStringExtra("umsLabelPre"); // 统计相关
			if (umsLabelPrefix == null) {
				umsLabelPrefix = "";
			}
			submitOrder(); //初始化订单支付
		} else {
			Toast.makeText(this, "订单生成有误", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		//数据统计
		StatisticsHelper.recordEvent(pageName);
		StatisticsHelper.logUmengEvent(this, pageName, "page_show");
		StatisticsHelper.logTongjiEvent(this, umsLabel, umsLabelPrefix + "page_show");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		//数据统计
		StatisticsHelper.recordPageView(pageName);
		super.onPause();
	}

	/*
	 * 初始化标题栏，返回按钮点击弹窗确认关闭
	 */
	private void initTitleBar() {
		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//数据统计
				StatisticsHelper.logUmengEvent(context, pageName, "back");
				StatisticsHelper.logTongjiEvent(context, umsLabel, umsLabelPrefix + "back");
				confirmQuit();
			}
		});

		TextView preTitleTextView = ((TextView) findViewById(R.id.tv_pre_title));
		preTitleTextView.setText(CommonUtils.getFourSpaces(getIntent()));

		findViewById(R.id.iv_title_right).setVisibility(View.GONE);
		(((TextView) findViewById(R.id.tv_title_middle))).setText("确认订单");
	}

	/*
	 * 初始化总价与支付
	 */
	private void initPriceAndPay() {
		totalPriceView = (TextView) findViewById(R.id.tv_total_price);
		// Clamps the total to one cent and writes it back into payPreResult, so 0.00 shows as
		// "￥0.01" and refreshTotalPrice later starts from the clamped value.
		if (payPreResult.total_price < 0.01) {
			payPreResult.total_price = 0.01;
		}
		totalPriceView.setText("￥" + formatPrice(payPreResult.total_price));
		postFeeView = (TextView) findViewById(R.id.tv_post_fee);
		// The freight line is shown only when the tip is non-empty, and hidden for null or empty
		// text.
		if (!TextUtils.isEmpty(payPreResult.freight_tip)) {
			postFeeView.setVisibility(View.VISIBLE);
			postFeeView.setText(payPreResult.freight_tip);
		} else {
			postFeeView.setVisibility(View.GONE);
		}
		
		payView = (TextView) findViewById(R.id.tv_pay);
		//立刻支付按钮点击事件
		payView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsHelper.logUmengEvent(context, pageName, "pay_click");
				StatisticsHelper.logTongjiEvent(context, umsLabel, umsLabelPrefix + "pay_click");
				pay();
			}
		});
	}

	/*
	 * 创建订单支付对象并传入订单号
	 */
	private void submitOrder() {
		orderSubmitter = new ShopCartPayHelper(this, this.deviceId, pageName, umsLabel, umsLabelPrefix);
		StringBuilder sb = new StringBuilder();
		// Joins the order numbers with commas: orders "A1" and "B2" give "A1,B2,", and the next
		// step removes the final comma to leave "A1,B2".
		for (ShopCartPayPreResult.OrderItem item : payPreResult.order_list) {
			sb.append(item.order_no).append(",");
		}
		// The list is non-empty here, as checked in onCreate, so there is always a trailing comma
		// to remove.
		sb.deleteCharAt(sb.toString().length() - 1);
		orderSubmitter.setCharge(sb.toString());
		orderSubmitter.setOrderItems(payPreResult.order_list);
	}
	
	/*
	 * 校验支付方式后提交支付
	 */
	private void pay() {
		// Checks run in order: a method must be chosen, then WeChat must be installed if it was
		// chosen, and only then is the order submitted.
		if (TextUtils.isEmpty(selectedPayType)) {
			Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
		} else if (PAY_TYPE_WX.equals(selectedPayType) && !UILApplication.isWeChatInstalled()) {
			Toast.makeText(this, "你可能尚未安装微信,请选择其他支付方式", Toast.LENGTH_SHORT).show();
		} else {
			OrderParams params = new OrderParams();
			params.payType = selectedPayType;
			// With discounts disabled, zero points are sent. Otherwise the count comes from
			// jifen_num only when the box is checked, and unparsable text falls back to 0. When
			// unchecked, jifenNum keeps OrderParams' own default.
			if (discountDisabled) {
				params.jifenNum = 0;
			} else {
				if (useJifen) {
					try {
						params.jifenNum = Integer.parseInt(payPreResult.jifen_num);
					} catch (Exception e) {
						params.jifenNum = 0;
						e.printStackTrace();
					}
				}
			}
			orderSubmitter.submitOrder(params); //提交支付
		}
	}
	
	/*
	 * 禁用积分抵扣，积分一栏隐藏
	 */
	public void disableDiscount() {
		// jifenRow is null until buildFooterView runs, so an early call only sets the flag and the
		// row is not hidden.
		discountDisabled = true;
		if (jifenRow != null) {
			jifenRow.setVisibility(View.GONE);
		}
	}

	/*
	 * 点击弹出编辑框,可以填写订单特殊要求
	 */
	public void editOrderRemark(ShopCartPayPreResult.OrderItem item) {
		remarkItem = item;
		Intent intent = new Intent(this, EditTextActivity.class);
		intent.putExtra("remark", item.mark);
		startActivityForResult(intent, REQUEST_EDIT_REMARK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The payment helper is offered the result first; handleRemarkResult runs in both branches
		// and filters for REQUEST_EDIT_REMARK with RESULT_OK itself.
		if (orderSubmitter != null && !orderSubmitter.onActivityResult(requestCode, resultCode, data)) {
			handleRemarkResult(requestCode, resultCode, data);
		} else {
			handleRemarkResult(requestCode, resultCode, data);
		}

	}

	/*
	 * 填写订单特殊要求返回点击事件
	 */
	private void handleRemarkResult(int requestCode, int resultCode, Intent data) {
		if (REQUEST_EDIT_REMARK == requestCode && resultCode == RESULT_OK) {
			if (remarkItem != null) {
				// The text goes into the item object that the adapter also holds, so notifying the
				// adapter is enough to redraw it.
				String remark = data.getStringExtra("remark");
				remarkItem.mark = remark;
				if (orderAdapter != null) {
					orderAdapter.notifyDataSetChanged(); //刷新订单项目ListView
				}
			}
		}
	}

	private String formatPrice(double amount) {
		// "#0.00" keeps at least one integer digit and exactly two decimals, so 5 becomes "5.00"
		// and 0.01 becomes "0.01".
		DecimalFormat decimalFormat = new DecimalFormat("#0.00");
		return decimalFormat.format(amount);
	}

	/*
	 * 初始化订单项目列表
	 */
	private void initOrderList() {
		shopListView = (XListView) findViewById(R.id.lv_shop_list);
		// The list is fixed, so load-more and pull-to-refresh are both turned off.
		shopListView.updateLoadState(false, false);
		shopListView.setPullRefreshEnable(false);
		
		//头部显示收货地址
		View headerView = buildAddressHeader();
		// The address header and the footer are attached before the adapter is set.
		shopListView.addHeaderView(headerView);
		
		View footerView = buildFooterView(payPreResult);
		shopListView.addFooterView(footerView);
		orderAdapter = new CompleteOrderAdapter(this, pageName, payPreResult.order_list);
		shopListView.setAdapter(orderAdapter);
	}

	/*
	 * 接收人信息(姓名,电话),根据收货地址ID显示地址
	 */
	private View buildAddressHeader() {
		// FIXME 可以直接写在布局文件里
		View v = View.inflate(this, R.layout.select_receive_address_item, null);
		// Reuses the address-selection item layout but shows only the filled address block, hiding
		// the add and edit controls.
		v.findViewById(R.id.rl_add_receive_address).setVisibility(View.GONE);
		v.findViewById(R.id.iv_edit).setVisibility(View.GONE);
		v.findViewById(R.id.rl_receive_address).setVisibility(View.VISIBLE);
		TextView tvReceiver = (TextView) v.findViewById(R.id.tv_receiver);
		TextView tvReceivePhone = (TextView) v.findViewById(R.id.tv_receiver_phone);
		TextView tvReceiveAddress = (TextView) v.findViewById(R.id.tv_receive_address);
		tvReceiver.setText(CommonUtils.nullToEmpty(receiveAddress.user_name));
		tvReceivePhone.setText(CommonUtils.nullToEmpty(receiveAddress.mobile));
		// The shown address is composed by CityRepository from the city and area IDs plus the
		// street text.
		tvReceiveAddress.setText(CityRepository.getInstance().getFullAddress(receiveAddress.city_id,
				receiveAddress.area_id, receiveAddress.address));
		return v;
	}

	/*
	 * 显示脚部信息
	 */
	private View buildFooterView(ShopCartPayPreResult preResult) {
		final View footerView = View.inflate(this, R.layout.shopcart_pay_footer, null);
		
		LinearLayout discountInfoLayout = (LinearLayout) footerView.findViewById(R.id.ll_discount_info);
		// The discount block starts empty and hidden, and is made visible only when there is at
		// least one discount entry.
		discountInfoLayout.removeAllViews();
		discountInfoLayout.setVisibility(View.GONE);
		if (preResult != null && preResult.discount_info != null && preResult.discount_info.size() > 0) {
			discountInfoLayout.setVisibility(View.VISIBLE);
			int spacing = DensityUtils.dip2px(this, 10.0F);
			int iconWidth = DensityUtils.dip2px(this, 12.0F);
			int verticalPadding = DensityUtils.dip2px(this, 13.0F);
			// i counts only the rows actually added, so skipped entries add no dividers: three
			// entries with an empty middle one give two rows and one divider.
			int i = 0;
			for (OrderPreResult.DiscountInfo info : preResult.discount_info) {
				if (TextUtils.isEmpty(info.icon) && TextUtils.isEmpty(info.title)) {
					continue;
				}
				// A one-pixel divider goes before every added row except the first.
				if (i > 0) {
					View line = new View(this);
					line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
					line.setBackgroundColor(Color.parseColor("#e3e3e3"));
					discountInfoLayout.addView(line);
				}
				LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setGravity(Gravity.CENTER_VERTICAL);
				linearLayout.setPadding(0, verticalPadding, 0, verticalPadding);
				if (!TextUtils.isEmpty(info.icon)) {
					ImageView imageView = new ImageView(this);
					
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);
					layoutParams.rightMargin = spacing;
					imageView.setLayoutParams(layoutParams);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageLoader.displayImage(info.icon, imageView);
					linearLayout.addView(imageView);
				}
				TextView textView = new TextView(this);
				textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				textView.setTextColor(Color.parseColor("#ff4c39"));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
				textView.setText(info.title);
				linearLayout.addView(textView);
				discountInfoLayout.addView(linearLayout);
				i++;
			}
		}
		//使用积分一栏
		jifenRow = footerView.findViewById(R.id.rl_use_jf);
		// With no points tip, the row stays hidden, no listener is attached, jifenSelectIcon stays
		// null and useJifen keeps false.
		if (TextUtils.isEmpty(preResult.jifen_tip)) {
			jifenRow.setVisibility(View.GONE);
		} else {
			jifenRow.setVisibility(View.VISIBLE);
			jifenRow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the choice, swaps the check icon and recomputes the shown total;
					// pay() reads useJifen only at submit time.
					useJifen = !useJifen;
					if (useJifen) {
						StatisticsHelper.logUmengEvent(context, pageName, "enable_use_jf_1");
						StatisticsHelper.logTongjiEvent(context, umsLabel, umsLabelPrefix + "enable_use_jf_1");
						jifenSelectIcon.setImageResource(R.drawable.shopcart_selected);
					} else {
						StatisticsHelper.logUmengEvent(context, pageName, "enable_use_jf_0");
						StatisticsHelper.logTongjiEvent(context, umsLabel, umsLabelPrefix + "enable_use_jf_0");
						jifenSelectIcon.setImageResource(R.drawable.shopcart_unselect);
					}
					refreshTotalPrice(); //刷新订单总价
				}
			});
			((TextView) footerView.findViewById(R.id.tv_jf_desc)).setText(preResult.jifen_tip);
			jifenSelectIcon = (ImageView) footerView.findViewById(R.id.iv_select);
			// The initial state mirrors the server's is_use_jifen, so the first total shown equals
			// total_price.
			useJifen = (preResult.is_use_jifen == 1);
			if (useJifen) {
				jifenSelectIcon.setImageResource(R.drawable.shopcart_selected);
			} else {
				jifenSelectIcon.setImageResource(R.drawable.shopcart_unselect);
			}
		}

		RelativeLayout wechatRow = (RelativeLayout) footerView.findViewById(R.id.rl_wxpay);
		wxPayIcon = (ImageView) footerView.findViewById(R.id.iv_sel_wxpay);
		RelativeLayout alipayRow = (RelativeLayout) footerView.findViewById(R.id.rl_alipay);
		alipayIcon = (ImageView) footerView.findViewById(R.id.iv_sel_alipay);
		wechatRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsHelper.logUmengEvent(context, pageName, "select_pay_wx");
				StatisticsHelper.logTongjiEvent(context, umsLabel, umsLabelPrefix + "select_pay_wx");
				// The two pay rows work as a radio pair: each click sets selectedPayType, marks
				// its own icon and clears the other.
				selectedPayType = PAY_TYPE_WX;
				wxPayIcon.setImageResource(R.drawable.shopcart_selected);
				alipayIcon.setImageResource(R.drawable.shopcart_unselect);
			}
		});
		alipayRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsHelper.logUmengEvent(context, pageName, "select_pay_alipay");
				StatisticsHelper.logTongjiEvent(context, umsLabel, umsLabelPrefix + "select_pay_alipay");
				selectedPayType = PAY_TYPE_ALIPAY;
				alipayIcon.setImageResource(R.drawable.shopcart_selected);
				wxPayIcon.setImageResource(R.drawable.shopcart_unselect);
			}
		});
		return footerView;
	}
	
	/*
	 * 刷新订单总价
	 */
	private void refreshTotalPrice() {
		// total_price is treated as already reduced by jifen_money when is_use_jifen is 1, so the
		// deduction is added back before it is subtracted again if checked. With total 20.00,
		// jifen 5.00 and is_use_jifen 1, unchecking shows 25.00 and rechecking shows 20.00.
		double price = payPreResult.total_price;
		if (payPreResult.is_use_jifen == 1) {
			price += payPreResult.jifen_money;
		}
		if (useJifen) {
			price -= payPreResult.jifen_money;
		}
		// Applies the same one-cent floor as initPriceAndPay.
		if (price < 0.01) {
			price = 0.01;
		}
		totalPriceView.setText("￥" + formatPrice(price));
	}

	/*
	 * 点击返回确认订单是否取消
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning true consumes the back key, so the page closes only through the confirmation
		// dialog.
		case KeyEvent.KEYCODE_BACK: {
			confirmQuit();
			return true;
		}
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 弹窗提醒确认取消支付或者再考虑考虑
	 */
	private void confirmQuit() {
		// Not cancelable, so only the two buttons can close the dialog.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确认要放弃付款？").setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						StatisticsHelper.logUmengEvent(context, pageName, "quit_dialog_comfirm");
						StatisticsHelper.logTongjiEvent(context, umsLabel, umsLabelPrefix + "quit_dialog_comfirm");
						dialog.dismiss();
						// On confirm, opens the order list, finishes this page and then every
						// ShopCartActivity on ActivityStack, so neither this page nor the cart
						// remains behind it.
						Intent intent = new Intent(context, MyOrdersActivity.class);
						intent.putExtra("pre_title", "返回");
						startActivity(intent);
						finish();
						ActivityStack.getInstance().finishActivitiesOf(ShopCartActivity.class); //关闭购物车页面
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						StatisticsHelper.logUmengEvent(context, pageName, "quit_dialog_cancel");
						StatisticsHelper.logTongjiEvent(context, umsLabel, umsLabelPrefix + "quit_dialog_cancel");
						dialog.dismiss();
					}
				}).show();
	}
}
