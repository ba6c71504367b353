package com.selrivio.sdk.firebase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableReference;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.callback.ServerTimeCallback;
import com.selrivio.sdk.entity.User;

/**
 * Where the SDK keeps its data on the server: players, friends and leaderboards in Firestore,
 * rooms and the server clock in the Realtime Database, leaderboard pages from Cloud Functions.
 */
public class SDKRemoteDatabaseHelper {

    private static String clientKey() {
        return SelriVioSDK.getInstance().getClient().name().toLowerCase();
    }

    private static DatabaseReference rtdb() {
        return FirebaseDatabase.getInstance().getReference().child(clientKey());
    }

    // Firestore

    public static FirebaseFirestore firestoreDbInstance() {
        return FirebaseFirestore.getInstance();
    }

    public static CollectionReference playersTable() {
        return firestoreDbInstance().collection("players");
    }

    public static DocumentReference playerRecord(String uid) {
        return playersTable().document(uid);
    }

    public static DocumentReference deprecatedGuestPlayerRecord(String uid) {
        return firestoreDbInstance().collection("guest_players").document(uid);
    }

    public static Query fbPlayerRecord(String fbId) {
        return playersTable().whereEqualTo(User.FB_ID_KEY, fbId);
    }

    public static CollectionReference friendsListRecord(String uid) {
        return playerRecord(uid).collection("friends");
    }

    public static DocumentReference lastGuestId() {
        return firestoreDbInstance().collection("counters").document("lastGuestId");
    }

    private static DocumentReference boardRecord(String collection, String boardId, String uid) {
        return firestoreDbInstance().collection(collection).document(boardId).collection("players").document(uid);
    }

    public static DocumentReference leaderBoardRecord(String leaderboardId, String uid) {
        return boardRecord("leaderboards", leaderboardId, uid);
    }

    public static DocumentReference eloLeaderBoardRecord(String leaderboardId, String uid) {
        return boardRecord("elo_leaderboards", leaderboardId, uid);
    }

    public static DocumentReference globalEloLeaderBoardRecord(String leaderboardId, String uid) {
        return boardRecord("global_elo_leaderboards", leaderboardId, uid);
    }

    public static DocumentReference monthlyLeaderBoardRecord(String leaderboardId, String uid, int month, int year) {
        return boardRecord("monthly_leaderboards", leaderboardId + "_" + year + "_" + month, uid);
    }

    public static DocumentReference weeklyLeaderBoardRecord(String leaderboardId, String uid, int weekNum, int year) {
        return boardRecord("weekly_leaderboards", leaderboardId + "_" + year + "_" + weekNum, uid);
    }

    // Cloud Functions: one page of a leaderboard

    private static HttpsCallableReference callable(String name) {
        return FirebaseFunctions.getInstance().getHttpsCallable(name);
    }

    public static HttpsCallableReference leadersRecord() {
        return callable("leadersRecord");
    }

    public static HttpsCallableReference monthlyLeadersRecord() {
        return callable("monthlyLeadersRecord");
    }

    public static HttpsCallableReference weeklyLeadersRecord() {
        return callable("weeklyLeadersRecord");
    }

    public static HttpsCallableReference eloLeadersRecord() {
        return callable("eloLeadersRecord");
    }

    public static HttpsCallableReference globalEloLeadersRecord() {
        return callable("globalEloLeadersRecord");
    }

    // Realtime Database: rooms and the server clock

    public static DatabaseReference gameRoomTable() {
        return rtdb().child("game_rooms");
    }

    public static DatabaseReference gameRoomRecord(String gameId) {
        return gameRoomTable().child(gameId);
    }

    public static DatabaseReference quickMatchRoomsTable(int gameVariant) {
        return rtdb().child("quick_match_rooms").child(String.valueOf(gameVariant));
    }

    public static DatabaseReference quickMatchRoomRecord(String roomId, int gameVariant) {
        return quickMatchRoomsTable(gameVariant).child(roomId);
    }

    public static DatabaseReference lastQuickMatchRoomTable(int gameVariant) {
        return rtdb().child("last_quick_match_room").child(String.valueOf(gameVariant));
    }

    public static DatabaseReference friendsMatchRoomRecords(int gameVariant, String inboxUid) {
        return rtdb().child("friends_match_rooms").child(String.valueOf(gameVariant)).child(inboxUid);
    }

    public static DatabaseReference friendsMatchRoomRecord(int gameVariant, String inboxUid, String roomId) {
        return friendsMatchRoomRecords(gameVariant, inboxUid).child(roomId);
    }

    public static DatabaseReference getSharedMatchRoomRef(String roomCode) {
        return rtdb().child("shared_match_rooms").child(roomCode);
    }

    public static DatabaseReference serverTimeTable() {
        return rtdb().child("server_time").child(SelriVioSDK.getInstance().deviceId());
    }

    /**
     * Writes the server's timestamp and reads it back.
     */
    public static void getServerTime(final ServerTimeCallback callback) {
        final DatabaseReference ref = serverTimeTable();
        ref.setValue(ServerValue.TIMESTAMP).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                callback.onFailed();
                return;
            }
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    Long time = snapshot.getValue(Long.class);
                    if (time != null) {
                        callback.onSuccess(time);
                    } else {
                        callback.onFailed();
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    callback.onFailed();
                }
            });
        });
    }
}
