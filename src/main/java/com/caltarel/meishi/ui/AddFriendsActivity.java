/*
 * Shows a find-friends screen: a list of recommended users fetched from the server, topped by two
 * header rows that open AddFriendsListActivity for phone contacts or for Sina Weibo friends.
 * onCreate builds the title bar and the list, then requests recommendations once with the loading
 * overlay. The reply is kept in result, which the Weibo row reads later to decide whether to ask
 * for confirmation before going through the Umeng social service. onActivityResult passes results
 * on to that service's handler so its flow can finish. Pull-to-refresh is enabled only after a
 * failed request, which gives the user a way to retry.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.AddFriendsAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.AddFriendsResult;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.view.XListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.c_2;
import com.umeng.socialize.sso.e;
import com.umeng.socialize.utils.k;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class AddFriendsActivity extends BaseActivity {
    private static final String TAG = AddFriendsActivity.class.getSimpleName();
    private XListView listView;
    private View addPhoneView;
    private View addSinaView;
    private AddFriendsAdapter adapter;
    /**
     * Last recommendation response. It stays null until a response callback runs, and it is
     * overwritten by every response, including those whose code is not 1.
     */
    private AddFriendsResult result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);
        initTitleBar();
        initListView();
        loadRecommendFriends(true);
    }

    @Override
    protected void onResume() {
        // Uses the same page name string as recordPageView in onPause, so the two calls must stay
        // identical for the page events to pair up.
        StatisticsHelper.recordEvent("AddFriendsActivity");
        StatisticsHelper.logEvent(this, "AddFriendsActivity", "page_show");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatisticsHelper.recordPageView("AddFriendsActivity");
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looks up a handler registered on the social service for this request code. When none is
        // found for the code, nothing more happens.
        e ssoHandler = umSocialService.c().a(requestCode);
        if (ssoHandler != null) {
            ssoHandler.a(requestCode, resultCode, data);
        }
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
        // INVISIBLE rather than GONE, so the hidden icon still takes up its space and the title
        // layout does not shift.
        findViewById(R.id.iv_title_right).setVisibility(View.INVISIBLE);
        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddFriendsActivity.this,
                        SearchAddFocusActivity.class);
                startActivity(intent);
                StatisticsHelper.logEvent(AddFriendsActivity.this,
                        "AddFriendsActivity", "search_click");
            }
        });
    }

    private void initListView() {
        listView = (XListView) findViewById(R.id.lv_recommend_list);
        // Refresh stays off at first; the response callbacks turn it on only after a failure.
        listView.setPullRefreshEnable(false);
        listView.updateLoadState(false, false);
        listView.setXListViewListener(new XListView.OnXListViewListener() {

            @Override
            public void onRefresh() {
                // A pull reloads without the loading overlay. finishRefresh in both response
                // callbacks ends the pull state.
                loadRecommendFriends(false);
            }

            @Override
            public void onLoadMore() {
            }
        });
        // The two entry rows are inflated with no parent and added as a list header, so they
        // scroll with the recommendations.
        View headerView = View.inflate(this, R.layout.header_add_friends, null);
        addPhoneView = headerView.findViewById(R.id.v_addphone);
        addSinaView = headerView.findViewById(R.id.v_addsina);
        addPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(AddFriendsActivity.this,
                        "AddFriendsActivity", "phone_click");
                AddFriendsListActivity.startPhoneContacts(AddFriendsActivity.this);
            }
        });

        addSinaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(AddFriendsActivity.this,
                        "AddFriendsActivity", "sina_click");
                // When is_sina is "0", a confirmation dialog comes first, and only its positive
                // button continues to sign-in. Any other value, for example "1", goes straight on.
                // So does a null result, which happens while the first request is still pending or
                // when the callback received a null state.
                if (result != null) {
                    if ("0".equals(result.is_sina)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                AddFriendsActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage("添加微博后可以关注微博好友");
                        builder.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // 跳转登陆
                                        loginSinaAndLoad();
                                    }
                                });
                        builder.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        // 跳转列表
                        loginSinaAndLoad();
                    }
                } else {
                    loginSinaAndLoad();
                }
            }
        });
        // The header is attached before the adapter is set, and the adapter starts with null data
        // until refreshData fills it.
        listView.addHeaderView(headerView);
        adapter = new AddFriendsAdapter(this, null);
        listView.setAdapter(adapter);
    }

    /**
     * Opens the Weibo friend list. When k.b returns false, the service is given a new c_2 and then
     * called with an auth listener, and the list opens from that listener's Bundle callback. When
     * k.b returns true, the uid from k.e and the first element of the array from k.f are used
     * directly instead.
     */
    private void loginSinaAndLoad() {
        if (!k.b(AddFriendsActivity.this, SHARE_MEDIA.SINA)) {
            umSocialService.c().a(new c_2());
            umSocialService.a(AddFriendsActivity.this, SHARE_MEDIA.SINA,
                    new SocializeListeners.UMAuthListener() {

                        @Override
                        public void a(SHARE_MEDIA platform) {
                            // Every callback acts only while is_active is set, so a late callback
                            // never shows a toast or starts an activity.
                            if (is_active) {
                                Toast.makeText(AddFriendsActivity.this, "授权已取消", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }

                        @Override
                        public void a(Bundle bundle, SHARE_MEDIA platform) {
                            if (is_active) {
                                // Only uid is checked for emptiness. access_token is passed on as
                                // read, even when it is null.
                                if (bundle != null
                                        && !TextUtils.isEmpty(bundle
                                        .getString("uid"))) {
                                    String weiboUid = bundle.getString("uid");
                                    String weiboToken = bundle
                                            .getString("access_token");
                                    AddFriendsListActivity.startWeiboFriends(
                                            AddFriendsActivity.this, weiboToken, weiboUid);
                                } else {
                                    Toast.makeText(AddFriendsActivity.this, "授权失败",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void a(com.umeng.socialize.a.a_2 e, SHARE_MEDIA platform) {
                            if (is_active) {
                                Toast.makeText(AddFriendsActivity.this, "授权出错",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void b(SHARE_MEDIA platform) {
                            if (is_active) {
                            }
                        }
                    });
        } else {
            String weiboUid = k
                    .e(AddFriendsActivity.this, SHARE_MEDIA.SINA);
            String[] token = k.f(
                    AddFriendsActivity.this, SHARE_MEDIA.SINA);
            // A null or empty token array means nothing opens and no message is shown.
            if (token != null && token.length > 0) {
                AddFriendsListActivity.startWeiboFriends(AddFriendsActivity.this,
                        token[0], weiboUid);
            }
        }
    }

    /**
     * 请求推荐好友列表
     */
    private void loadRecommendFriends(boolean loading) {
        // The loading argument is true only for the first load from onCreate. Refreshes pass false
        // because the pull header is already showing.
        if (loading)
            showLoading();
        String api = "https://api.recipes.example/v5/recommend_friends.php";
        HashMap<String, String> params = new HashMap<String, String>();
        // Builds the user-agent value, for example version "5.2" and deviceId "abc" give
        // "Version:recipeapp5.2;udid:abc".
        String ua = "Version:recipeapp" + CommonUtils.getVersionName(this)
                + ";udid:" + deviceId;
        HashMap<String, String> headers = new HashMap<String, String>();
        try {
            // The Basic header is added only when a user is signed in: the Base64 of the UTF-8
            // bytes of "email:password". Without a user, the request goes out with no
            // Authorization header. If the encoding exception is thrown, it is only printed and
            // the header is left out.
            if (UserSession.getInstance().userInfo != null) {
                headers.put("Authorization", "Basic "
                        + Base64Encoder.encode((UserSession.getInstance().userInfo.email
                                + ":" + UserSession.getInstance().userInfo.password)
                                .getBytes("utf-8")));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // No query parameters are sent; the request is identified only by the user-agent and the
        // headers.
        UILApplication.dataManager.request(api, AddFriendsResult.class, ua,
                headers, params, (new ContextResponseListener(this, "") {

                    @Override
                    public void onBaseResponse(Object state) {
                        if (is_active) {
                            closeLoading();
                            listView.finishRefresh();
                            // Stored before the code is checked, so a failed reply also replaces
                            // the earlier result that the Weibo row reads.
                            result = (AddFriendsResult) state;
                            // Code 1 means success. On success refresh is switched off again, so a
                            // loaded list cannot be pulled to reload.
                            if (result != null && result.code == 1) {
                                listView.setPullRefreshEnable(false);
                                // 更新适配器数据
                                if (adapter != null) {
                                    adapter.refreshData(result.userinfo);
                                }
                            } else {
                                // On failure, the server's msg is shown when it is non-empty, and
                                // the fixed fallback text otherwise. Refresh is enabled either way
                                // so the user can pull to retry.
                                if (result != null
                                        && !TextUtils.isEmpty(result.msg)) {
                                    listView.setPullRefreshEnable(true);
                                    Toast.makeText(AddFriendsActivity.this,
                                            result.msg, Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    listView.setPullRefreshEnable(true);
                                    Toast.makeText(AddFriendsActivity.this,
                                            "吃得太撑，稍后再试吧",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }), new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (is_active) {
                            closeLoading();
                            listView.finishRefresh();
                            // A network error is handled like a failed response: the overlay and
                            // the pull state end, and a retry by pulling becomes possible.
                            listView.setPullRefreshEnable(true);
                            Toast.makeText(AddFriendsActivity.this,
                                    "吃得太撑，稍后再试吧",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
