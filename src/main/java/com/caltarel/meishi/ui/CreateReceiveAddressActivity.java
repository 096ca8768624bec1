/*
 * Lets the user create a new delivery address or edit one passed in through the "modify_address"
 * extra, then sends it to the address_edit endpoint and returns the saved address to the caller.
 * The title-bar save button reads the form into the shared `address` object and validates each
 * field in turn. The region is picked in a bottom dialog with three chained wheels, where province
 * drives city and city drives district. The picked region is written into `address` only when the
 * dialog is closed with its done button. The `isAlive` and `isSubmitting` flags keep late network
 * callbacks from touching a finished screen and let `onDestroy` cancel a pending request.
 */
package com.caltarel.meishi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.category.CityRepository;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.netresponse.OrderReceiveAddress;
import com.caltarel.meishi.netresponse.ReceiveAddressEditResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.a.b_2;
import kankan.wheel.widget.a.e;
import kankan.wheel.widget.d;

import org.apache.http.message.BasicNameValuePair;

/**
 * One click handler serves the back button, the save button and the region field, and dispatches
 * on the view id.
 */
public class CreateReceiveAddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed as the page key to every StatisticsHelper call, so renaming it changes the recorded
     * analytics.
     */
    private String pageName = "CreateReceiveAddressPage";

    private InputMethodManager inputMethodManager;
    /**
     * Single source of truth for the form: the save path copies edit-text values into it, the
     * picker writes the region ids into it, and it is what gets sent and returned in the result
     * intent.
     */
    OrderReceiveAddress address;
    EditText receiverNameEdit;
    EditText phoneEdit;
    TextView cityView;
    EditText detailEdit;

    AlertDialog pickerDialog;
    TextView doneView;
    WheelView provinceWheel;
    WheelView cityWheel;
    WheelView districtWheel;

    /**
     * These lists back the three wheels. Wheel positions index directly into them, so they must be
     * replaced together with each wheel's adapter.
     */
    List<CityRepository.Province> provinces;
    List<CityRepository.City> cities;
    List<CityRepository.District> districts;

    /**
     * Updated live as the wheels move, but copied into `address` only by the dismiss listener
     * after the done button.
     */
    CityRepository.Province selectedProvince;
    CityRepository.City selectedCity;
    CityRepository.District selectedDistrict;


    /**
     * True from sending a request until a live response or error arrives. `onDestroy` uses it to
     * decide whether to cancel the request.
     */
    boolean isSubmitting;

    /**
     * Chooses the title text, the "add" or "edit" request action, and which extra key the result
     * is returned under.
     */
    boolean isNewAddress = true;

    /**
     * Cleared in both `finish` and `onDestroy`, so callbacks that arrive after the user leaves do
     * nothing.
     */
    boolean isAlive = false;

    /**
     * Used only to delay refocusing a field after a validation toast.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_receive_address);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        isAlive = true;
        CityRepository.getInstance();
        receiverNameEdit = (EditText) findViewById(R.id.et_receiver_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        cityView = (TextView) findViewById(R.id.et_city);
        detailEdit = (EditText) findViewById(R.id.et_detail);
        address = new OrderReceiveAddress();

        // A non-null extra switches the screen into edit mode. Without it, the blank address built
        // above is used.
        OrderReceiveAddress modifyAddress = (OrderReceiveAddress) getIntent().getSerializableExtra("modify_address");

        if (modifyAddress != null) {
            isNewAddress = false;
            address = OrderReceiveAddress.copyFrom(modifyAddress);
            // The edit texts are already looked up above, so filling the form before `initViews`
            // is fine. `initViews` reads `isNewAddress`, which must be set first.
            fillForm();
        } else {
            isNewAddress = true;
            address = new OrderReceiveAddress();
        }

        initViews();
    }

    @Override
    protected void onResume() {
        StatisticsHelper.recordEvent(pageName);
        StatisticsHelper.logEvent(this, pageName, "page_show");
        super.onResume();

    }

    @Override
    protected void onPause() {
        StatisticsHelper.recordPageView(pageName);
        super.onPause();
    }

    private void initViews() {
        findViewById(R.id.ll_title_back).setOnClickListener(this);
        TextView preTitle = (TextView) findViewById(R.id.tv_pre_title);
        // The pre-title text is derived from the launching intent by CommonUtils.getFourSpaces.
        preTitle.setText(CommonUtils.getFourSpaces(getIntent()));

        TextView title = (TextView) findViewById(R.id.tv_title_middle);
        if (isNewAddress) {
            title.setText("新建收货地址");
        } else {
            title.setText("编辑收货地址");
        }
        TextView right = (TextView) findViewById(R.id.tv_title_right);
        right.setText("保存");
        right.setTextColor(Color.parseColor("#FF5151"));
        right.setOnClickListener(this);
        cityView.setOnClickListener(this);
    }

    private void fillForm() {
        if (address != null) {
            receiverNameEdit.setText(address.user_name);
            phoneEdit.setText(address.mobile);
            // The region field shows text built from the city and district codes only. The
            // province is not passed in.
            cityView.setText(CityRepository.getInstance().getShortAddress(address.city_id, address.area_id));
            detailEdit.setText(address.address);
        }
    }

    @Override
    public void finish() {
        // Clearing the flag here, before the activity is destroyed, makes a response that arrives
        // during the finishing animation get ignored.
        isAlive = false;
        closeLoading();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        isAlive = false;
        // The URL string must match the one passed to `dataManager.request` in `submitAddress` for
        // this cancel to target the same request.
        if (isSubmitting) {
            UILApplication.dataManager.cancelRequest("http://api.cookbook.example/v5/address_edit.php?format=json");
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_back:
                finish();
                break;
            case R.id.tv_title_right:
                StatisticsHelper.logEvent(this, pageName, "save_click");
                // Checks run in the order name, phone, detail, city, district. Only the first
                // failure is reported, and `break` leaves the switch without submitting.
                address.user_name = receiverNameEdit.getText().toString();
                if (TextUtils.isEmpty(address.user_name)) {
                    Toast.makeText(this, "收件人姓名未填写", Toast.LENGTH_SHORT).show();
                    // The 400 ms delay lets the toast appear before focus moves and the soft
                    // keyboard is requested for the offending field.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            receiverNameEdit.requestFocus();
                            inputMethodManager.showSoftInput(receiverNameEdit, 0);
                        }
                    }, 400);
                    break;
                }

                address.mobile = phoneEdit.getText().toString();
                // An empty message means the phone passed. Any non-empty value stops the save.
                String errorMsg = "";
                if (TextUtils.isEmpty(address.mobile)) {
                    errorMsg = "手机号码未填写";
                } else if (address.mobile.length() < 11) {
                    errorMsg = "手机号码不正确";
                } else {
                    // Together with the length check, this accepts exactly 11 digits starting with
                    // 1 and then 3 to 8. For example, "13812345678" passes, "12812345678" fails on
                    // the second digit, and "138123456789" fails because the pattern allows at
                    // most 11 characters.
                    if (!address.mobile.matches("[1][345678]\\d{0,9}")) {
                        errorMsg = "手机号码不正确";
                    }
                }
                if (!TextUtils.isEmpty(errorMsg)) {
                    Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            phoneEdit.requestFocus();
                            inputMethodManager.showSoftInput(phoneEdit, 0);
                        }
                    }, 400);
                    break;
                }


                address.address = detailEdit.getText().toString();
                if (TextUtils.isEmpty(address.address)) {
                    Toast.makeText(this, "详细地址未填写", Toast.LENGTH_SHORT).show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            detailEdit.requestFocus();
                            inputMethodManager.showSoftInput(detailEdit, 0);
                        }
                    }, 400);
                    break;
                }

                // The region ids are set only by the picker's confirmed dismissal, or come from
                // the edited address. They have no text field to focus, so only a toast is shown.
                if (TextUtils.isEmpty(address.city_id)) {
                    Toast.makeText(this, "省市区未填写", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (TextUtils.isEmpty(address.area_id)) {
                    Toast.makeText(this, "省市区未填写", Toast.LENGTH_SHORT).show();
                    break;
                }

                // The keyboard is hidden before the loading indicator appears.
                if (getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                submitAddress(address, isNewAddress);
                break;
            case R.id.et_city:
                StatisticsHelper.logEvent(this, pageName, "select_city_click");
                if (getCurrentFocus() != null) {
                    InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                // Reset before every opening, so that dismissing by the close button or an outside
                // touch leaves the stored region untouched.
                cityPicked = false;
                showCityPicker();
                break;
        }
    }

    private void showCityPicker() {
        showPickerDialog(R.layout.select_city_with_two_wheel);
        // `showPickerDialog` must run first, because it creates the three wheels that are
        // configured below on the first opening.
        provinces = CityRepository.getInstance().getCities();

        CityRepository.City lastCity = null;
        CityRepository.Province lastProvince = null;
        CityRepository.District lastDistrict = null;

        // Preselect the region already stored in the address, if any
        if (address != null && address.city_id != null) {
            lastCity = CityRepository.getInstance().getCity(address.city_id);
            if (lastCity != null) {
                lastProvince = lastCity.getProvince();
            }
            if (address.area_id != null) {
                lastDistrict = CityRepository.getInstance().getDistrict(address.city_id, address.area_id);
            }
        }


        // If no stored province is found, `provinceIndex` keeps its value from an earlier opening
        // of the picker. Only a negative value is reset to 0.
        if (lastProvince != null) {
            provinceIndex = provinces.indexOf(lastProvince);
        }
        if (provinceIndex < 0) {
            provinceIndex = 0;
        }
        provinceWheel.setViewAdapter(createAdapter(provinces, provinceIndex));
        provinceWheel.setCurrentItem(provinceIndex);

        // Setting the initial selection directly here does not depend on any wheel callback having
        // fired.
        selectedProvince = provinces.get(provinceIndex);
        // Each wheel gets a listener of type d. Its b callback re-reads the selection and recolors
        // the visible items.
        provinceWheel.a(new d() {
            @Override
            public void a(WheelView wheel) {

            }

            @Override
            public void b(WheelView wheel) {
                onProvinceChanged();
                // This local variable is the wheel's view adapter cast to b_2. Inside this method
                // it hides the field of the same name. The field was already updated by
                // `onProvinceChanged` just above.
                b_2 selectedProvince = (b_2) wheel.getViewAdapter();
                String currentText = (String) selectedProvince.h(wheel.getCurrentItem());
                highlightItem(currentText, selectedProvince);
            }
        });


        // The city list always comes from the province chosen above, so the stored city is found
        // only if it belongs to that province. Otherwise `indexOf` gives -1 and the first city is
        // used.
        cities = selectedProvince.getCities();
        if (lastCity != null) {
            cityIndex = cities.indexOf(lastCity);
        }
        // Unlike the province index, this one is also checked against the list size, because a
        // leftover index from another province could be out of range.
        if (cityIndex < 0 || cityIndex >= cities.size()) {
            cityIndex = 0;
        }
        cityWheel.setViewAdapter(createAdapter(cities, cityIndex));
        cityWheel.setCurrentItem(cityIndex);

        selectedCity = cities.get(cityIndex);

        cityWheel.a(new d() {
            @Override
            public void a(WheelView wheel) {

            }

            @Override
            public void b(WheelView wheel) {
                onCityChanged();
                b_2 selectedCity = (b_2) wheel.getViewAdapter();
                String currentText = (String) selectedCity.h(wheel.getCurrentItem());
                highlightItem(currentText, selectedCity);
            }
        });


        // The same fallback applies here. A stored district outside the chosen city yields index
        // -1, which becomes 0.
        districts = selectedCity.getDistricts();
        if (lastDistrict != null) {
            districtIndex = districts.indexOf(lastDistrict);
        }
        if (districtIndex < 0 || districtIndex >= districts.size()) {
            districtIndex = 0;
        }

        districtWheel.setViewAdapter(createAdapter(districts, districtIndex));
        districtWheel.setCurrentItem(districtIndex);

        selectedDistrict = districts.get(districtIndex);

        districtWheel.a(new d() {
            @Override
            public void a(WheelView wheel) {

            }

            @Override
            public void b(WheelView wheel) {
                // Only the field is updated here. Moving the district wheel does not change the
                // other two wheels.
                selectedDistrict = districts.get(wheel.getCurrentItem());
                b_2 selectedDistrict = (b_2) wheel.getViewAdapter();
                String currentText = (String) selectedDistrict.h(wheel.getCurrentItem());
                highlightItem(currentText, selectedDistrict);
            }
        });
    }

    /**
     * These start at -1 and keep their last values between openings of the picker.
     * `showCityPicker` clamps them before use.
     */
    int provinceIndex = -1;
    int cityIndex = -1;
    int districtIndex = -1;

    /**
     * Set to true only by the done button, and read by the dismiss listener.
     */
    boolean cityPicked = false;

    /**
     * Moving the province resets the city wheel to its first entry. It then calls `onCityChanged`
     * so that the district wheel is rebuilt for that city as well.
     */
    private void onProvinceChanged() {
        selectedProvince = provinces.get(provinceWheel.getCurrentItem());
        cities = selectedProvince.getCities();

        cityIndex = 0;
        cityWheel.setViewAdapter(createAdapter(cities, cityIndex));
        cityWheel.setCurrentItem(cityIndex);

        selectedCity = cities.get(cityIndex);
        onCityChanged();
    }

    private void onCityChanged() {
        // This reads back the position just set to 0 when called from `onProvinceChanged`, or the
        // user's position when called from the city wheel's callback.
        selectedCity = cities.get(cityWheel.getCurrentItem());
        districts = selectedCity.getDistricts();

        districtIndex = 0;
        districtWheel.setViewAdapter(createAdapter(districts, districtIndex));
        districtWheel.setCurrentItem(districtIndex);

        selectedDistrict = districts.get(districtIndex);
    }

    // Colors the item whose text equals the current selection, the others get the normal color
    private void highlightItem(String currentText, b_2 selectedCity) {
        List<TextView> list = selectedCity.j();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            TextView textView = list.get(i);
            String text = textView.getText().toString();
            // Matching is by the displayed text, so every visible item with the same text as the
            // current one gets the e() color.
            if (currentText.equals(text)) {
                textView.setTextColor(selectedCity.e());
            } else {
                textView.setTextColor(selectedCity.c());
            }
        }
    }

    /**
     * All three wheels share this item layout and the same settings: 16 for both b and d, and the
     * two colors for a and c. The current item index is passed through to the e constructor.
     */
    private <T> e<T> createAdapter(List<T> list, int currentItem) {
        e<T> adapter = new e<T>(this, R.layout.select_city_textview_item, R.id.tv_show_text, currentItem, list);
        adapter.b(16);
        adapter.a(Color.parseColor("#999999"));
        adapter.d(16);
        adapter.c(Color.parseColor("#000000"));
        return adapter;
    }

    /**
     * The dialog and its wheels are built only once. `resId` matters only on that first call, and
     * later calls just show the same dialog again.
     */
    private void showPickerDialog(int resId) {
        if (pickerDialog == null) {
            pickerDialog = new AlertDialog.Builder(this).create();
            // The dialog is shown before its window is styled. Width, bottom gravity, content view
            // and animation are then set on the live window.
            pickerDialog.show();
            Window win = pickerDialog.getWindow();
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = WindowManager.LayoutParams.FILL_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            win.setAttributes(params);
            win.setContentView(resId);
            win.setWindowAnimations(R.style.mystyle);
            pickerDialog.setCanceledOnTouchOutside(true);
            // This fires for every kind of dismissal: done, close, or an outside touch. The
            // selection is applied only after done, which sets `cityPicked` before calling
            // dismiss.
            pickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only apply the selection when it was confirmed with the done button
                    if (cityPicked) {
                        // All three codes come from the current selection fields, which
                        // `showCityPicker` and the wheel callbacks keep pointing at valid entries.
                        address.city_id = selectedCity.code;
                        address.province_id = selectedProvince.code;
                        address.area_id = selectedDistrict.code;
                        cityView.setText(CityRepository.getInstance().getShortAddress(address.city_id, address.area_id));
                    }
                }
            });

            doneView = (TextView) win.findViewById(R.id.tv_done);
            doneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsHelper.logEvent(CreateReceiveAddressActivity.this, pageName, "select_city_done_click");
                    cityPicked = true;
                    pickerDialog.dismiss();
                }
            });
            // The close button dismisses without setting `cityPicked`, so the previous region
            // stays in `address` and in the field.
            win.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticsHelper.logEvent(CreateReceiveAddressActivity.this, pageName, "select_city_close_click");
                    pickerDialog.dismiss();
                }
            });
            // The wheels are looked up in the dialog window, not in the activity layout, and each
            // shows 5 rows.
            provinceWheel = (WheelView) win.findViewById(R.id.wheelview);
            provinceWheel.setVisibleItems(5);
            cityWheel = (WheelView) win.findViewById(R.id.wheelview2);
            cityWheel.setVisibleItems(5);
            districtWheel = (WheelView) win.findViewById(R.id.wheelview3);
            districtWheel.setVisibleItems(5);
        } else {
            pickerDialog.show();
        }
    }

    private void submitAddress(final OrderReceiveAddress address, final boolean newAddress) {
        showLoading();

        // The version string combines the app's version name with `deviceId` from the base class
        // and goes along with the request.
        String version = "Version:cookbook" + CommonUtils.getVersionName(this) + ";udid:"
				+ deviceId;
        HashMap<String, String> headers = new HashMap<String, String>();
        try {
            // When a user is logged in, a Basic Authorization header is built from the UTF-8 bytes
            // of "email:password" encoded with Base64Encoder. If there is no user, no header is
            // added.
            if (UserSession.getInstance().userInfo != null) {
                headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":"
                        + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // This is set just before the request is issued, so `onDestroy` knows a cancel is needed.
        isSubmitting = true;
        UILApplication.dataManager.request("http://api.cookbook.example/v5/address_edit.php?format=json",
                ReceiveAddressEditResult.class, version, headers,
                buildParams(address, newAddress),
                new ContextResponseListener(this, "") {
                    @Override
                    public void onBaseResponse(Object response) {
                        // Once the screen has finished, the response is dropped without touching
                        // views or flags.
                        if (isAlive) {
                            isSubmitting = false;
                            CreateReceiveAddressActivity.this.closeLoading();
                            ReceiveAddressEditResult result = (ReceiveAddressEditResult) response;
                            // A null parsed response is treated like a network error, with the
                            // same generic toast.
                            if (result == null) {
                                Toast.makeText(CreateReceiveAddressActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                            } else if (newAddress) {
                                // A code of 1 means success. On success, the screen returns
                                // RESULT_OK and closes. On failure, the server's msg is shown when
                                // it is non-empty, otherwise a fixed message, and the form stays
                                // open for another try.
                                if (result.code == 1) {
                                    // For a new address, the id comes from result.obj and is
                                    // stored before `address` is returned under "create_address".
                                    CreateReceiveAddressActivity.this.address.id = result.obj;
                                    Intent data = new Intent();
                                    data.putExtra("create_address", CreateReceiveAddressActivity.this.address);
                                    Toast.makeText(CreateReceiveAddressActivity.this, "已成功添加新收货地址", Toast.LENGTH_SHORT).show();
                                    CreateReceiveAddressActivity.this.setResult(Activity.RESULT_OK, data);
                                    CreateReceiveAddressActivity.this.finish();
                                } else if (!TextUtils.isEmpty(result.msg)) {
                                    Toast.makeText(CreateReceiveAddressActivity.this,
                                            result.msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(CreateReceiveAddressActivity.this,
                                            "添加新地址失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (result.code == 1) {
                                    Toast.makeText(CreateReceiveAddressActivity.this, "已成功修改收货地址", Toast.LENGTH_SHORT).show();
                                    Intent data = new Intent();
                                    // An edit returns the updated address under the same
                                    // "modify_address" key it was received with.
                                    data.putExtra("modify_address", CreateReceiveAddressActivity.this.address);
                                    CreateReceiveAddressActivity.this.setResult(Activity.RESULT_OK, data);
                                    CreateReceiveAddressActivity.this.finish();
                                } else if (!TextUtils.isEmpty(result.msg)) {
                                    Toast.makeText(CreateReceiveAddressActivity.this,
                                            result.msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(CreateReceiveAddressActivity.this,
                                            "修改地址失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors that arrive after the screen has finished are ignored. Otherwise
                        // loading is closed and the submit flag cleared, so the user can save
                        // again.
                        if (isAlive) {
                            isSubmitting = false;
                            CreateReceiveAddressActivity.this.closeLoading();
                            Toast.makeText(CreateReceiveAddressActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


    }

    /**
     * These form parameters are sent to address_edit.php. They carry the city, district, detail,
     * name and mobile from `address`.
     */
    private List<BasicNameValuePair> buildParams(OrderReceiveAddress address, boolean newAddress) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // An edit sends the existing id as a_id with act=edit, while a new address sends only
        // act=add.
        if (!newAddress) {
            params.add(new BasicNameValuePair("a_id", address.id));
            params.add(new BasicNameValuePair("act", "edit"));
        } else {
            params.add(new BasicNameValuePair("act", "add"));
        }
        // pid and is_default are always sent as "0". The province_id set by the picker is never
        // included in the request.
        params.add(new BasicNameValuePair("pid", "0"));
        params.add(new BasicNameValuePair("cid", address.city_id));
        params.add(new BasicNameValuePair("area_id", address.area_id));
        params.add(new BasicNameValuePair("address_detail", address.address));
        params.add(new BasicNameValuePair("user_name", address.user_name));
        params.add(new BasicNameValuePair("mobile", address.mobile));
        params.add(new BasicNameValuePair("is_default", "0"));

        return params;
    }
}
