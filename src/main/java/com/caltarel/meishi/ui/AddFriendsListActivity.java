/*
 * Lists people to follow, found either from the phone's contacts or from Weibo friends, depending
 * on the qd_type extra set by the two static start methods. For phone contacts, an
 * AsyncQueryHandler reads the contacts provider. The cursor is then parsed on a background
 * HandlerThread into 11-digit numbers starting with 1, cached in contacts, and uploaded as JSON.
 * For Weibo, the token and uid are sent to the same endpoint. Both replies feed their matches to
 * AddFriendsAdapter2. The loading flag stops a pull-refresh from starting a second request while
 * one is pending, and every ending path of a request clears it. The work thread started in
 * onCreate is quit in onDestroy.
 */
package com.caltarel.meishi.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.AddFriendsAdapter2;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.mode.ContactPhoneReqInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.AddressbookResult;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.sso.e;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddFriendsListActivity extends BaseActivity {
    /**
     * The type travels in the intent as a decimal string, "1" or "2", and is parsed back in
     * initTitleBar.
     */
    private static final int TYPE_PHONE = 1;
    private static final int TYPE_WEIBO = 2;
    private String pageTag = AddFriendsListActivity.class.getSimpleName();
    private int queryType = TYPE_PHONE;
    private XListView listView;
    private AddFriendsAdapter2 adapter;
    private HandlerThread workThread;
    private Handler workHandler;
    /**
     * Contacts parsed from the first query. Later refreshes upload this list again instead of
     * querying the provider.
     */
    private List<ContactPhoneReqInfo> contacts;
    /**
     * True from the start of a contact query or upload until a result, error or result-message
     * arrives. onRefresh does nothing while it is set.
     */
    private boolean loading = false;

    private String accessToken;
    private String uid;

    public static void startPhoneContacts(Context context) {
        Intent intent = new Intent(context, AddFriendsListActivity.class);
        intent.putExtra("qd_type", String.valueOf(TYPE_PHONE));
        context.startActivity(intent);
    }

    /**
     * The uid goes under the key "usid", and initTitleBar reads it back under that same key.
     */
    public static void startWeiboFriends(Context context, String accessToken, String uid) {
        Intent intent = new Intent(context, AddFriendsListActivity.class);
        intent.putExtra("qd_type", String.valueOf(TYPE_WEIBO));
        intent.putExtra("access_token", accessToken);
        intent.putExtra("usid", uid);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends_list);
        // Order matters: initTitleBar sets queryType from the intent, and initListView then uses
        // it to pick the adapter mode. The work thread must be running before loadContacts,
        // because parsing is posted to workHandler.
        initTitleBar();
        initListView();
        workThread = new HandlerThread("BLL");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        loadContacts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsHelper.recordEvent(pageTag);
        StatisticsHelper.logEvent(this, pageTag, "page_show");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsHelper.recordPageView(pageTag);
    }

    @Override
    protected void onDestroy() {
        // Quitting the looper drops any parse task still queued on it.
        workThread.quit();
        super.onDestroy();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvPreTitle = (TextView) findViewById(R.id.tv_pre_title);
        tvPreTitle.setText(CommonUtils.getFourSpaces(getIntent()));
        findViewById(R.id.iv_title_right).setVisibility(View.INVISIBLE);
        TextView titleMiddle = (TextView) findViewById(R.id.tv_title_middle);
        try {
            // A missing extra makes parseInt throw NumberFormatException, which falls back to
            // phone. Any other number, such as 3, takes the Weibo branch here, while loadContacts
            // and onRefresh act only on 1 or 2.
            queryType = Integer.parseInt(getIntent().getStringExtra(
                    "qd_type"));
        } catch (NumberFormatException e) {
            queryType = TYPE_PHONE;
        }
        if (TYPE_PHONE == queryType) {
            titleMiddle.setText("手机通讯录");
        } else {
            titleMiddle.setText("新浪微博");
            accessToken = getIntent().getStringExtra("access_token");
            uid = getIntent().getStringExtra("usid");
        }
    }

    private void initListView() {
        listView = (XListView) findViewById(R.id.lv_list);
        listView.setPullRefreshEnable(false);
        listView.updateLoadState(false, false);
        listView.setXListViewListener(new XListView.OnXListViewListener() {

            @Override
            public void onRefresh() {
                if (!loading) {
                    if (TYPE_PHONE == queryType) {
                        queryPhoneContacts();
                    } else if (TYPE_WEIBO == queryType) {
                        loadWeiboFriends(accessToken, uid, false);
                    }
                }
            }

            @Override
            public void onLoadMore() {
            }
        });
        if (TYPE_PHONE == queryType) {
            // The adapter mode string follows queryType, so it must be chosen after initTitleBar
            // has run.
            adapter = new AddFriendsAdapter2(this, null, "phone", pageTag);
        } else {
            adapter = new AddFriendsAdapter2(this, null, "weibo", pageTag);
        }
        listView.setAdapter(adapter);
    }


    private void loadContacts() {
        if (queryType == TYPE_PHONE) {
            // The overlay is shown only for this first phone load. Refreshes rely on the pull
            // header instead.
            showLoading();
            queryPhoneContacts();
        } else if (queryType == TYPE_WEIBO) {
            loadWeiboFriends(accessToken, uid, true);
        }
    }

    /**
     * 读取本地通讯录，已读取过则直接上传
     */
    private void queryPhoneContacts() {
        // Set before either branch, and cleared later by the upload callbacks or by a
        // resultHandler message.
        loading = true;
        if (contacts != null && contacts.size() > 0) {
            uploadContacts(contacts);
        } else {
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                    ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,};
            ContactQueryHandler cqh = new ContactQueryHandler(
                    getContentResolver());
            // AsyncQueryHandler runs the query off the calling thread and delivers the cursor to
            // onQueryComplete. The rows are sorted by sort key with localized collation.
            cqh.startQuery(0, null, uri, projection, null, null,
                    "sort_key COLLATE LOCALIZED asc");
        }
    }

    /**
     * Reads columns by index, 1 for the display name and 2 for the number, so the order of the
     * projection in queryPhoneContacts must not change. It closes the cursor in every case, so
     * callers must not use it afterwards.
     */
    private List<ContactPhoneReqInfo> parseContacts(Cursor cursor) {
        List<ContactPhoneReqInfo> phones = new ArrayList<ContactPhoneReqInfo>();
        try {
            cursor.moveToFirst();
            String phoneNumber = "";
            List<String> numbers = new ArrayList<String>();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String username = cursor.getString(1); // 获取联系人;
                phoneNumber = cursor.getString(2); // 获取电话号码
                // Raw numbers shorter than 11 characters are skipped before separators are
                // removed. The prefixes are then stripped in a fixed order: "+86", a leading "0",
                // then "17951". For example, "+86 138-0013-8000" becomes "+8613800138000" and then
                // "13800138000", which is kept because it starts with 1 and has 11 digits.
                if (phoneNumber != null && phoneNumber.length() >= 11) {
                    phoneNumber = phoneNumber.replace(" ", "").replace("-", "");
                    if (phoneNumber.startsWith("+86")) {
                        phoneNumber = phoneNumber.substring(3,
                                phoneNumber.length());
                    }
                    if (phoneNumber.startsWith("0")) {
                        phoneNumber = phoneNumber.substring(1,
                                phoneNumber.length());
                    }
                    if (phoneNumber.startsWith("17951")) {
                        phoneNumber = phoneNumber.substring(5,
                                phoneNumber.length());
                    }
                    if (phoneNumber.startsWith("1")
                            && phoneNumber.length() == 11) {
                        // The numbers list drops duplicates, so the same number stored under two
                        // contacts is kept once, under the first name met in sort order. An empty
                        // name is replaced by the number itself.
                        if (!numbers.contains(phoneNumber)) {
                            numbers.add(phoneNumber);
                            ContactPhoneReqInfo item = new ContactPhoneReqInfo();
                            item.phone = phoneNumber;
                            if (TextUtils.isEmpty(username)) {
                                item.phoneName = phoneNumber;
                            } else {
                                item.phoneName = username;
                            }
                            phones.add(item);
                        }
                    }
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return phones;
    }

    /**
     * Serializes the list as a JSON array through a Gson TypeToken and sends it as "data" with
     * type "phone". It runs on the work thread for a first load and on the calling thread when a
     * refresh reuses the cache.
     */
    private void uploadContacts(List<ContactPhoneReqInfo> contacts) {
        Gson gson = new Gson();
        String data = gson.toJson(contacts,
                (new TypeToken<List<ContactPhoneReqInfo>>() {
                }).getType());
        String api = "https://api.recipes.example/v5/addressbook.php";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "phone");
        if (data != null) {
            params.put("data", data);
        }
        String ua = "Version:recipeapp" + CommonUtils.getVersionName(this)
                + ";udid:" + deviceId;
        HashMap<String, String> headers = new HashMap<String, String>();
        try {
            if (UserSession.getInstance().userInfo != null) {
                headers.put("Authorization", "Basic "
                        + Base64Encoder.encode((UserSession.getInstance().userInfo.email
                                + ":" + UserSession.getInstance().userInfo.password)
                                .getBytes("utf-8")));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        UILApplication.dataManager.request(api, AddressbookResult.class, ua,
                headers, params, (new ContextResponseListener(this, "") {

                    @Override
                    public void onBaseResponse(Object state) {
                        if (is_active) {
                            closeLoading();
                            listView.finishRefresh();
                            AddressbookResult result = (AddressbookResult) state;
                            // Code 1 hands result.data to the adapter and turns refresh off. Any
                            // other code or a null state turns refresh on for a retry and shows
                            // msg or the fallback text.
                            if (result != null && result.code == 1) {
                                listView.setPullRefreshEnable(false);
                                // 更新适配器数据
                                if (adapter != null) {
                                    adapter.setMatches(result.data);
                                }
                            } else {
                                if (result != null
                                        && !TextUtils.isEmpty(result.msg)) {
                                    listView.setPullRefreshEnable(true);
                                    Toast.makeText(AddFriendsListActivity.this,
                                            result.msg, Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    listView.setPullRefreshEnable(true);
                                    Toast.makeText(AddFriendsListActivity.this,
                                            "吃得太撑，稍后再试吧",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Cleared only inside the is_active check, once the result has been
                            // applied.
                            loading = false;
                        }
                    }
                }), new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (is_active) {
                            closeLoading();
                            listView.finishRefresh();
                            listView.setPullRefreshEnable(true);
                            Toast.makeText(AddFriendsListActivity.this,
                                    "吃得太撑，稍后再试吧",
                                    Toast.LENGTH_SHORT).show();
                            loading = false;
                        }
                    }
                });
    }

    /**
     * The loading parameter only decides whether the overlay is shown. The request guard is the
     * field, which is why it is written through this.loading.
     */
    private void loadWeiboFriends(String accessToken, String uid, boolean loading) {
        if (loading)
            showLoading();
        this.loading = true;
        String api = "https://api.recipes.example/v5/addressbook.php";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "weibo");
        // accessToken and uid are sent as the intent supplied them, null included.
        params.put("token", accessToken);
        params.put("uid", uid);
        String ua = "Version:recipeapp" + CommonUtils.getVersionName(this)
                + ";udid:" + deviceId;
        HashMap<String, String> headers = new HashMap<String, String>();
        try {
            if (UserSession.getInstance().userInfo != null) {
                headers.put("Authorization", "Basic "
                        + Base64Encoder.encode((UserSession.getInstance().userInfo.email
                                + ":" + UserSession.getInstance().userInfo.password)
                                .getBytes("utf-8")));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        UILApplication.dataManager.request(api, AddressbookResult.class, ua,
                headers, params, (new ContextResponseListener(this, "") {

                    @Override
                    public void onBaseResponse(Object state) {
                        if (is_active) {
                            listView.finishRefresh();
                            closeLoading();
                            AddressbookResult result = (AddressbookResult) state;
                            if (result != null && result.code == 1) {
                                listView.setPullRefreshEnable(false);
                                // 更新适配器数据
                                if (adapter != null) {
                                    adapter.setMatches(result.data);
                                }
                            } else {
                                if (result != null
                                        && !TextUtils.isEmpty(result.msg)) {
                                    listView.setPullRefreshEnable(true);
                                    Toast.makeText(AddFriendsListActivity.this,
                                            result.msg, Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    listView.setPullRefreshEnable(true);
                                    Toast.makeText(AddFriendsListActivity.this,
                                            "吃得太撑，稍后再试吧",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            AddFriendsListActivity.this.loading = false;
                        }
                    }
                }), new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (is_active) {
                            listView.finishRefresh();
                            listView.setPullRefreshEnable(true);
                            Toast.makeText(AddFriendsListActivity.this,
                                    "吃得太撑，稍后再试吧",
                                    Toast.LENGTH_SHORT).show();
                            closeLoading();
                            AddFriendsListActivity.this.loading = false;
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        e ssoHandler = umSocialService.c().a(requestCode);
        if (ssoHandler != null) {
            ssoHandler.a(requestCode, resultCode, data);
        }
    }

    private static final int MSG_NO_CONTACTS = 1;
    private static final int MSG_LOAD_FAILED = 2;
    /**
     * Created when the activity is constructed on the main thread, so its callback runs there.
     * This lets the background parse task close the overlay and show toasts by posting messages.
     * Returning false leaves the message unmarked as handled.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NO_CONTACTS:
                    closeLoading();
                    loading = false;
                    Toast.makeText(AddFriendsListActivity.this, "通讯录还没有添加手机号哦", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case MSG_LOAD_FAILED:
                    closeLoading();
                    loading = false;
                    Toast.makeText(AddFriendsListActivity.this, "获取通讯录失败，请确定相关权限是否开启", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
            return false;
        }
    });

    private class ContactQueryHandler extends AsyncQueryHandler {

        public ContactQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie,
                                       final Cursor cursor) {
            // A null cursor or one with no rows counts as a failure and produces the permission
            // hint, not the no-contacts message. Rows that exist but give no usable number produce
            // MSG_NO_CONTACTS instead.
            if (cursor != null && cursor.getCount() > 0) {
                Runnable task = new Runnable() {

                    @Override
                    public void run() {
                        contacts = parseContacts(cursor);
                        if (contacts != null && contacts.size() > 0) {
                            uploadContacts(contacts);
                        } else {
                            resultHandler.obtainMessage(MSG_NO_CONTACTS)
                                    .sendToTarget();
                        }
                    }
                };
                // The cursor is handed to the background task, which closes it in parseContacts.
                // On the other branch it is closed here.
                workHandler.post(task);
            } else {
                if (cursor != null)
                    cursor.close();
                resultHandler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
            }
            super.onQueryComplete(token, cookie, cursor);
        }

    }
}
