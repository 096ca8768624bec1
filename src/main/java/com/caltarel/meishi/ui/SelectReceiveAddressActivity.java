/*
 * Shows the signed-in user's receive addresses in an expandable list and lets the user pick one,
 * set one as default, delete, edit or add addresses, then hands the chosen address back to the
 * caller when the screen closes. loadAddressList fetches the list, and createAdapter builds a
 * ReceiveAddressAdapter that is wrapped in a SlideExpandableListAdapter. Row actions come back
 * through AddressItemHandler, which calls deleteAddress, setDefaultAddress or openEditor. Editor
 * results return through onActivityResult: an add reloads the whole list, while an edit patches
 * one entry. The shared active flag makes every network callback drop responses that arrive after
 * finish or onDestroy.
 */
package com.caltarel.meishi.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.ReceiveAddressAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.OrderReceiveAddress;
import com.caltarel.meishi.netresponse.ReceiveAddressEditResult;
import com.caltarel.meishi.netresponse.ReceiveAddressListResult;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.NetStateCache;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class SelectReceiveAddressActivity extends com.caltarel.meishi.ui.BaseActivity {

    ListView addressList;
    /**
     * Null until the first list response with code 1 arrives; the title click handler and finish
     * check for null before using it.
     */
    ReceiveAddressAdapter adapter;
    SlideExpandableListAdapter slideAdapter;

    /**
     * Its tag holds the screen mode: null or "edit" means selection mode, and "cancel" means edit
     * mode.
     */
    TextView rightTitleView;
    TextView middleTitleView;

    /**
     * Key used for every statistics event and page-view record on this screen.
     */
    private String pageName = "SelectReceiveAddressPage";

    /**
     * Request codes that let onActivityResult tell an added address from an edited one.
     */
    private static final int REQUEST_ADD_ADDRESS = 0;
    private static final int REQUEST_EDIT_ADDRESS = 1;

    /**
     * Set in onCreate and cleared in finish and onDestroy; every network callback checks it before
     * touching views or showing toasts.
     */
    boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_receive_address);
        // Set before loadAddressList so that the first response is accepted.
        active = true;

        addressList = (ListView)findViewById(R.id.lv_address_list);
        rightTitleView = (TextView)findViewById(R.id.tv_title_right);
        rightTitleView.setText("编辑");
        rightTitleView.setTextColor(Color.parseColor("#FF5151"));
        middleTitleView = (TextView) findViewById(R.id.tv_title_middle);
        middleTitleView.setText("选择收货地址");
        setupListeners();
        loadAddressList();
    }

    @Override
    protected void onResume() {
        // onResume records the event and logs page_show, and onPause records the page view under
        // the same pageName.
        StatisticsHelper.recordEvent(pageName);
        StatisticsHelper.logEvent(this, pageName, "page_show");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatisticsHelper.recordPageView(pageName);
        super.onPause();
    }

    private void setupListeners() {
        ((TextView)findViewById(R.id.tv_pre_title)).setText(CommonUtils.getFourSpaces(getIntent()));
        findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back goes through the overridden finish, so leaving this way still returns a
                // selection to the caller.
                finish();
            }
        });

        rightTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before any list has loaded, the toggle does nothing.
                if (adapter == null) {
                    return;
                }
                String tag = (String) rightTitleView.getTag();
                // A null tag counts as "edit" because every successful load clears the tag; this
                // switches the adapter to mode 1.
                if (tag == null || tag.equals("edit")) {
                    StatisticsHelper.logEvent(SelectReceiveAddressActivity.this, pageName, "edit_click");
                    rightTitleView.setTag("cancel");
                    rightTitleView.setText("取消");
                    middleTitleView.setText("编辑收货地址");
                    adapter.setMode(1);
                }
                else {
                    StatisticsHelper.logEvent(SelectReceiveAddressActivity.this, pageName, "cancel_edit_click");
                    rightTitleView.setTag("edit");
                    rightTitleView.setText("编辑");
                    middleTitleView.setText("选择收货地址");
                    // Leaving edit mode restores mode 0 and calls d() on the slide adapter, the
                    // same call deleteAddress makes before sending its request.
                    adapter.setMode(0);
                    slideAdapter.d();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED is handled.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == REQUEST_ADD_ADDRESS) {
                // The add result's data is not read; the full list is fetched again instead.
                loadAddressList();
            }
            else if (requestCode == REQUEST_EDIT_ADDRESS) {
                // The editor returns the changed address under the same "modify_address" key that
                // openEditor used to pass it in.
                OrderReceiveAddress address = (OrderReceiveAddress) data.getSerializableExtra("modify_address");
                adapter.updateAddress(address);
            }
        }
    }

    @Override
    public void finish() {
        // Cleared first so that a pending response cannot update views while the screen is
        // closing.
        active = false;
        closeLoading();
        Intent intent = new Intent();
        OrderReceiveAddress selectAddress = null;
        if (adapter != null) {
            selectAddress = adapter.getSelectedAddress();
            // If nothing is selected, the first entry is used unless its id is "-10000", in which
            // case the second is used. For example, a list of ["-10000", A, B] returns A, and
            // ["-10000"] alone returns null. The choice is also written back to the adapter.
            if (selectAddress == null && adapter.addresses.size() > 0) {
                selectAddress = adapter.addresses.get(0);
                if (selectAddress != null && selectAddress.id.equals("-10000")) {
                    if (adapter.addresses.size() > 1)
                        selectAddress = adapter.addresses.get(1);
                    else
                        selectAddress = null;
                }
                adapter.setSelectedAddress(selectAddress);
            }
        }
        else {
            // If the list never loaded, the address the caller passed in under "sel_address" is
            // returned unchanged.
            selectAddress = (OrderReceiveAddress) getIntent().getSerializableExtra("sel_address");
        }
        intent.putExtra("select_address", selectAddress);
        // Always RESULT_OK, even when selectAddress is null, so the caller can receive a null
        // "select_address" extra.
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        active = false;
        super.onDestroy();
    }

    /*============地址列表相关===============*/

    private void loadAddressList() {
        // Every callback closes the loading indicator while active, and finish closes it as well.
        showLoading();
        // The user agent reads like "Version:cookapp<versionName>;udid:<deviceId>", where deviceId
        // is inherited from BaseActivity.
        String userAgent =  "Version:cookapp" + CommonUtils.getVersionName(this)
                + ";udid:" + deviceId;
        Map<String, String> headers = new HashMap<String, String>();
        try {
            // The Authorization header is added only for a signed-in user: "Basic " plus the
            // Base64 of the UTF-8 bytes of "email:password". If encoding throws, the request is
            // sent without the header.
            if (UserSession.getInstance().userInfo != null) {
                final String auth = Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8"));
                headers.put("Authorization", "Basic " + auth);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("page", "pagenum"));
        UILApplication.dataManager.request("http://api.cookapp.example/v5/address_list.php?format=json",
                ReceiveAddressListResult.class, userAgent, headers, params,
                new ContextResponseListener(this, "") {
                    @Override
                    public void onBaseResponse(Object response) {
                        if (active) {
                            SelectReceiveAddressActivity.this.closeLoading();
                            ReceiveAddressListResult result = (ReceiveAddressListResult)response;
                            if (result == null) {
                                Toast.makeText(SelectReceiveAddressActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                            }
                            else if (result.code == 1) {
                                // createAdapter reads the old adapter's selection before replacing
                                // it, so the selection survives a reload.
                                adapter = createAdapter(result.obj);
                                slideAdapter = new SlideExpandableListAdapter(adapter, R.id.tv_edit, R.id.expandable);
                                addressList.setAdapter(slideAdapter);
                                // The title bar is reset to selection mode because the new adapter
                                // starts in mode 0.
                                rightTitleView.setText("编辑");
                                rightTitleView.setTag(null);
                                middleTitleView.setText("选择收货地址");
                            } else {
                                Toast.makeText(SelectReceiveAddressActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (active) {
                            SelectReceiveAddressActivity.this.closeLoading();
                            Toast.makeText(SelectReceiveAddressActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * Selection precedence is the previous adapter's selection, then the caller's "sel_address",
     * then the first address with is_default "1". For example, [A("0"), B("1"), C("1")] with no
     * prior selection marks B as default and selects it, while C is ignored. The method assigns
     * the adapter field itself as well as returning it.
     */
    private ReceiveAddressAdapter createAdapter(List<OrderReceiveAddress> addresses) {
        OrderReceiveAddress selectAddress = null;
        if (adapter != null) {
            selectAddress = adapter.getSelectedAddress();
        }
        else {
            selectAddress = (OrderReceiveAddress) getIntent().getSerializableExtra("sel_address");
        }
        adapter = new ReceiveAddressAdapter(this, addresses);
        if (addresses != null) {
            for (OrderReceiveAddress address : addresses) {
                if (address.is_default != null && address.is_default.equals("1")) {
                    // Only the first default found is marked, because the loop breaks right after
                    // it.
                    adapter.setDefaultAddress(address);
                    if (selectAddress == null) {
                        selectAddress = address;
                    }
                    break;
                }
            }
        }
        adapter.setSelectedAddress(selectAddress);
        adapter.setMode(0);
        // The handler holds only a soft reference to this activity.
        adapter.setListener(new AddressItemHandler(this));
        return adapter;
    }

    /**
     * Sends an edit request with all of the address's fields and is_default forced to "1";
     * response code 3 is treated as success.
     */
    private void setDefaultAddress(final OrderReceiveAddress address) {
        showLoading();
        String userAgent =  "Version:cookapp" + CommonUtils.getVersionName(this)
                + ";udid:" + deviceId;
        Map<String, String> headers = new HashMap<String, String>();
        try {
            if (UserSession.getInstance().userInfo != null) {
                final String auth = Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8"));
                headers.put("Authorization", "Basic " + auth);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        UILApplication.dataManager.request("http://api.cookapp.example/v5/address_edit.php?format=json",
                ReceiveAddressEditResult.class, userAgent, headers, buildAddressParams(address, false),
                new ContextResponseListener(this, "") {
                    @Override
                    public void onBaseResponse(Object response) {
                        if (active) {
                            SelectReceiveAddressActivity.this.closeLoading();
                            ReceiveAddressEditResult result = (ReceiveAddressEditResult)response;
                            if (result == null) {
                                Toast.makeText(SelectReceiveAddressActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                            }
                            else if (result.code == 3) {
                                Toast.makeText(SelectReceiveAddressActivity.this, "设置默认地址成功", Toast.LENGTH_SHORT).show();
                            }
                            else if (!TextUtils.isEmpty(result.msg)) {
                                Toast.makeText(SelectReceiveAddressActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SelectReceiveAddressActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                            }
                            // Runs after any response while active, including a null or failed
                            // result, so the local default mark moves whatever the server
                            // answered. Only the error listener skips it.
                            adapter.setDefaultAddress(address);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (active) {
                            SelectReceiveAddressActivity.this.closeLoading();
                            Toast.makeText(SelectReceiveAddressActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * With del set, only a_id and act=del are sent. Otherwise the full edit form is sent with pid
     * "0" and is_default "1"; in this class only setDefaultAddress uses that form.
     */
    private List<BasicNameValuePair> buildAddressParams(OrderReceiveAddress address, boolean del) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        if (del) {
            params.add(new BasicNameValuePair("a_id", address.id));
            params.add(new BasicNameValuePair("act", "del"));
        }
        else {
            params.add(new BasicNameValuePair("a_id", address.id));
            params.add(new BasicNameValuePair("act", "edit"));
            params.add(new BasicNameValuePair("pid", "0"));
            params.add(new BasicNameValuePair("cid", address.city_id));
            params.add(new BasicNameValuePair("area_id", address.area_id));
            params.add(new BasicNameValuePair("address_detail", address.address));
            params.add(new BasicNameValuePair("user_name", address.user_name));
            params.add(new BasicNameValuePair("mobile", address.mobile));
            params.add(new BasicNameValuePair("is_default", "1"));
        }
        return params;
    }

    private void deleteAddress(final OrderReceiveAddress address) {
        if (slideAdapter != null) {
            slideAdapter.d();
        }
        showLoading();
        String userAgent =  "Version:cookapp" + CommonUtils.getVersionName(this)
                + ";udid:" + deviceId;
        Map<String, String> headers = new HashMap<String, String>();
        try {
            if (UserSession.getInstance().userInfo != null) {
                final String auth = Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8"));
                headers.put("Authorization", "Basic " + auth);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        UILApplication.dataManager.request("http://api.cookapp.example/v5/address_edit.php?format=json",
                BaseResult.class, userAgent, headers, buildAddressParams(address, true),
                new ContextResponseListener(this, "") {
                    @Override
                    public void onBaseResponse(Object response) {
                        if (active) {
                            SelectReceiveAddressActivity.this.closeLoading();
                            ReceiveAddressEditResult result = (ReceiveAddressEditResult) response;
                            if (result == null) {
                                Toast.makeText(SelectReceiveAddressActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                            } else if (result.code == 1) {
                                adapter.removeAddress(address);
                                if (!TextUtils.isEmpty(result.msg)) {
                                    Toast.makeText(SelectReceiveAddressActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(SelectReceiveAddressActivity.this, "删除地址成功", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else if (!TextUtils.isEmpty(result.msg)) {
                                Toast.makeText(SelectReceiveAddressActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(SelectReceiveAddressActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (active) {
                            SelectReceiveAddressActivity.this.closeLoading();
                            Toast.makeText(SelectReceiveAddressActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * The result comes back to onActivityResult as REQUEST_EDIT_ADDRESS, and the edited address is
     * read from "modify_address".
     */
    private void openEditor(OrderReceiveAddress address) {
        Intent intent = new Intent(this, CreateReceiveAddressActivity.class);
        intent.putExtra("pre_title", "选择收货地址");
        intent.putExtra("modify_address", address);
        startActivityForResult(intent, REQUEST_EDIT_ADDRESS);
    }


    /**
     * Receives row callbacks from the adapter and forwards them to the activity's private methods.
     * Because it is a static class holding a SoftReference, the adapter keeps no strong link to
     * the activity; each callback does nothing once the reference is cleared.
     */
    private static class AddressItemHandler implements ReceiveAddressAdapter.AddressActionListener {

        SoftReference<SelectReceiveAddressActivity> activityRef;

        public AddressItemHandler(SelectReceiveAddressActivity activity) {
            activityRef = new SoftReference<SelectReceiveAddressActivity>(activity);
        }

        @Override
        public void onDeleteAddress(int position, OrderReceiveAddress address) {
            SelectReceiveAddressActivity activity = null;
            if (activityRef != null && activityRef.get() != null) {
                activity = activityRef.get();
            }
            if (activity != null) {
                // The row position is appended to the event name, so position 2 logs
                // "item_del_click2".
                StatisticsHelper.logEvent(activity, activity.pageName, "item_del_click" + position);
                activity.deleteAddress(address);
            }
        }

        @Override
        public void onEditAddress(int position, OrderReceiveAddress address) {
            SelectReceiveAddressActivity activity = null;
            if (activityRef != null && activityRef.get() != null) {
                activity = activityRef.get();
            }
            if (activity != null) {
                StatisticsHelper.logEvent(activity, activity.pageName, "item_edit_click" + position);
                activity.openEditor(address);
            }
        }

        @Override
        public void onSetDefaultAddress(int position, OrderReceiveAddress address) {
            SelectReceiveAddressActivity activity = null;
            if (activityRef != null && activityRef.get() != null) {
                activity = activityRef.get();
            }
            if (activity != null) {
                StatisticsHelper.logEvent(activity, activity.pageName, "item_setdefault_click" + position);
                // Only set-default checks connectivity first; delete and edit go ahead without
                // this check.
                if (NetStateCache.isNetworkConnected(activity)) {
                    activity.setDefaultAddress(address);
                }
                else {
                    Toast.makeText(activity, "网络不格力", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onSelectAddress(int position, OrderReceiveAddress address) {
            SelectReceiveAddressActivity activity = null;
            if (activityRef != null && activityRef.get() != null) {
                activity = activityRef.get();
            }
            if (activity != null) {
                StatisticsHelper.logEvent(activity, activity.pageName, "item_select_click" + position);
                // This changes only adapter state; the selection reaches the caller when finish
                // runs.
                activity.adapter.setSelectedAddress(address);
            }
        }

        @Override
        public void onAddAddressClick() {
            SelectReceiveAddressActivity activity = null;
            if (activityRef != null && activityRef.get() != null) {
                activity = activityRef.get();
            }
            if (activity != null) {
                StatisticsHelper.logEvent(activity, activity.pageName, "add_new_address_click");
                Intent intent = new Intent(activity, CreateReceiveAddressActivity.class);
                intent.putExtra("pre_title", "选择收货地址");
                // No address is passed, and the REQUEST_ADD_ADDRESS result triggers a full reload.
                activity.startActivityForResult(intent, REQUEST_ADD_ADDRESS);
            }
        }
    }
}
