/*
 * Maps deep-link description strings such as "join" to the screens, game mode and notification
 * icons that handle them. Each constant carries an int id and a description and overrides hooks
 * for its default game mode, a direct launch Intent, two icon ids and a notification back stack.
 * The public static lookups scan values() for an exact description match and dispatch to that
 * constant's hook, falling back to a default or null. parseOptions turns a Uri query string into a
 * Bundle of string extras, which callers can then pass to the taskStack path.
 */
package com.dalnovia.selrivio.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.TaskStackBuilder;

import com.selrivio.sdk.utils.SDKUiUtils;
import com.dalnovia.selrivio.view.activities.DashboardActivity;
import com.dalnovia.selrivio.view.activities.OnlineDashboardActivity;

import app.res.DimenIds;

import java.util.HashMap;
import java.util.Map;

public enum Deeplink {

    /**
     * Invitation inbox for game mode 2; both paths open OnlineDashboardActivity with deeplink
     * extra 1, this constant's own id.
     */
    INVITATION_INBOX(1, "onlineinvite") {
        @Override
        int defaultGameMode() {
            return 2;
        }

        @Override
        Intent intent(Context context) {
            Intent intent = new Intent(context, OnlineDashboardActivity.class);
            intent.putExtra("deeplink_game_mode", 2);
            intent.putExtra("deeplink", INVITATION_INBOX.id());
            return intent;
        }

        @Override
        int notificationIcon(String description) {
            return DimenIds.notification_icon_mode_two;
        }

        @Override
        int notificationSmallIcon(String description) {
            return DimenIds.notification_icon_mode_two;
        }

        @Override
        TaskStackBuilder taskStack(Context context, Bundle bundle, int notificationId) {
            TaskStackBuilder taskStack = TaskStackBuilder.create(context);
            Intent parentIntent = new Intent(context, DashboardActivity.class);
            // NEW_TASK lets the stack start from a non-activity context such as a notification.
            // CLEAR_TOP clears any activities above an existing dashboard.
            parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            taskStack.addNextIntent(parentIntent);
            Intent childIntent = new Intent(context, OnlineDashboardActivity.class);
            // The query extras go in first, so the fixed extras written after them overwrite any
            // query parameter with the same key, e.g. ?deeplink_game_mode=1 still ends up as 2.
            // The bundle must be non-null, because isEmpty is called on it.
            if (!bundle.isEmpty()) {
                childIntent.putExtras(bundle);
            }
            childIntent.putExtra("deeplink_game_mode", 2);
            childIntent.putExtra("deeplink", INVITATION_INBOX.id());
            childIntent.putExtra("notification_id", notificationId);
            taskStack.addNextIntent(childIntent);
            return taskStack;
        }
    },
    /**
     * Unlike the other constants, the stack here holds only the dashboard intent, so the query
     * extras and notification id are placed on that intent.
     */
    DASHBOARD(2, "dashboard") {
        @Override
        int defaultGameMode() {
            return 2;
        }

        @Override
        Intent intent(Context context) {
            return new Intent(context, DashboardActivity.class);
        }

        @Override
        int notificationIcon(String description) {
            return DimenIds.notification_icon;
        }

        @Override
        int notificationSmallIcon(String description) {
            return DimenIds.notification_icon;
        }

        @Override
        TaskStackBuilder taskStack(Context context, Bundle bundle, int notificationId) {
            TaskStackBuilder taskStack = TaskStackBuilder.create(context);
            Intent parentIntent = new Intent(context, DashboardActivity.class);
            if (!bundle.isEmpty()) {
                parentIntent.putExtras(bundle);
            }
            parentIntent.putExtra("notification_id", notificationId);
            parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            taskStack.addNextIntent(parentIntent);
            return taskStack;
        }
    },
    /**
     * Nine-men invitation inbox: the deeplink extra is INVITATION_INBOX's id 1, not this
     * constant's id 3, so receivers see the same deeplink value and can tell the two apart only by
     * deeplink_game_mode 1.
     */
    NINE_MEN_INVITATION_INBOX(3, "ninemenonlineinvite") {
        @Override
        int defaultGameMode() {
            return 1;
        }

        @Override
        Intent intent(Context context) {
            Intent intent = new Intent(context, OnlineDashboardActivity.class);
            intent.putExtra("deeplink_game_mode", 1);
            intent.putExtra("deeplink", INVITATION_INBOX.id());
            return intent;
        }

        @Override
        int notificationIcon(String description) {
            return DimenIds.notification_icon;
        }

        @Override
        int notificationSmallIcon(String description) {
            return DimenIds.notification_icon;
        }

        @Override
        TaskStackBuilder taskStack(Context context, Bundle bundle, int notificationId) {
            TaskStackBuilder taskStack = TaskStackBuilder.create(context);
            Intent parentIntent = new Intent(context, DashboardActivity.class);
            parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            taskStack.addNextIntent(parentIntent);
            Intent childIntent = new Intent(context, OnlineDashboardActivity.class);
            if (!bundle.isEmpty()) {
                childIntent.putExtras(bundle);
            }
            childIntent.putExtra("deeplink_game_mode", 1);
            childIntent.putExtra("deeplink", INVITATION_INBOX.id());
            childIntent.putExtra("notification_id", notificationId);
            taskStack.addNextIntent(childIntent);
            return taskStack;
        }
    },
    /**
     * Shared room in game mode 2; both paths put the literal 2 as the deeplink extra, not this
     * constant's id 4.
     */
    SHARED_ROOM(4, "join") {
        @Override
        int defaultGameMode() {
            return 2;
        }

        @Override
        Intent intent(Context context) {
            Intent intent = new Intent(context, OnlineDashboardActivity.class);
            intent.putExtra("deeplink_game_mode", 2);
            intent.putExtra("deeplink", 2);
            return intent;
        }

        @Override
        int notificationIcon(String description) {
            return DimenIds.notification_icon_mode_two;
        }

        @Override
        int notificationSmallIcon(String description) {
            return DimenIds.notification_icon_mode_two;
        }

        @Override
        TaskStackBuilder taskStack(Context context, Bundle bundle, int notificationId) {
            TaskStackBuilder taskStack = TaskStackBuilder.create(context);
            Intent parentIntent = new Intent(context, DashboardActivity.class);
            parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            taskStack.addNextIntent(parentIntent);

            Intent childIntent = new Intent(context, OnlineDashboardActivity.class);
            if (!bundle.isEmpty()) {
                childIntent.putExtras(bundle);
            }
            childIntent.putExtra("deeplink_game_mode", 2);
            childIntent.putExtra("deeplink", 2);
            childIntent.putExtra("notification_id", notificationId);
            taskStack.addNextIntent(childIntent);
            return taskStack;
        }
    },
    /**
     * Same stack as SHARED_ROOM, but both paths set game mode 1, while the deeplink extra stays 2.
     */
    NINE_MEN_SHARED_ROOM(5, "ninemenjoin") {
        @Override
        int defaultGameMode() {
            return 1;
        }

        @Override
        Intent intent(Context context) {
            Intent intent = new Intent(context, OnlineDashboardActivity.class);
            intent.putExtra("deeplink_game_mode", 1);
            intent.putExtra("deeplink", 2);
            return intent;
        }

        @Override
        int notificationIcon(String description) {
            return DimenIds.notification_icon;
        }

        @Override
        int notificationSmallIcon(String description) {
            return DimenIds.notification_icon;
        }

        @Override
        TaskStackBuilder taskStack(Context context, Bundle bundle, int notificationId) {
            TaskStackBuilder taskStack = TaskStackBuilder.create(context);
            Intent parentIntent = new Intent(context, DashboardActivity.class);
            parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            taskStack.addNextIntent(parentIntent);
            Intent childIntent = new Intent(context, OnlineDashboardActivity.class);
            if (!bundle.isEmpty()) {
                childIntent.putExtras(bundle);
            }
            childIntent.putExtra("deeplink_game_mode", 1);
            childIntent.putExtra("deeplink", 2);
            childIntent.putExtra("notification_id", notificationId);
            taskStack.addNextIntent(childIntent);
            return taskStack;
        }
    };

