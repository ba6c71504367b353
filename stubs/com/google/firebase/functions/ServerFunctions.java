// Stand-in part of Cloud Functions (no real counterpart by this name): the game server's callables that the
// code makes, each computed from its JSON request and the in-memory Firestore, answered as JSON text.
// - Leaderboard pages: leadersRecord, monthlyLeadersRecord, weeklyLeadersRecord, eloLeadersRecord and
//   globalEloLeadersRecord take {id, page} and answer {success, players}: the board's players (the documents
//   under leaderboards, monthly_leaderboards, weekly_leaderboards, elo_leaderboards or global_elo_leaderboards
//   /<board>/players) by score, highest first, ranked 1, 2, 3 ..., PAGE_SIZE a page; the first page starts
//   with the caller's own row (the signed-in user's) when the caller is on the board. The monthly and weekly
//   boards are those of the current month and week, <id>_<year>_<month or week> as the code writes them.
// - updateTransactions takes {userId, transactionList, lastModificationTime}: records the sent transactions
//   under iam_users/<userId>/transactions/<token>, synced and stamped with the server's time, and answers
//   {isSuccess, errorMessage, transactionList} with the user's transactions changed after lastModificationTime.
package com.google.firebase.functions;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ServerFunctions {
    /** Rows a leaderboard page holds (the page the SDK's lists ask for by default). */
    static final int PAGE_SIZE = 20;
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private ServerFunctions() {
    }

    /** The answer of the named callable to the request, null for a callable the server doesn't have. */
    static String answer(String name, String request) {
        Calendar now = Calendar.getInstance();
        String period = "_" + now.get(Calendar.YEAR) + "_";
        switch (name) {
            case "leadersRecord":
                return leaders("leaderboards", "", request);
            case "monthlyLeadersRecord":
                return leaders("monthly_leaderboards", period + now.get(Calendar.MONTH), request);
            case "weeklyLeadersRecord":
                return leaders("weekly_leaderboards", period + now.get(Calendar.WEEK_OF_YEAR), request);
            case "eloLeadersRecord":
                return leaders("elo_leaderboards", "", request);
            case "globalEloLeadersRecord":
                return leaders("global_elo_leaderboards", "", request);
            case "updateTransactions":
                return updateTransactions(request);
            default:
                return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> parse(String json) {
        return GSON.fromJson(json, Map.class);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> fields(DocumentSnapshot document) {
        return document.toObject(Map.class);
    }

    private static String leaders(String collection, String period, String request) {
        Map<String, Object> req = parse(request);
        int page = ((Number) req.get("page")).intValue();
        List<DocumentSnapshot> players = FirebaseFirestore.getInstance().collection(collection)
                .document(req.get("id") + period).collection("players")
                .orderBy("score", Query.Direction.DESCENDING).get().getResult().getDocuments();
        FirebaseUser caller = FirebaseAuth.getInstance().getCurrentUser();
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> own = null;
        for (int i = 0; i < players.size(); i++) {
            Map<String, Object> player = fields(players.get(i));
            Map<String, Object> row = new LinkedHashMap<>();
            for (String key : new String[]{"uId", "pName", "img", "avatarId", "score"}) {
                row.put(key, player.get(key));
            }
            row.put("rank", i + 1);
            if (i >= (page - 1) * PAGE_SIZE && i < page * PAGE_SIZE) {
                rows.add(row);
            }
            if (page == 1 && caller != null && caller.getUid().equals(row.get("uId"))) {
                own = row;
            }
        }
        if (own != null) {
            rows.add(0, own);
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("success", true);
        response.put("players", rows);
        return GSON.toJson(response);
    }

    @SuppressWarnings("unchecked")
    private static String updateTransactions(String request) {
        Map<String, Object> req = parse(request);
        long since = ((Number) req.get("lastModificationTime")).longValue();
        // later than anything the device has seen, so the recorded rows come back to it
        long time = Math.max(System.currentTimeMillis(), since + 1);
        CollectionReference transactions = FirebaseFirestore.getInstance().collection("iam_users")
                .document(String.valueOf(req.get("userId"))).collection("transactions");
        for (Map<String, Object> transaction : (List<Map<String, Object>>) req.get("transactionList")) {
            transaction.put("upSyncPending", false);
            transaction.put("lastModificationTime", time);
            transactions.document(String.valueOf(transaction.get("token"))).set(transaction);
        }
        List<Map<String, Object>> changed = new ArrayList<>();
        for (DocumentSnapshot document : transactions.orderBy("lastModificationTime").startAfter(since).get().getResult().getDocuments()) {
            changed.add(fields(document));
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("isSuccess", true);
        response.put("errorMessage", "");
        response.put("transactionList", changed);
        return GSON.toJson(response);
    }
}
