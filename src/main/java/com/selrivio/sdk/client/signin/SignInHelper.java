/*
 * Signs a player in through Firebase Auth using a Google account, a Facebook access token or an
 * anonymous session, then loads or creates the matching player document in Firestore and reports
 * the outcome through SignInCallback. When the current Firebase user is anonymous, the Google and
 * Facebook flows first try to link the new credential to it, and fall back to a plain sign-in if
 * that credential already belongs to another account. New Google and Facebook players get a
 * generated player name that is checked against the searchKey field and regenerated up to a
 * remote-configured limit. Guests get a "guestN" name from a counter kept in a Firestore
 * transaction. Google and Facebook writes finish in pushUserToServer, which caches the user as
 * JSON in preferences keyed by player type and then runs onSignInSuccess. That method compares any
 * cached guest with the SDK's current user and either migrates the guest's leaderboard records or
 * flags leaderboards for a forced sync.
 */
package com.selrivio.sdk.client.signin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.SDKResources;
import com.selrivio.sdk.client.multiplayer.PlayWithFriendsCache;
import com.selrivio.sdk.dao.ScoreManagerDao;
import com.selrivio.sdk.entity.AvatarData;
import com.selrivio.sdk.entity.EloLeaderBoard;
import com.selrivio.sdk.entity.Friend;
import com.selrivio.sdk.entity.GlobalEloLeaderBoard;
import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.MonthlyLeaderBoard;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.entity.WeeklyLeaderBoard;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.fcm.FcmHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.CustomThreadPoolExecutor;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.selrivio.sdk.utils.PrefDao;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.selrivio.sdk.utils.SDKNetworkHelper;
import com.selrivio.sdk.utils.SDKUiUtils;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.Transaction;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Every method here is static and every flow is a chain of asynchronous Task listeners, so each
 * public entry point returns at once and reports its result only through the SignInCallback it was
 * given.
 */
public class SignInHelper {

    /**
     * Public Google entry point; it always allows linking, so an anonymous guest session is
     * upgraded in place when the Google credential is not yet attached to another account.
     */
    public static void firebaseAuthWithGoogle(final GoogleSignInAccount acct,
                                              final Activity activity,
                                              final SignInCallback callback) {
        firebaseAuthWithGoogle(acct, activity, callback, true);
    }