    /**
     * Ids must stay distinct. The static block keys the lookup map by id, so a repeated id would
     * leave valueOf returning only the constant declared later.
     */
    final private int id;
    private final String description;
    private static final Map<Integer, Deeplink> deeplinks = new HashMap<>();

    static {
        for (Deeplink deeplink : Deeplink.values()) {
            deeplinks.put(deeplink.id, deeplink);
        }
    }

    abstract int defaultGameMode();

    /**
     * Does a linear scan with exact, case-sensitive matching, so a null description throws
     * NullPointerException. For example, "ninemenjoin" gives 1, and an unknown "foo" falls through
     * to 2.
     */
    public static int defaultGameMode(String description) {
        for (Deeplink deeplink : Deeplink.values()) {
            if (description.equals(deeplink.description)) {
                return deeplink.defaultGameMode();
            }
        }
        return 2;
    }

    /**
     * Splits the raw encoded query first and decodes afterwards, so an encoded %26 or %3D inside a
     * value does not break the split. For example, "a=1&a=2&b" gives {a:"1", b:null}: the first
     * occurrence of a key wins, a key without '=' maps to null, and anything after a second '=' is
     * dropped.
     */
    private static Map<String, String> getQueryParameters(Uri uri) {
        HashMap<String, String> params = new HashMap<>();
        String encodedQuery = uri.getEncodedQuery();
        if (SDKUiUtils.isEmpty(encodedQuery)) {
            return params;
        }
        String[] pariStr = encodedQuery.split("&");
        // The length checks matter: "&&".split("&") and "=".split("=") both return empty arrays,
        // because String.split drops trailing empty strings. In the second case key stays null.
        if (pariStr.length > 0) {
            for (String p : pariStr) {
                String[] aKeyValue = p.split("=");
                String key = null, value = null;
                if (aKeyValue.length > 0) {
                    key = Uri.decode(aKeyValue[0]);
                }
                if (aKeyValue.length >= 2) {
                    value = Uri.decode(aKeyValue[1]);
                }
                if (SDKUiUtils.isNotEmpty(key) && !params.containsKey(key)) {
                    params.put(key, value);
                }
            }
        }
        return params;
    }

