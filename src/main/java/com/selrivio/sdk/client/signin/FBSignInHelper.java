/*
 * Static helpers around the Facebook SDK's current access token. They check whether a user is
 * logged in, fetch the friends list and store the friends' ids, and after login read the user's
 * Facebook id and name into the SDK User. Both Graph requests run asynchronously, and their
 * results are handled in the lambdas passed to GraphRequest. Each request uses
 * AccessToken.getCurrentAccessToken(), so a Facebook login must exist before either is called.
 */
package com.selrivio.sdk.client.signin;

import android.content.Context;
import android.os.Bundle;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.multiplayer.PlayWithFriendsCache;
import com.selrivio.sdk.entity.FBFriend;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.utils.PrefDao;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FBSignInHelper {


    /**
     * Counts as logged in whenever a current token object exists, with no further check here.
     */
    public static boolean isFBLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public static AccessToken fbAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    public static void fetchFacebookFriendsList(Context context, FBFriendsCallback friendsCallback) {
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                (JSONArray object, GraphResponse response) -> {
                    List<FBFriend> friends = new ArrayList<>();
                    List<String> flist = new ArrayList<>();
                    try {
                        // Each entry must have id, name and picture.data.url, matching the fields
                        // requested below. A missing key throws and ends the loop early.
                        for (int i = 0; i < object.length(); i++) {
                            JSONObject jsonObject = object.getJSONObject(i);
                            FBFriend friend = new FBFriend(jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getJSONObject("picture").getJSONObject("data").getString("url"));
                            friends.add(friend);
                            flist.add(jsonObject.getString("id"));
                        }
                        // Only the ids are saved, as a JSON array under pref_fb_friends.
                        // PlayWithFriendsCache is refreshed afterwards so it sees them.
                        PrefDao.saveStringVal(context, "pref_fb_friends", new Gson().toJson(flist));
                        PlayWithFriendsCache.getInstance().refreshFBFriends();
                    } catch (Exception e) {
                        SelriVioSDK.getInstance().getClientCallback().logException(FBSignInHelper.class.getSimpleName(), e);
                    }
                    // Called whether parsing succeeded or not. After an error it gets only the
                    // friends parsed before the failure, which can be an empty list.
                    friendsCallback.friendsList(friends);
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, name, picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public static void onFBLogin(Context context, FBLoginCallback callback) {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), (JSONObject me, GraphResponse response) -> {
            try {
                User user = SelriVioSDK.getInstance().getUser();
                user.setFid(me.getString("id"));
                user.setFbName(me.getString("name"));
                // The updated user is saved to local preferences first and then written to the
                // remote record keyed by its uid.
                PrefDao.saveStringVal(context, "pref_user_data", new Gson().toJson(user));
                SDKRemoteDatabaseHelper.playerRecord(user.getUid()).set(user);
                // The callback is optional, and null skips notification.
                if (callback != null) {
                    callback.onSuccess();
                }
            } catch (Exception e) {
                // A failure to read id or name, or to save the user, is logged and reported
                // through onFailure.
                SelriVioSDK.getInstance().getClientCallback().logException(FBSignInHelper.class.getSimpleName(), e);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public interface FBLoginCallback {
        void onSuccess();

        void onFailure();
    }

    public interface FBFriendsCallback {
        void friendsList(List<FBFriend> list);
    }

}