    /**
     * With allowLinkAccount false the method skips linking and goes straight to
     * signInWithCredential; the collision handler below passes false, so a retry can never enter
     * the link branch again and loop.
     */
    private static void firebaseAuthWithGoogle(final GoogleSignInAccount acct,
                                               final Activity activity,
                                               final SignInCallback callback,
                                               boolean allowLinkAccount) {
        // Only the Google ID token is used to build the Firebase credential; the access-token
        // argument is passed as null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        FirebaseUser currentUser = GameServiceUtils.firebaseUser();
        // The link branch needs all three conditions: a current Firebase user exists, that user is
        // anonymous, and linking is allowed. A signed-out device or an existing non-anonymous
        // session always takes the plain sign-in branch.
        if (currentUser != null && currentUser.isAnonymous() && allowLinkAccount) {
            // Linking attaches the Google credential to the anonymous Firebase user, so the uid
            // stays the same; onSignInSuccess later relies on this when it finds the cached guest
            // uid equal to the current user's uid.
            SelriVioSDK.getInstance().mAuth().getCurrentUser().linkWithCredential(credential)
                    .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                FirebaseUser user = SelriVioSDK.getInstance().mAuth().getCurrentUser();
                                // After a successful link the existing Firestore record for this
                                // uid is not read: the user is always treated as new, with a name
                                // generated from the Google email and an empty list of rejected
                                // names.
                                String playerName = GameServiceUtils.generatePlayerName(acct.getEmail(), new ArrayList<>());
                                createNewUser(playerName, new ArrayList<>(), acct,
                                        user, activity, callback);
                            } else {
                                SDKLoggingHelper.logException(SignInHelper.class.getSimpleName(), task.getException());
                                //If Account already exist so don't login as guest, do login manually.
                                if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                                    SDKAnalyticsCommon.sendCustomEvent(activity, "LinkWithCredential", "Login", "LinkWithCredential_Failed", "LinkWithCredentialGo_Failed");
                                    firebaseAuthWithGoogle(acct, activity, callback, false);
                                } else {
                                    SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "Login", "MAuth_Failed", "MAuthGO_Failed");
                                    // Any other link error ends the flow here without trying a
                                    // plain sign-in.
                                    callback.onSignInFailure();
                                }
                            }
                        }
                    });
        } else {
            // Sign in with credential.
            SelriVioSDK.getInstance().mAuth().signInWithCredential(credential).
                    addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                final FirebaseUser currentFirebaseUser = SelriVioSDK.getInstance().mAuth().getCurrentUser();
                                // Source.SERVER bypasses the local Firestore cache, so when the
                                // server cannot be reached the read fails into the else branch
                                // below rather than returning stale cached data.
                                SDKRemoteDatabaseHelper.playerRecord(currentFirebaseUser.getUid())
                                        .get(Source.SERVER)
                                        .addOnCompleteListener(
                                                new OnCompleteListener<DocumentSnapshot>() {
                                                    @Override
                                                    public void onComplete(Task<DocumentSnapshot> task) {
                                                        if (task.isSuccessful()) {
                                                            DocumentSnapshot documentSnapshot = task.getResult();
                                                            User user = null;
                                                            // A null snapshot and a missing document both leave
                                                            // user null, which sends the flow to createNewUser
                                                            // instead of updating a record.
                                                            if (documentSnapshot != null && documentSnapshot.exists()) {
                                                                user = documentSnapshot.toObject(User.class);
                                                            }
                                                            if (user != null) {
                                                                // Only a missing email is filled in, while display
                                                                // name and photo below overwrite stored values
                                                                // whenever Google supplies them, so a name the
                                                                // player changed elsewhere is replaced on each
                                                                // Google sign-in.
                                                                if (user.getEmailId() == null) {
                                                                    user.setEmailId(currentFirebaseUser.getEmail());
                                                                }
                                                                if (!SDKUiUtils.isEmpty(currentFirebaseUser.getDisplayName())) {
                                                                    user.setUserName(currentFirebaseUser.getDisplayName());
                                                                }

                                                                if (currentFirebaseUser.getPhotoUrl() != null) {
                                                                    user.setUserImageUrl(currentFirebaseUser.getPhotoUrl().toString());
                                                                }
                                                                PrefDao.saveIntVal(activity, "pref_re_login_old_app_version",
                                                                        user.getAppVersion());
                                                                // Assigns a default avatar or icon only where the
                                                                // stored record lacks one, so avatars already chosen
                                                                // survive re-login.
                                                                SignInHelper.prePopulatePlayerImg(user);
                                                                user.setFcmToken(FcmHelper.fcmToken(activity));
                                                                user.setSdkVersion(72);
                                                                user.setAppVersion(SelriVioSDK.getInstance().getClientCallback().appVersion());
                                                                // newPlayer is false here because an existing
                                                                // document is being refreshed; set() rewrites the
                                                                // whole document with the merged fields.
                                                                SignInHelper.pushUserToServer(user, false, activity, callback);
                                                            } else {
                                                                String playerName = GameServiceUtils.generatePlayerName(acct.getEmail(), new ArrayList<>());
                                                                createNewUser(playerName, new ArrayList<>(), acct,
                                                                        currentFirebaseUser, activity, callback);
                                                            }
                                                        } else {
                                                            // Check Google reachability on a worker thread for analytics.
                                                            CustomThreadPoolExecutor.threadPoolExecutor.execute(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (SDKNetworkHelper
                                                                            .isGoogleAvailable()) {
                                                                        SDKAnalyticsCommon.sendCustomEvent(activity,
                                                                                "SigninFailedGoogleAvailable",
                                                                                "Login", "FS_UID_Fail",
                                                                                "FS_UID_FailGO_" + currentFirebaseUser
                                                                                        .getEmail());
                                                                    } else {
                                                                        SDKAnalyticsCommon.sendCustomEvent(activity,
                                                                                "SigninFailedGoogleNotAvailable",
                                                                                "Login", "FS_UID_Fail",
                                                                                "FS_UID_FailGO_" + currentFirebaseUser
                                                                                        .getEmail());
                                                                    }

                                                                }
                                                            });
                                                            SDKLoggingHelper.logException(SignInHelper.class.getSimpleName(), task.getException());
                                                            SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "Login", "FS_UID_Fail", "FS_UID_FailGO_" + currentFirebaseUser.getEmail());
                                                            // The caller sees a failure even though Firebase
                                                            // Auth itself succeeded; the signed-in Firebase
                                                            // session is left as it is.
                                                            callback.onSignInFailure();
                                                        }
                                                    }
                                                });
                            } else {

                                SDKLoggingHelper.logException(SignInHelper.class.getSimpleName(), task.getException());
                                // The toast appears only when Firebase Auth rejects the
                                // credential; Firestore failures above report through analytics
                                // and the callback without showing a toast.
                                Toast.makeText(activity, activity.getResources().getString(SDKResources.string.mauth_login_error), Toast.LENGTH_SHORT).show();
                                SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "Login", "MAuth_Failed", "MAuthGO_Failed");
                                callback.onSignInFailure();
                            }
                        }
                    });
        }
    }

    /**
     * Builds a Google player (playerType 0, gid from the Google account id), then queries for
     * another player with the same lowercase searchKey. prevPlayerNames is the one list shared by
     * every recursive attempt and grows by one name per query. For example, with a remote limit of
     * 3 and every name taken, the sizes after each query are 1, 2, 3 (each ≤ 3, so a new name is
     * tried) and then 4, which fails. That gives at most limit + 1 queries.
     */
    private static void createNewUser(final String playerName,
                                      final List<String> prevPlayerNames,
                                      final GoogleSignInAccount acct,
                                      final FirebaseUser currentFirebaseUser,
                                      final Activity activity,
                                      final SignInCallback callback) {
        final User user = new User.Builder()
                .uid(currentFirebaseUser.getUid())
                .gid(acct.getId())
                .playerName(playerName)
                .sdkVersion(72)
                .appVersion(SelriVioSDK.getInstance().getClientCallback().appVersion())
                .searchKey(playerName.toLowerCase())
                .fcmToken(FcmHelper.fcmToken(activity))
                .userName(currentFirebaseUser.getDisplayName())
                .emailId(currentFirebaseUser.getEmail())
                .playerType(0)
                .userImageUrl(currentFirebaseUser.getPhotoUrl() != null ? currentFirebaseUser.getPhotoUrl().toString() : "")
                .build();
        // Each recursive attempt builds a fresh User, so a random avatar is picked again on every
        // retry.
        SignInHelper.prePopulatePlayerImg(user);

        // Uniqueness is a plain query followed by a separate write, not a transaction, and the
        // match is on the lowercased name only.
        SDKRemoteDatabaseHelper.playersTable()
                .whereEqualTo("searchKey", playerName.toLowerCase())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            QuerySnapshot querySnapshot = task.getResult();
                            if (querySnapshot == null || querySnapshot.isEmpty()) {
                                // The name is added on success too, so the attempt number in the
                                // event counts the successful try; a name free on the first query
                                // reports attempt 1.
                                prevPlayerNames.add(playerName);
                                SDKAnalyticsCommon.sendCustomEvent(activity, "UniquePlayerIdGenerated", "Login", "CreateNewUser", "UniquePlayerIdGeneratedGO_" + user.getEmailId() + "_attempt_" + prevPlayerNames.size());
                                pushUserToServer(user, true, activity, callback);
                            } else {
                                prevPlayerNames.add(playerName);
                                SDKAnalyticsCommon.sendCustomEvent(activity, "UniquePlayerIdGenerateReAttempt", "Login", "CreateNewUser", "UniquePlayerIdGenerateReAttemptGO_" + user.getEmailId() + "_attempt_" + prevPlayerNames.size());
                                int maxAttempts = SDKRemoteConfigHelper.playerNameGenerateMaxAttempts();
                                if (prevPlayerNames.size() <= maxAttempts) {
                                    // The generator receives every rejected name so far, letting
                                    // it avoid proposing one that was already found taken.
                                    createNewUser(GameServiceUtils.generatePlayerName(acct.getEmail(), prevPlayerNames), prevPlayerNames, acct, currentFirebaseUser, activity, callback);
                                } else {
                                    SDKAnalyticsCommon.sendCustomEvent(activity, "UniquePlayerIdGenerateMaxAttempt", "Login", "CreateNewUser", "UniquePlayerIdGenerateMaxAttemptGO_" + user.getEmailId());
                                    // Giving up reports a failure while the user stays signed in
                                    // to Firebase with no player document.
                                    callback.onSignInFailure();
                                }
                            }
                        } else {
                            SDKLoggingHelper.logException(SignInHelper.class.getSimpleName(), task.getException());
                            SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "Login", "CreateNewUser", "CreateNewUserGO_" + user.getEmailId());
                            callback.onSignInFailure();
                        }
                    }
                });
    }

    /**
     * Facebook counterpart of createNewUser: there is no gid, playerType is 3, and name, email and
     * photo come from the provider-profile helpers at the end of the class. After the name is
     * found free, a Graph "me" request supplies fid and fbName before the player is written. The
     * same shared-list retry limit applies.
     */
    private static void createNewUserFromFB(final String playerName,
                                            final List<String> prevPlayerNames,
                                            final FirebaseUser currentFirebaseUser,
                                            final Activity activity,
                                            final SignInCallback callback) {
        final User user = new User.Builder()
                .uid(currentFirebaseUser.getUid())
                .playerName(playerName)
                .sdkVersion(72)
                .appVersion(SelriVioSDK.getInstance().getClientCallback().appVersion())
                .searchKey(playerName.toLowerCase())
                .fcmToken(FcmHelper.fcmToken(activity))
                .userName(SignInHelper.getDisplayName(currentFirebaseUser))
                .emailId(SignInHelper.getEmail(currentFirebaseUser))
                .playerType(3)
                .userImageUrl(getPhotoUrl(currentFirebaseUser))
                .build();
        SignInHelper.prePopulatePlayerImg(user);

        SDKRemoteDatabaseHelper.playersTable()
                .whereEqualTo("searchKey", playerName.toLowerCase())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            QuerySnapshot querySnapshot = task.getResult();
                            if (querySnapshot == null || querySnapshot.isEmpty()) {
                                prevPlayerNames.add(playerName);
                                SDKAnalyticsCommon.sendCustomEvent(activity, "UniquePlayerIdGenerated", "Login", "CreateNewUser", "UniquePlayerIdGeneratedFB_" + user.getEmailId() + "_attempt_" + prevPlayerNames.size());
                                // The Graph call uses the SDK's current Facebook access token,
                                // which must still be set when this query completes.
                                GraphRequest request = GraphRequest.newMeRequest(
                                        AccessToken.getCurrentAccessToken(),
                                        new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(JSONObject object, GraphResponse response) {
                                                // Reading id or name throws if the response object
                                                // lacks them, since JSONObject.getString rejects
                                                // missing keys; every exception in this block
                                                // reports failure instead of writing a partial user.
                                                try {
                                                    user.setFid(object.getString("id"));
                                                    user.setFbName(object.getString("name"));
                                                    // The user is cached under pref_user_data before the
                                                    // server write; pushUserToServer's saveUser later
                                                    // writes the same key again, because playerType 3
                                                    // maps there.
                                                    PrefDao.saveStringVal(activity, "pref_user_data", new Gson().toJson(user));
                                                    pushUserToServer(user, true, activity, callback);
                                                } catch (Exception e) {
                                                    SelriVioSDK.getInstance().getClientCallback().logException(FBSignInHelper.class.getSimpleName(), e);
                                                    SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "Login", "GraphRequest", "GraphRequest_" + user.getEmailId());
                                                    callback.onSignInFailure();
                                                }
                                            }
                                        });
                                Bundle parameters = new Bundle();
                                // Only id and name are requested, exactly the two fields read in
                                // the callback above.
                                parameters.putString("fields", "id,name");
                                request.setParameters(parameters);
                                request.executeAsync();
                            } else {
                                prevPlayerNames.add(playerName);
                                SDKAnalyticsCommon.sendCustomEvent(activity, "UniquePlayerIdGenerateReAttempt", "Login", "CreateNewUser", "UniquePlayerIdGenerateReAttemptFB_" + user.getEmailId() + "_attempt_" + prevPlayerNames.size());
                                int maxAttempts = SDKRemoteConfigHelper.playerNameGenerateMaxAttempts();
                                if (prevPlayerNames.size() <= maxAttempts) {
                                    // Each retry regenerates the name from the Firebase user's own
                                    // email and passes along the names already rejected.
                                    createNewUserFromFB(GameServiceUtils.generatePlayerName(currentFirebaseUser.getEmail(), prevPlayerNames), prevPlayerNames, currentFirebaseUser, activity, callback);
                                } else {
                                    SDKAnalyticsCommon.sendCustomEvent(activity, "UniquePlayerIdGenerateMaxAttempt", "Login", "CreateNewUser", "UniquePlayerIdGenerateMaxAttemptFB_" + user.getEmailId());
                                    callback.onSignInFailure();
                                }
                            }
                        } else {
                            SDKLoggingHelper.logException(SignInHelper.class.getSimpleName(), task.getException());
                            SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "Login", "CreateNewUser", "CreateNewUserFB_" + user.getEmailId());
                            callback.onSignInFailure();
                        }
                    }
                });
    }

    /**
     * Facebook entry point with the same shape as the Google flow; here the caller chooses
     * allowLinkAccount, and a link collision retries by calling this method with false.
     */
    public static void firebaseAuthWithFB(final AccessToken token,
                                          final Activity activity,
                                          final SignInCallback callback,
                                          boolean allowLinkAccount) {
        // The credential is built from the raw Facebook access-token string.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        FirebaseUser currentUser = GameServiceUtils.firebaseUser();
        if (currentUser != null && currentUser.isAnonymous() && allowLinkAccount) {
            SelriVioSDK.getInstance().mAuth().getCurrentUser().linkWithCredential(credential)
                    .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                FirebaseUser user = SelriVioSDK.getInstance().mAuth().getCurrentUser();
                                // getEmail looks at provider profiles before the Firebase user's
                                // own email, so the generated name follows the linked Facebook
                                // profile.
                                String playerName = GameServiceUtils.generatePlayerName(getEmail(user), new ArrayList<>());
                                createNewUserFromFB(playerName, new ArrayList<>(), user, activity,
                                        callback);
                            } else {
                                SDKLoggingHelper.logException(SignInHelper.class.getSimpleName(), task.getException());
                                //If Account already exist so don't login as guest, do login manually.
                                if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                                    SDKAnalyticsCommon.sendCustomEvent(activity, "LinkWithCredential", "Login", "LinkWithCredential_Failed", "LinkWithCredentialFB_Failed");
                                    // The retry reuses the same Facebook token and skips linking,
                                    // signing in to the account that already owns the credential.
                                    firebaseAuthWithFB(token, activity, callback, false);
                                } else {
                                    SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "Login", "MAuth_Failed", "MAuthFB_Failed");
                                    callback.onSignInFailure();
                                }
                            }
                        }
                    });
        } else {
            // Sign in with credential.
            SelriVioSDK.getInstance().mAuth().signInWithCredential(credential)
                    .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                final FirebaseUser currentFirebaseUser = SelriVioSDK.getInstance().mAuth().getCurrentUser();
                                // Same server-only read as the Google flow; a failure or a missing
                                // document decides between the update branch and the new-player
                                // branch.
                                SDKRemoteDatabaseHelper.playerRecord(currentFirebaseUser.getUid())
                                        .get(Source.SERVER)
                                        .addOnCompleteListener(
                                                new OnCompleteListener<DocumentSnapshot>() {
                                                    @Override
                                                    public void onComplete(Task<DocumentSnapshot> task) {
                                                        if (task.isSuccessful()) {
                                                            DocumentSnapshot documentSnapshot = task.getResult();
                                                            User user = null;
                                                            if (documentSnapshot != null && documentSnapshot.exists()) {
                                                                user = documentSnapshot.toObject(User.class);
                                                            }
                                                            if (user != null) {
                                                                // Display name and photo are replaced only when the
                                                                // provider helpers return non-empty values;
                                                                // getDisplayName never returns empty in practice
                                                                // because it falls back to "FB User", so the name is
                                                                // always overwritten.
                                                                if (user.getEmailId() == null) {
                                                                    user.setEmailId(getEmail(currentFirebaseUser));
                                                                }
                                                                if (!SDKUiUtils.isEmpty(SignInHelper.getDisplayName(currentFirebaseUser))) {
                                                                    user.setUserName(SignInHelper.getDisplayName(currentFirebaseUser));
                                                                }

                                                                if (!SDKUiUtils.isEmpty(SignInHelper.getPhotoUrl(currentFirebaseUser))) {
                                                                    user.setUserImageUrl(SignInHelper.getPhotoUrl(currentFirebaseUser));
                                                                }
                                                                // This path does not record
                                                                // pref_re_login_old_app_version, so onSignInSuccess
                                                                // reports whatever value that preference already
                                                                // holds.
                                                                SignInHelper.prePopulatePlayerImg(user);
                                                                user.setFcmToken(FcmHelper.fcmToken(activity));
                                                                user.setSdkVersion(72);
                                                                user.setAppVersion(SelriVioSDK.getInstance().getClientCallback().appVersion());
                                                                SignInHelper.pushUserToServer(user, false, activity, callback);
                                                            } else {
                                                                // A missing player document on the Facebook path
                                                                // goes through createNewUserFromFB, which also
                                                                // fetches the Graph profile before writing.
                                                                String playerName = GameServiceUtils.generatePlayerName(getEmail(currentFirebaseUser), new ArrayList<>());
                                                                createNewUserFromFB(playerName, new ArrayList<>(), currentFirebaseUser,
                                                                        activity, callback);
                                                            }
                                                        } else {
                                                            // Check Google reachability on a worker thread for analytics.
                                                            CustomThreadPoolExecutor.threadPoolExecutor.execute(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (SDKNetworkHelper
                                                                            .isGoogleAvailable()) {
                                                                        SDKAnalyticsCommon.sendCustomEvent(activity,
                                                                                "SigninFailedGoogleAvailable",
                                                                                "Login", "FS_UID_Fail",
                                                                                "FS_UID_FailFB_" + currentFirebaseUser
                                                                                        .getEmail());
                                                                    } else {
                                                                        SDKAnalyticsCommon.sendCustomEvent(activity,
                                                                                "SigninFailedGoogleNotAvailable",
                                                                                "Login", "FS_UID_Fail",
                                                                                "FS_UID_FailFB_" + currentFirebaseUser
                                                                                        .getEmail());
                                                                    }
                                                                }
                                                            });
                                                            SDKLoggingHelper.logException(SignInHelper.class.getSimpleName(), task.getException());
                                                            SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "Login", "FS_UID_Fail", "FS_UID_FailFB_" + currentFirebaseUser.getEmail());
                                                            // As on the Google path, Auth has succeeded but the
                                                            // flow reports failure because the player record
                                                            // could not be read.
                                                            callback.onSignInFailure();
                                                        }
                                                    }
                                                });
                            } else {

                                SDKLoggingHelper.logException(SignInHelper.class.getSimpleName(), task.getException());
                                // The toast is shown only when Firebase rejects the Facebook
                                // credential.
                                Toast.makeText(activity, activity.getResources().getString(SDKResources.string.mauth_login_error), Toast.LENGTH_SHORT).show();
                                SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "Login", "MAuth_Failed", "MAuthFB_Failed");
                                callback.onSignInFailure();
                            }
                        }
                    });
        }
    }

    /**
     * Guest flow: an anonymous Firebase sign-in, then a transaction that allocates the next guest
     * number, then a write of the player document. It does not use pushUserToServer or
     * onSignInSuccess; it saves the user and notifies the client directly, so no leaderboard
     * migration happens for a guest.
     */
    public static void guestLogin(final Activity activity, final SignInCallback callback) {
        // The listener is not bound to the activity, so its callbacks still run after that
        // activity stops.
        SelriVioSDK.getInstance().mAuth().signInAnonymously()
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            final FirebaseUser user = SelriVioSDK.getInstance().mAuth().getCurrentUser();
                            // "guest" is only a placeholder; the transaction below replaces player
                            // name, user name and search key with the numbered name.
                            final User usrObj = new User.Builder()
                                    .uid(user.getUid())
                                    .playerName("guest")
                                    .sdkVersion(72)
                                    .appVersion(SelriVioSDK.getInstance().getClientCallback().appVersion())
                                    .searchKey("guest".toLowerCase())
                                    .fcmToken(FcmHelper.fcmToken(activity))
                                    .playerType(2)
                                    .build();
                            SignInHelper.prePopulatePlayerImg(usrObj);
                            // The transaction reads the counter document and increments it, or
                            // creates it with 1. For example, a stored gid of 41 gives id 42 and
                            // the name "guest42", and a missing document gives "guest1". Firestore
                            // may run this function more than once under contention, so usrObj is
                            // assigned on every run and the values from the committed run are the
                            // ones that remain.
                            SDKRemoteDatabaseHelper.firestoreDbInstance().runTransaction(
                                    new Transaction.Function<Void>() {
                                        @Override
                                        public Void apply(Transaction transaction) throws
                                                FirebaseFirestoreException {
                                            DocumentReference lastGuestIdDocRef = SDKRemoteDatabaseHelper.lastGuestId();
                                            DocumentSnapshot snapshot = transaction.get(lastGuestIdDocRef);
                                            long id = 1;
                                            if (snapshot.exists()) {
                                                id = snapshot.getLong("gid") + 1;
                                                // update() changes only the gid field, while set()
                                                // in the else branch creates the document with just
                                                // that one field.
                                                transaction.update(lastGuestIdDocRef, "gid", id);
                                            } else {
                                                Map<String, Long> makeEntry = new HashMap<>();
                                                makeEntry.put("gid", id);

                                                transaction.set(lastGuestIdDocRef, makeEntry);
                                            }
                                            String name = "guest" + id;
                                            usrObj.setPlayerName(name);
                                            usrObj.setUserName(name);
                                            // The search key stays lowercase like every other
                                            // path, although "guest" plus digits is already
                                            // lowercase.
                                            usrObj.setSearchKey(name.toLowerCase());
                                            // Success
                                            return null;
                                        }
                                    }).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    // The player document is written only after the counter
                                    // commits, so the stored name matches a number no other guest
                                    // received from that counter.
                                    SDKRemoteDatabaseHelper.playerRecord(user.getUid()).set(usrObj).
                                            addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {

                                                    // saveUser stores this playerType 2 user under
                                                    // pref_guest_user_data_v2, which is where
                                                    // onSignInSuccess looks first for a guest to migrate
                                                    // on a later Google or Facebook sign-in.
                                                    SignInHelper.saveUser(activity, usrObj);
                                                    // Only the global Elo leaderboards are flagged for a
                                                    // forced sync on guest login; the other leaderboard
                                                    // families are left as they are.
                                                    for (String id : SelriVioSDK.getInstance().getClient().globalEloLeaderboardIds()) {
                                                        PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                                                                "pref_force_sync_leaderboard_" + id, true);
                                                    }
                                                    // The client is told directly that this is a new
                                                    // player, with 0 passed as the previous app version.
                                                    SelriVioSDK.getInstance().getClientCallback().onSignInSuccess(true, 0);
                                                    SDKAnalyticsCommon.sendCustomEvent(activity, "SigninSuccess", "GuestLogin", "FireStore_SetUser", "FireStore_SetUser_Success_2");
                                                    callback.onSignInSuccess(true);
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            SDKLoggingHelper.logException(SignInHelper.class.getSimpleName(), e);
                                            SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "GuestLogin", "FS_SU_Fail", "FS_SU_Fails_2");
                                            // A failed document write is reported as failure even
                                            // though the guest counter has already been
                                            // incremented, so that number stays used.
                                            callback.onSignInFailure();
                                        }
                                    });
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    SelriVioSDK.getInstance().getClientCallback().logException(SignInHelper.class.getSimpleName(), e);
                                    SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "GuestLogin", "FS_GGI_Fail", "FS_GGI_Fail");
                                    callback.onSignInFailure();
                                }
                            });
                        } else {
                            SelriVioSDK.getInstance().getClientCallback().logException(SignInHelper.class.getSimpleName(), task.getException());
                            SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "GuestLogin", "signInAnonymously", "signInAnonymously");
                            callback.onSignInFailure();
                        }
                    }
                });
    }

    /**
     * Common final write for the Google and Facebook flows. set() replaces the whole player
     * document with usrObj. On success the user is cached locally before onSignInSuccess runs the
     * guest-migration logic, and the caller's callback is notified last.
     */
    private static void pushUserToServer(final User usrObj,
                                         final boolean newPlayer,
                                         final Activity activity,
                                         final SignInCallback callback) {
        SDKRemoteDatabaseHelper.playerRecord(usrObj.getUid()).set(usrObj).
                addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        SignInHelper.saveUser(activity, usrObj);
                        // This runs before callback.onSignInSuccess, so any migration and
                        // force-sync flags are already stored when the caller continues.
                        SignInHelper.onSignInSuccess(newPlayer);
                        // The analytics label ends in the player type, for example
                        // "FireStore_SetUser_Success_3" for a Facebook player.
                        SDKAnalyticsCommon.sendCustomEvent(activity, "SigninSuccess", "Login", "FireStore_SetUser", "FireStore_SetUser_Success_" + usrObj.getPlayerType());
                        callback.onSignInSuccess(newPlayer);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                SDKLoggingHelper.logException(SignInHelper.class.getSimpleName(), e);
                // The failure label joins player type and email with no separator between them.
                SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "Login", "FS_SU_Fail", "FS_SU_Fail_" + usrObj.getPlayerType() + usrObj.getEmailId());
                callback.onSignInFailure();
            }
        });
    }

    /**
     * Reconciles a cached guest with the account just signed in. The type 2 guest cache is checked
     * first, then the older type 1 cache. With no cached guest every leaderboard is flagged for a
     * forced sync. If the guest uid equals the SDK user's uid, which is what linking produces, the
     * guest cache is cleared and every leaderboard is flagged. Otherwise each leaderboard record
     * of the guest is marked for migration, saved back locally, and its remote copy deleted before
     * the flag is set. Finally the client callback receives the stored previous app version.
     */
    private static void onSignInSuccess(boolean newPlayer) {
        final User serveUser = SelriVioSDK.getInstance().getUser();
        User usrObj = getUser(SelriVioSDK.getInstance().getAppContext(),
                2);
        if (usrObj == null) {
            usrObj = getUser(SelriVioSDK.getInstance().getAppContext(), 1);
        }
        if (usrObj != null) {
            // usrObj.getUid() is dereferenced directly, so a cached guest must have a non-null
            // uid.
            if (usrObj.getUid().equals(serveUser.getUid())) {
                // This branch clears only the v2 guest cache key.
                PrefDao.saveStringVal(SelriVioSDK.getInstance().getAppContext(), "pref_guest_user_data_v2", null);

                // Each loop sets "pref_force_sync_leaderboard_" plus the leaderboard id for one
                // family: lifetime, weekly, monthly, Elo and global Elo.
                for (String id : SelriVioSDK.getInstance().getClient().lifeTimeLeaderboardIds()) {
                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(), "pref_force_sync_leaderboard_" + id, true);
                }
                for (String id : SelriVioSDK.getInstance().getClient().weeklyLeaderboardIds()) {
                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(), "pref_force_sync_leaderboard_" + id, true);
                }
                for (String id : SelriVioSDK.getInstance().getClient().monthlyLeaderboardIds()) {
                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(), "pref_force_sync_leaderboard_" + id, true);
                }
                for (String id : SelriVioSDK.getInstance().getClient().eloLeaderboardIds()) {
                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(), "pref_force_sync_leaderboard_" + id, true);
                }

                for (String id : SelriVioSDK.getInstance().getClient().globalEloLeaderboardIds()) {
                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(), "pref_force_sync_leaderboard_" + id, true);
                }
            } else {
                for (String id : SelriVioSDK.getInstance().getClient().lifeTimeLeaderboardIds()) {
                    // For each lifetime leaderboard the guest's local record, looked up by the
                    // guest uid, is flagged for migration and inserted again, and then the guest's
                    // remote record is deleted; the remote delete is not awaited.
                    LeaderBoardData leaderBoardData = ScoreManagerDao.getLeaderBoardData(usrObj.getUid(), id);
                    if (leaderBoardData != null) {
                        leaderBoardData.setGuestRecordToMigrate(true);
                        ScoreManagerDao.insertLeaderBoardData(null, leaderBoardData);
                        SDKRemoteDatabaseHelper.leaderBoardRecord(leaderBoardData.getId(), leaderBoardData.getuId()).delete();
                    }
                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(), "pref_force_sync_leaderboard_" + id, true);
                }

                for (String id : SelriVioSDK.getInstance().getClient().weeklyLeaderboardIds()) {
                    // Weekly and monthly leaderboards migrate only the most recent local record,
                    // and the remote document is addressed by week number or month together with
                    // the year.
                    WeeklyLeaderBoard weeklyLeaderBoard = ScoreManagerDao.getRecentWeeklyLeaderBoard(usrObj.getUid(), id);
                    if (weeklyLeaderBoard != null) {
                        weeklyLeaderBoard.setGuestRecordToMigrate(true);
                        ScoreManagerDao.insertWeeklyLeaderBoard(null, weeklyLeaderBoard);
                        SDKRemoteDatabaseHelper.weeklyLeaderBoardRecord(weeklyLeaderBoard.getId(), usrObj.getUid(),
                                weeklyLeaderBoard.getWeekNum(), weeklyLeaderBoard.getYear()).delete();
                    }
                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(), "pref_force_sync_leaderboard_" + id, true);
                }

                for (String id : SelriVioSDK.getInstance().getClient().monthlyLeaderboardIds()) {
                    MonthlyLeaderBoard monthlyLeaderBoard = ScoreManagerDao.getRecentMonthlyLeaderBoard(usrObj.getUid(), id);
                    if (monthlyLeaderBoard != null) {
                        monthlyLeaderBoard.setGuestRecordToMigrate(true);
                        ScoreManagerDao.insertMonthlyLeaderBoard(null, monthlyLeaderBoard);
                        SDKRemoteDatabaseHelper.monthlyLeaderBoardRecord(monthlyLeaderBoard.getId(), usrObj.getUid(),
                                monthlyLeaderBoard.getMonth(), monthlyLeaderBoard.getYear()).delete();
                    }
                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(), "pref_force_sync_leaderboard_" + id, true);
                }

                for (String id : SelriVioSDK.getInstance().getClient().eloLeaderboardIds()) {
                    // Elo and global Elo records are addressed remotely by record id and the
                    // record's own uid, like lifetime records.
                    EloLeaderBoard eloLeaderBoard = ScoreManagerDao.getEloLeaderBoard(usrObj.getUid(), id);
                    if (eloLeaderBoard != null) {
                        eloLeaderBoard.setGuestRecordToMigrate(true);
                        ScoreManagerDao.insertEloLeaderBoard(null, eloLeaderBoard);
                        SDKRemoteDatabaseHelper.eloLeaderBoardRecord(eloLeaderBoard.getId(), eloLeaderBoard.getuId()).delete();
                    }
                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(), "pref_force_sync_leaderboard_" + id, true);
                }

                for (String id : SelriVioSDK.getInstance().getClient().globalEloLeaderboardIds()) {
                    GlobalEloLeaderBoard eloLeaderBoard = ScoreManagerDao.getGlobalEloLeaderBoard(usrObj.getUid(), id);
                    if (eloLeaderBoard != null) {
                        eloLeaderBoard.setGuestRecordToMigrate(true);
                        ScoreManagerDao.insertGlobalEloLeaderBoard(null, eloLeaderBoard);
                        SDKRemoteDatabaseHelper.globalEloLeaderBoardRecord(eloLeaderBoard.getId(), eloLeaderBoard.getuId()).delete();
                    }
                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(), "pref_force_sync_leaderboard_" + id, true);
                }

                // A type 2 guest's player document and local cache are removed, the
                // play-with-friends cache is cleared, and every friend document under the guest
                // uid is copied under the current user's uid. The copy runs asynchronously after
                // this method returns, and a failed query copies nothing.
                if (usrObj.getPlayerType() == 2) {
                    SDKRemoteDatabaseHelper.playerRecord(usrObj.getUid()).delete();
                    PrefDao.saveStringVal(SelriVioSDK.getInstance().getAppContext(), "pref_guest_user_data_v2", null);
                    PlayWithFriendsCache.getInstance().clearCache();
                    SDKRemoteDatabaseHelper.friendsListRecord(usrObj.getUid())
                            .orderBy("lastModificationTime", Query.Direction.DESCENDING)
                            .get()
                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(Task<QuerySnapshot> task) {
                                    if (task.isSuccessful()) {
                                        final QuerySnapshot querySnapshot = task.getResult();
                                        if (querySnapshot != null && !querySnapshot.isEmpty()) {
                                            List<DocumentSnapshot> friendList = querySnapshot.getDocuments();
                                            for (DocumentSnapshot documentSnapshot : friendList) {
                                                Friend friend = documentSnapshot.toObject(Friend.class);
                                                if (friend != null) {
                                                    // Each friend is written under its own id in the new
                                                    // list, so running the copy again overwrites entries
                                                    // instead of duplicating them.
                                                    SDKRemoteDatabaseHelper.friendsListRecord(serveUser.getUid())
                                                            .document(friend.getId())
                                                            .set(friend);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                } else {
                    // Type 1 guests were stored at a different remote location and preference key,
                    // so both of those are cleared instead.
                    SDKRemoteDatabaseHelper.deprecatedGuestPlayerRecord(usrObj.getUid()).delete();
                    PrefDao.saveStringVal(SelriVioSDK.getInstance().getAppContext(), "pref_guest_user_data", null);
                }
            }
        } else {
            // Force leaderboards to sync.
            for (String id : SelriVioSDK.getInstance().getClient().lifeTimeLeaderboardIds()) {
                PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(), "pref_force_sync_leaderboard_" + id, true);
            }
            for (String id : SelriVioSDK.getInstance().getClient().weeklyLeaderboardIds()) {
                PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(), "pref_force_sync_leaderboard_" + id, true);
            }
            for (String id : SelriVioSDK.getInstance().getClient().monthlyLeaderboardIds()) {
                PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(), "pref_force_sync_leaderboard_" + id, true);
            }
            for (String id : SelriVioSDK.getInstance().getClient().eloLeaderboardIds()) {
                PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(), "pref_force_sync_leaderboard_" + id, true);
            }
            for (String id : SelriVioSDK.getInstance().getClient().globalEloLeaderboardIds()) {
                PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(), "pref_force_sync_leaderboard_" + id, true);
            }
        }
        // The value read here was saved by the Google existing-user path before appVersion was
        // overwritten.
        SelriVioSDK.getInstance().getClientCallback().onSignInSuccess(newPlayer, PrefDao.getIntValue(SelriVioSDK.getInstance().getAppContext(), "pref_re_login_old_app_version"));
    }

    /**
     * The sign-in flows report their result through these methods; newPlayer is true when a new
     * player document was written, including every guest login and every successful link, and
     * false when an existing record was refreshed.
     */
    public interface SignInCallback {
        void onSignInSuccess(boolean newPlayer);

        void onSignInFailure();
    }

    /**
     * Fills in a default picture for a user. With avatars supported and no avatar id, it returns
     * false only when the client's avatar list is empty. Otherwise it either picks a random avatar
     * (using its old icon, or a random icon when that is empty) or, when a picture is already set,
     * looks for the avatar whose old icon matches it. Without avatar support only an empty picture
     * is replaced. Callers in this class ignore the result.
     */
    public static boolean prePopulatePlayerImg(User user) {
        if (SelriVioSDK.getInstance().getClient().isAvatarSupported()) {
            if (SDKUiUtils.isEmpty(user.getAvatarId())) {
                List<AvatarData> avatarList = SelriVioSDK.getInstance().getClientCallback().getAvatarList(true);
                if (avatarList.isEmpty()) {
                    return false;
                }
                if (SDKUiUtils.isEmpty(user.getPlayerImg())) {
                    // nextInt(size) gives an index from 0 to size - 1, so any entry of a non-empty
                    // list can be picked.
                    AvatarData avatarData = avatarList.get(new Random().nextInt(avatarList.size()));
                    String avatarImg = avatarData.getOldIconImg();
                    avatarImg = SDKUiUtils.isEmpty(avatarImg) ?
                            "player_icons/icon" + (new Random().nextInt(24) + 1) + ".png" : avatarImg;
                    user.setPlayerImg(avatarImg);
                    user.setAvatarId(avatarData.getAvatarId());
                } else {
                    //set avatar id for previous user data
                    for (AvatarData avatarData : avatarList) {
                        // A stored picture that matches no avatar's old icon leaves the avatar id
                        // empty, and the method still returns true.
                        if (SDKUiUtils.isNotEmpty(avatarData.getOldIconImg()) && avatarData.getOldIconImg().equals(user.getPlayerImg())) {
                            user.setAvatarId(avatarData.getAvatarId());
                            return true;
                        }
                    }
                }
            }
        } else {
            if (SDKUiUtils.isEmpty(user.getPlayerImg())) {
                //player img file name
                String playerImg = "player_icons/icon" + (new Random().nextInt(24) + 1) + ".png";
                user.setPlayerImg(playerImg);
            }
        }
        return true;
    }

    /**
     * Chooses the preference key by player type: 1 goes to pref_guest_user_data, 2 to
     * pref_guest_user_data_v2, and every other type, including the 0 and 3 used here, to
     * pref_user_data. getUser reads from the same keys.
     */
    public static void saveUser(Context context, User user) {
        Gson gson = new Gson();
        String json = gson.toJson(user);
        if (user.getPlayerType() == 1) {
            PrefDao.saveStringVal(context, "pref_guest_user_data", json);
        } else if (user.getPlayerType() == 2) {
            PrefDao.saveStringVal(context, "pref_guest_user_data_v2", json);
        } else {
            PrefDao.saveStringVal(context, "pref_user_data", json);
        }
    }

    /**
     * Returns a random UUID that is created on first use and kept in preferences; a stored value
     * that is null or empty is replaced with a new one, so the id is stable until that preference
     * is cleared.
     */
    public static String getDeviceId(final Context context) {
        String deviceId = PrefDao.getStringVal(context, "pref_device_id");
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            PrefDao.saveStringVal(context, "pref_device_id", deviceId);
        }
        return deviceId;
    }

    /**
     * Reads the preference key that saveUser uses for the given type and parses it with Gson. The
     * result is dropped when its stored playerType differs from the requested one; for example,
     * asking for type 0 while pref_user_data holds a type 3 Facebook user returns null. A missing
     * or empty value also returns null.
     */
    public static User getUser(final Context mContext, final int playerType) {
        User user = null;
        String userData;
        if (playerType == 1) {
            userData = PrefDao.getStringVal(mContext, "pref_guest_user_data");
        } else if (playerType == 2) {
            userData = PrefDao.getStringVal(mContext, "pref_guest_user_data_v2");
        } else {
            userData = PrefDao.getStringVal(mContext, "pref_user_data");
        }
        if (userData != null && !userData.isEmpty()) {
            Gson gson = new Gson();
            user = gson.fromJson(userData, User.class);
            if (user.getPlayerType() != playerType) {
                user = null;
            }
        }
        return user;
    }

    public static String getDisplayName(FirebaseUser user) {
        // Provider profiles are checked in the order getProviderData returns them, and the first
        // non-null display name wins over the Firebase user's own name.
        for (UserInfo profile : user.getProviderData()) {
            if (profile.getDisplayName() != null) {
                return profile.getDisplayName();
            }
        }
        if (user.getDisplayName() != null) {
            return user.getDisplayName();
        }
        // A user with no name anywhere gets the literal "FB User", so this method never returns
        // null.
        return "FB User";
    }

    /**
     * Same search order as getDisplayName, but it returns null when no profile and no user email
     * exist, and that null is then passed to the name generator.
     */
    public static String getEmail(FirebaseUser user) {
        for (UserInfo profile : user.getProviderData()) {
            if (profile.getEmail() != null) {
                return profile.getEmail();
            }
        }
        if (user.getEmail() != null) {
            return user.getEmail();
        }
        return null;
    }

    /**
     * Returns the first provider photo as a string, then the user's own photo, and otherwise an
     * empty string, which callers detect with SDKUiUtils.isEmpty.
     */
    public static String getPhotoUrl(FirebaseUser user) {
        for (UserInfo profile : user.getProviderData()) {
            if (profile.getPhotoUrl() != null) {
                return profile.getPhotoUrl().toString();
            }
        }
        if (user.getPhotoUrl() != null) {
            return user.getPhotoUrl().toString();
        }
        return "";
    }
}