    abstract Intent intent(Context context);

    abstract int notificationIcon(String description);

    /**
     * The description is passed on to the constant, but no override reads it. An unknown
     * description gets the default notification_icon.
     */
    public static int notificationIconId(String description) {
        for (Deeplink deeplink : Deeplink.values()) {
            if (description.equals(deeplink.description)) {
                return deeplink.notificationIcon(description);
            }
        }
        return DimenIds.notification_icon;
    }

    abstract int notificationSmallIcon(String description);

    /**
     * Uses the same scan and fallback as notificationIconId, but reaches each constant's
     * small-icon hook.
     */
    public static int notificationSmallIconId(String description) {
        for (Deeplink deeplink : Deeplink.values()) {
            if (description.equals(deeplink.description)) {
                return deeplink.notificationSmallIcon(description);
            }
        }
        return DimenIds.notification_icon;
    }

    /**
     * Returns null when no constant matches, so callers must check for it before building a
     * notification.
     */
    public static TaskStackBuilder parseDeeplink(Context context, String description, Bundle bundle, int notificationId) {
        for (Deeplink deeplink : Deeplink.values()) {
            if (description.equals(deeplink.description)) {
                return deeplink.taskStack(context, bundle, notificationId);
            }
        }
        return null;
    }

    /**
     * Returns null for an unknown description. The Intent carries only the constant's fixed
     * extras, with no query options or notification_id.
     */
    public static Intent parseDeeplink(Context context, String description) {
        for (Deeplink deeplink : Deeplink.values()) {
            if (description.equals(deeplink.description)) {
                return deeplink.intent(context);
            }
        }
        return null;
    }

    /**
     * A null uri gives an empty Bundle. Every value is stored as a String, and keys that appeared
     * without '=' hold null.
     */
    public static Bundle parseOptions(Uri uri) {
        Bundle bundle = new Bundle();
        Map<String, String> parameters = null;
        if (uri != null) {
            parameters = getQueryParameters(uri);
        }
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                bundle.putString(key, parameters.get(key));
            }
        }
        return bundle;
    }

    public String description() {
        return description;
    }

    public int id() {
        return id;
    }

    Deeplink(int id, String description) {
        this.id = id;
        this.description = description;
    }

    /**
     * Overloads the built-in valueOf(String) with a lookup by numeric id. An id that is not in the
     * map returns null rather than throwing.
     */
    public static Deeplink valueOf(int id) {
        return deeplinks.get(id);
    }


    abstract TaskStackBuilder taskStack(Context context, Bundle bundle, int notificationId);
}
