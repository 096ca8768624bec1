/*
 * Holds the signed-in user for the process and restores it from the JSON stored under "user" in
 * the "config" preferences. restoreUser sets the cached user at once. When the network is up, it
 * then repeats the login using HTTP Basic credentials built from the cached email and password. A
 * reply replaces both the in-memory user and the stored JSON and starts the favorites syncs.
 */
package com.caltarel.meishi;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.caltarel.meishi.action.FavoriteSyncManager;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.MsjLoginResult;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.NetworkHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class UserSession {
    private static UserSession instance;

    public UserInfo userInfo;

    private UserSession() {
        // do nothing
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }

        return instance;
    }

    public boolean isLoggedIn() {
        // Only a non-empty email is checked, so a user without a password still counts as logged
        // in.
        return userInfo != null && !TextUtils.isEmpty(userInfo.email);
    }

    public void restoreUser(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String json = prefs.getString("user", null);
        // If the key is missing or empty, the current userInfo is left unchanged.
        if (json != null && !"".equals(json)) {
            Gson parser = new Gson();
            try {
                UserInfo info = parser.fromJson(json, UserInfo.class);
                // Set before any network call, so the user is restored even when offline.
                getInstance().userInfo = info;

                if (NetworkHelper.isNetworkAvailable(context)) {
                    HashMap<String, String> header = new HashMap<String, String>();
                    try {
                        // The header value is "Basic " followed by the Base64 of "email:password"
                        // encoded as UTF-8.
                        header.put("Authorization", "Basic " + Base64Encoder.encode((info.email + ":" + info.password).getBytes("utf-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    UILApplication.dataManager.request("https://api104.example/v5/login.php", MsjLoginResult.class, header, ApiRequestParams.buildCommonParams(), new ContextResponseListener(context, "") {
                        @Override
                        public void onBaseResponse(Object response) {
                            MsjLoginResult loginResult = (MsjLoginResult) response;
                            // A null response leaves both the cached user and the stored JSON
                            // unchanged.
                            if (loginResult != null) {
                                UserSession.getInstance().userInfo = loginResult.user;

                                // save user
                                SharedPreferences.Editor editor = prefs.edit();
                                // Stores the server's user_json as returned, not a re-serialised
                                // userInfo.
                                editor.putString("user", loginResult.user_json);
                                editor.commit();

                                UserInfo info = UserSession.getInstance().userInfo;
                                // The syncs start only when the reply carried a user.
                                if (info != null) {
                                    FavoriteSyncManager.getInstance().startCollectionSync(context, info);
                                    FavoriteSyncManager.getInstance().startRecipeSync(context, info);
                                }
                            }
                        }

                    }, null);
                }

            } catch (JsonSyntaxException e) {
                // Malformed JSON is only logged, and userInfo keeps its previous value.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
