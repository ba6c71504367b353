/*
 * Builds and animates the SDK's popups and loads player pictures into image views. showEmojiPopup
 * and showOpponentInfoPopup inflate a layout into a caller-supplied container, style it from the
 * client's SDKTheme, size it against the screen and scale it in. hidePopupView scales it back out,
 * empties the container, then runs a callback. showLandscapeEmojiWindow shows the same chat grids
 * in a PopupWindow that the caller keeps and passes back for reuse. Most loadPlayerImage overloads
 * funnel into one loader that prefers a client avatar resource and otherwise decodes an asset
 * image, optionally cropped to a circle with a border.
 */
package com.selrivio.sdk.utils;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.callback.CommonCallback;
import com.selrivio.sdk.callback.GamePlayCallback;
import com.selrivio.sdk.entity.AvatarData;
import com.selrivio.sdk.entity.EmojiChat;
import com.selrivio.sdk.entity.LeaderBoardRow;
import com.selrivio.sdk.entity.OnlineMatchResult;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.RecentPlayerInfo;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.entity.User;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * Keeps no mutable state: apart from its two bitmap constants, every method works only on its
 * arguments and the SelriVioSDK singleton.
 */
public class SDKUiUtils {

    /**
     * Slides a view up from below by its own height to a resting offset of padding_16 rather than
     * zero, over 300 ms; hideBottomSheetPopupView starts its slide from that same offset.
     */
    public static void animateBottomSheetPopupView(View popupView) {
        // Start animation
        popupView.setTranslationY(popupView.getHeight());
        popupView.setVisibility(View.VISIBLE);
        popupView.animate()
                .translationY(SelriVioSDK.getInstance().getAppContext().getResources().getDimension(R.dimen.padding_16))
                .setDuration(300)
                .setListener(null);
    }

    /**
     * Pops a view in by growing it from 30% to full size in 200 ms; hidePopupView runs the
     * reverse.
     */
    public static void animatePopupShow(View popupView) {
        // Start animation
        popupView.setScaleX(0.3f);
        popupView.setScaleY(0.3f);
        popupView.setVisibility(View.VISIBLE);
        popupView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(200)
                .setListener(null);
    }

    /**
     * DecimalFormat uses only the group size between the last separator and the end of the
     * integer, so this pattern groups by three: 1234567 becomes "1,234,567", with the default
     * locale's grouping mark.
     */
    public static String formatAmount(long score) {
        DecimalFormat decimalFormat = new DecimalFormat("##,##,##,##,##,##,###");
        return decimalFormat.format(score);
    }

    /**
     * Convert a image URI to Bitmap
     */
    public static Bitmap getBitmap(Context context, String imgUri) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            // Only asset paths containing "player_icons/icon" are opened; a null, empty or other
            // path returns null without touching the assets.
            if(isEmpty(imgUri) || !imgUri.contains("player_icons/icon")) {
                return null;
            }
            inputStream = context.getAssets().open(imgUri);
            // decodeStream consumes the stream here, so returning before the finally block closes
            // it is fine; it yields null if the data is not a decodable image.
            bitmap = BitmapFactory.decodeStream(inputStream);
            return bitmap;
        } catch (IOException e) {
            // A missing asset lands here; the exception is logged and the method falls through to
            // return null.
            SDKLoggingHelper.logException(SDKUiUtils.class.getSimpleName(), e);
        } finally {
            // Runs on every path that opened the stream, including the early return of the decoded
            // bitmap.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    SDKLoggingHelper.logException(SDKUiUtils.class.getSimpleName(), e);
                }
            }
        }

        return null;
    }

    /**
     * ARGB_4444 stores 4 bits per channel, using half the memory of ARGB_8888 at the cost of
     * colour banding.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_4444;
    /**
     * Side length in pixels of the bitmap a ColorDrawable is drawn into, since a solid colour
     * needs no more detail.
     */
    private static final int COLORDRAWABLE_DIMENSION = 2;

    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable is rendered into a new bitmap
     * of its intrinsic size. Null input, or any failure while rendering, gives null.
     */
    private static Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            // This is the drawable's backing bitmap itself, not a new one.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(COLORDRAWABLE_DIMENSION, COLORDRAWABLE_DIMENSION, BITMAP_CONFIG);
            } else {
                // Drawables with no intrinsic size report -1, which makes createBitmap throw
                // IllegalArgumentException; the catch below turns that into a null result.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            // The bounds must cover the whole canvas, or the drawable would paint into its
            // previous bounds, which may be empty.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a cropped circle bitmap
     */
    private static Bitmap getRoundedBitmap(Bitmap bitmap, boolean addBorder, int borderColorResId) {
        // Crops the image to a circle centred in an output 4 pixels larger each way, leaving a
        // 2-pixel margin for the ring. For example, a 100x80 input gives a 104x84 output with
        // centre (52, 42) and radius min(40, 50) = 40, so the wider image loses its left and right
        // edges.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int radius = Math.min(h / 2, w / 2);
        int thickness = (int) 4f;
        Bitmap output = Bitmap.createBitmap(w + thickness, h + thickness, Bitmap.Config.ARGB_4444);
        Paint p = new Paint();
        p.setAntiAlias(true);
        Canvas c = new Canvas(output);
        // Clears the new bitmap to fully transparent, so everything outside the circle stays
        // see-through.
        c.drawARGB(0, 0, 0, 0);
        p.setStyle(Paint.Style.FILL);
        float cx = w / 2.0f + thickness / 2.0f, cy = h / 2.0f + thickness / 2.0f;
        // This opaque disc is only a mask: the paint's colour does not matter here, only its
        // alpha.
        c.drawCircle(cx, cy, radius, p);
        // SRC_IN keeps source pixels only where the destination already has alpha, so the bitmap
        // survives only inside the disc drawn above.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Offset by the 2-pixel margin so the image's centre lines up with the circle's centre.
        c.drawBitmap(bitmap, thickness / 2.0f, thickness / 2.0f, p);
        // The transfer mode must be cleared before the ring is drawn, or the ring too would be
        // clipped by the disc.
        p.setXfermode(null);
        p.setStyle(Paint.Style.STROKE);
        if (addBorder) {

            p.setColor(SelriVioSDK.getInstance().getAppContext().getResources().getColor(borderColorResId));
            // A 2-pixel stroke centred on the circle's edge, lying half over the image and half in
            // the margin.
            p.setStrokeWidth(thickness / 2.0f);
        } else {
            // Without a border the ring is still drawn, but in transparent colour, so it leaves
            // the picture unchanged.
            p.setStrokeWidth(0);
            p.setColor(Color.TRANSPARENT);
        }

        c.drawCircle(cx, cy, radius, p);
        return output;
    }

    /**
     * Height in pixels of the default display; the popup builders size their panels as fractions
     * of it.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * Width in pixels of the default display, used in the same way for popup widths.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();

    }

    /**
     * Measures a view that has not been laid out yet and returns its height. The view may be as
     * wide as the display allows and as tall as its content wants.
     */
    public static int getViewHeightBeforeLayout(View v) {

        WindowManager w = (WindowManager) v.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();

        Point size = new Point();
        d.getSize(size);
        int widthMeasureSpec;
        int heightMeasureSpec;

        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(size.x, View.MeasureSpec.AT_MOST);
        // UNSPECIFIED ignores the size value, so the 0 places no limit on height.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // As a side effect this overwrites the view's measured size; the next layout pass measures
        // it again.
        v.measure(widthMeasureSpec, heightMeasureSpec);

        return v.getMeasuredHeight();
    }

    /**
     * Slides a bottom sheet from its padding_16 resting offset down by its own height in 300 ms,
     * then runs the callback when the slide ends.
     */
    public static void hideBottomSheetPopupView(View popupView, CommonCallback callback) {
        // Start animation
        popupView.setTranslationY(SelriVioSDK.getInstance().getAppContext().getResources().getDimension(R.dimen.padding_16));
        popupView.animate().translationY(popupView.getHeight())
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A null callback is allowed. Nothing else happens at the end, so the view
                        // stays pushed down until it is shown again.
                        if (callback != null) {
                            callback.call();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Scales out the emoji popup only if its root is currently inside the container, so calling
     * this with nothing shown does nothing. Afterwards the container is emptied and hidden.
     */
    public static void hideEmojiPopup(final ViewGroup popupView) {
        if (popupView.findViewById(R.id.clEmojiPopupRoot) != null) {
            hidePopupView(popupView, popupView.findViewById(R.id.clEmojiPopupRoot), new CommonCallback() {
                @Override
                public void call() {

                }
            });
        }
    }

    /**
     * Works like hideEmojiPopup, but for the opponent info popup's root.
     */
    public static void hideOpponentInfoPopup(final ViewGroup popupView) {
        if (popupView.findViewById(R.id.clOpponentInfoPopupRoot) != null) {
            hidePopupView(popupView, popupView.findViewById(R.id.clOpponentInfoPopupRoot), new CommonCallback() {
                @Override
                public void call() {

                }
            });
        }
    }

    /**
     * Shrinks view to 30% in 200 ms. Then it removes every child of popupView and hides the
     * container before it runs the callback, so the callback sees the container already empty.
     */
    public static void hidePopupView(final ViewGroup popupView, final View view, CommonCallback callback) {
        // Start animation
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setVisibility(View.VISIBLE);
        view.animate().scaleX(0.3f).scaleY(0.3f)
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // This removes all children, not just view, so anything else placed in the
                        // container goes too.
                        popupView.removeAllViews();
                        // INVISIBLE keeps the container's layout space, unlike GONE; the show
                        // methods set it back to VISIBLE.
                        popupView.setVisibility(View.INVISIBLE);
                        // A null callback is allowed.
                        if (callback != null) {
                            callback.call();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * A string of only whitespace counts as non-empty here.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * Loads image from assets. Write your own logic to fetch images from server or local file.
     */
    public static void loadPlayerImage(ImageView imageView, Context ctx, LeaderBoardRow leaderBoardRow) {
        // Circle-cropped without a border; in the shared loader the avatar id takes priority over
        // the image path.
        loadPlayerImage(imageView, ctx, leaderBoardRow.getAvatarId(), leaderBoardRow.getImg(),
                true, false, 0);
    }

    public static void loadPlayerImageByResourceId(ImageView imageView, Context context, int imgResourceId) {
        // Sets the drawable as is, neither cropped nor bordered; avatar pictures take this path,
        // so they never get the circle crop.
        imageView.setImageDrawable(context.getResources().getDrawable(imgResourceId));
    }

    public static void loadPlayerImageByUri(ImageView imageView, Context context, String playerImgUrl, int strokeColorResId) {
        // Skips the avatar lookup and goes straight to the asset loader, rounded and with a border
        // in the given colour resource.
        loadPlayerImage(imageView, context, playerImgUrl, true, true, strokeColorResId);
    }

    /**
     * Same as the leaderboard overload, but reads the user's avatar id and image path.
     */
    public static void loadUserImage(ImageView imageView, Context ctx, User user) {
        loadPlayerImage(imageView, ctx, user.getAvatarId(), user.getPlayerImg(),
                true, false, 0);
    }

    /**
     * Replaces whatever the container holds with a freshly inflated emoji popup and returns it.
     * Both grids are wired so that picking an item scales the popup out and then reports the item
     * through mCallback.
     */
    public static View showEmojiPopup(final ViewGroup popupView, final Activity activity, final GamePlayCallback mCallback) {
        if (popupView != null) {
            // Clearing old children keeps at most one popup in the container.
            popupView.removeAllViews();
        }

        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The theme supplies drawable and colour resource ids, which are resolved below against
        // the activity's resources.
        final SDKTheme theme = SelriVioSDK.getInstance().getClientCallback().sdkTheme();
        // Inflating against popupView with attach set to false gives the root layout params that
        // suit the container. The view is added only once it is fully set up, at the end.
        final View popup = inflater.inflate(R.layout.emoji_chat_popup, popupView, false);
        ConstraintLayout emojiPopupRoot = popup.findViewById(R.id.clEmojiPopup);
        emojiPopupRoot.setBackground(activity.getResources().getDrawable(theme.getPopupBG()));
        ((ImageView) popup.findViewById(R.id.ivEmojiPopupClose))
                .setImageDrawable(activity.getResources().getDrawable(theme.getBtnClose()));
        popup.findViewById(R.id.bgEmojiView).setBackground(activity.getResources().getDrawable(theme.getPopupFG()));
        ViewGroup.LayoutParams layoutParams = emojiPopupRoot.getLayoutParams();
        // The panel takes 70% of the screen height and 90% of its width: on a 1080x1920 screen
        // that is 1344 by 972 pixels, with integer division dropping any fraction.
        layoutParams.height = (SDKUiUtils.getScreenHeight(activity) * 7) / 10;
        layoutParams.width = (SDKUiUtils.getScreenWidth(activity) * 9) / 10;
        emojiPopupRoot.setLayoutParams(layoutParams);
        RecyclerView textView = popup.findViewById(R.id.rvTextChat);
        // Text phrases sit in a three-column grid.
        textView.setLayoutManager(new GridLayoutManager(activity, 3));
        TextChatsAdapter textChatsAdapter = new TextChatsAdapter(activity, EmojiChat.textChats(), theme);
        textChatsAdapter.setOnRecyclerViewItemClickListener(new TextChatsAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(final EmojiChat emoji) {
                // The chosen item is sent only after the hide animation ends and the container has
                // been emptied; if mCallback is null, the popup just closes.
                hidePopupView(popupView, popup.findViewById(R.id.clEmojiPopupRoot), new CommonCallback() {
                    @Override
                    public void call() {
                        if (mCallback != null) {
                            mCallback.onEmojiSent(emoji);
                        }
                    }
                });

            }
        });
        textView.setAdapter(textChatsAdapter);

        RecyclerView emojiView = popup.findViewById(R.id.rvEmojiChat);
        // Emojis sit in a four-column grid and use the same hide-then-send flow as the text
        // phrases.
        emojiView.setLayoutManager(new GridLayoutManager(activity, 4));
        EmojiChatsAdapter emojiChatsAdapter = new EmojiChatsAdapter(activity, EmojiChat.emojiChats());
        emojiChatsAdapter.setOnRecyclerViewItemClickListener(new EmojiChatsAdapter.RecyclerViewClickListener() {
            @Override
            public void onItemClick(final EmojiChat emoji) {
                hidePopupView(popupView, popup.findViewById(R.id.clEmojiPopupRoot), new CommonCallback() {
                    @Override
                    public void call() {
                        if (mCallback != null) {
                            mCallback.onEmojiSent(emoji);
                        }
                    }
                });
            }
        });

        emojiView.setAdapter(emojiChatsAdapter);
        popup.findViewById(R.id.ivEmojiPopupClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing sends nothing.
                hidePopupView(popupView, popup.findViewById(R.id.clEmojiPopupRoot), new CommonCallback() {
                    @Override
                    public void call() {

                    }
                });
            }
        });

        // The popup is added only after all wiring is done, and the container is made visible
        // again because hidePopupView leaves it INVISIBLE.
        popupView.addView(popup);
        popupView.setVisibility(View.VISIBLE);
        // Animates the inner root, the same view that hidePopupView and hideEmojiPopup look up,
        // rather than the inflated top view.
        animatePopupShow(popup.findViewById(R.id.clEmojiPopupRoot));
        return popup;
    }

    /**
     * Shows the emoji chooser in a PopupWindow instead of a container. The caller keeps the
     * returned window and passes it back, so later calls show it again instead of rebuilding it.
     */
    public static PopupWindow showLandscapeEmojiWindow(PopupWindow popupWindow, final Activity activity, View anchorView, final GamePlayCallback mCallback) {
        if (popupWindow != null) {
            // PopupWindow ignores showAsDropDown while it is already showing, so the window is
            // dismissed first and then shown again at the anchor.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // The negative y offset lifts the window above the anchor by the anchor height plus
            // 90% of the screen height. With a 100-pixel anchor on a 1080-pixel-high screen, that
            // is -100 - 972 = -1072.
            popupWindow.showAsDropDown(anchorView, 0, -anchorView.getHeight() - ((SDKUiUtils.getScreenHeight(activity) * 9) / 10));
            return popupWindow;
        }
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final SDKTheme theme = SelriVioSDK.getInstance().getClientCallback().sdkTheme();
        // Inflated without a parent because the PopupWindow hosts it; the size change below is
        // made on an inner view, which gets its layout params from its parent in the layout.
        final View popup = inflater.inflate(R.layout.emoji_chat_popup, null);
        ConstraintLayout emojiPopupRoot = popup.findViewById(R.id.clEmojiPopup);
        emojiPopupRoot.setBackground(activity.getResources().getDrawable(theme.getPopupBG()));
        ((ImageView) popup.findViewById(R.id.ivEmojiPopupClose))
                .setImageDrawable(activity.getResources().getDrawable(theme.getBtnClose()));
        popup.findViewById(R.id.bgEmojiView).setBackground(activity.getResources().getDrawable(theme.getPopupFG()));
        ViewGroup.LayoutParams layoutParams = emojiPopupRoot.getLayoutParams();
        // Only the height is set, to 90% of the screen height; the width follows the window, which
        // spans the full width.
        layoutParams.height = (SDKUiUtils.getScreenHeight(activity) * 9) / 10;
        emojiPopupRoot.setLayoutParams(layoutParams);
        popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RecyclerView textView = popup.findViewById(R.id.rvTextChat);
        textView.setLayoutManager(new GridLayoutManager(activity, 3));
        // A final copy is needed because popupWindow, a parameter, was reassigned above, and the
        // listeners below capture it.
        final PopupWindow finalPopupWindow = popupWindow;
        TextChatsAdapter textChatsAdapter = new TextChatsAdapter(activity, EmojiChat.textChats(), theme);
        textChatsAdapter.setOnRecyclerViewItemClickListener(new TextChatsAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(final EmojiChat emoji) {
                // Dismisses at once, with no animation, and then reports the choice; if mCallback
                // is null, the window only closes.
                finalPopupWindow.dismiss();
                if (mCallback != null) {
                    mCallback.onEmojiSent(emoji);
                }
            }
        });
        textView.setAdapter(textChatsAdapter);

        RecyclerView emojiView = popup.findViewById(R.id.rvEmojiChat);
        emojiView.setLayoutManager(new GridLayoutManager(activity, 4));
        EmojiChatsAdapter emojiChatsAdapter = new EmojiChatsAdapter(activity, EmojiChat.emojiChats());
        emojiChatsAdapter.setOnRecyclerViewItemClickListener(new EmojiChatsAdapter.RecyclerViewClickListener() {
            @Override
            public void onItemClick(final EmojiChat emoji) {
                finalPopupWindow.dismiss();
                if (mCallback != null) {
                    mCallback.onEmojiSent(emoji);
                }
            }
        });

        emojiView.setAdapter(emojiChatsAdapter);
        popup.findViewById(R.id.ivEmojiPopupClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing sends nothing, and the window object stays usable for the next call.
                finalPopupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(anchorView, 0, -anchorView.getHeight() - ((SDKUiUtils.getScreenHeight(activity) * 9) / 10));
        return popupWindow;
    }

    /**
     * Replaces the container's contents with a themed card for one opponent and returns it. The
     * card shows name, score, optional Elo, picture, and the won, lost and draw counts with their
     * share of the total, then scales in.
     */
    public static View showOpponentInfoPopup(final ViewGroup popupView, final Activity activity, PlayerInfo playerInfo) {
        if (popupView != null) {
            popupView.removeAllViews();
        }

        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final SDKTheme theme = SelriVioSDK.getInstance().getClientCallback().sdkTheme();
        final View popup = inflater.inflate(R.layout.opponent_info_popup, popupView, false);
        ConstraintLayout opponentInfoRoot = popup.findViewById(R.id.clOpponentInfoPopup);
        opponentInfoRoot.setBackground(activity.getResources().getDrawable(theme.getPopupBG()));
        ((ImageView) popup.findViewById(R.id.ivOpponentInfoPopupClose))
                .setImageDrawable(activity.getResources().getDrawable(theme.getBtnClose()));
        popup.findViewById(R.id.bgOpponentInfoView)
                .setBackground(activity.getResources().getDrawable(theme.getPopupFG()));

        ((TextView) popup.findViewById(R.id.opponent_info_user_name)).setTextColor(activity.getResources().
                getColor(theme.getToolbarTitleSecondaryColor()));
        ((TextView) popup.findViewById(R.id.tv_game_draw_opponent_info)).setTextColor(activity.getResources().
                getColor(theme.getToolbarTitleSecondaryColor()));
        ((TextView) popup.findViewById(R.id.tv_game_lost_opponent_info)).setTextColor(activity.getResources().
                getColor(theme.getToolbarTitleSecondaryColor()));
        ((TextView) popup.findViewById(R.id.tv_game_won_opponent_info)).setTextColor(activity.getResources().
                getColor(theme.getToolbarTitleSecondaryColor()));
        ((TextView) popup.findViewById(R.id.opponent_info__elo_score)).setTextColor(activity.getResources().
                getColor(theme.getToolbarTitleSecondaryColor()));
        ((TextView) popup.findViewById(R.id.opponent_info_score)).setTextColor(activity.getResources().
                getColor(theme.getToolbarTitleSecondaryColor()));

        ((TextView) popup.findViewById(R.id.opponent_info_user_name)).setTypeface(theme.getFontTypeface());
        ((TextView) popup.findViewById(R.id.tv_game_draw_opponent_info)).setTypeface(theme.getFontTypeface());
        ((TextView) popup.findViewById(R.id.tv_game_lost_opponent_info)).setTypeface(theme.getFontTypeface());
        ((TextView) popup.findViewById(R.id.tv_game_won_opponent_info)).setTypeface(theme.getFontTypeface());
        ((TextView) popup.findViewById(R.id.opponent_info_score)).setTypeface(theme.getFontTypeface());
        ((TextView) popup.findViewById(R.id.tv_game_draw_score_opponent_info)).setTypeface(theme.getFontTypeface());
        ((TextView) popup.findViewById(R.id.tv_game_lost_score_opponent_info)).setTypeface(theme.getFontTypeface());
        ((TextView) popup.findViewById(R.id.tv_game_won_score_opponent_info)).setTypeface(theme.getFontTypeface());
        ((TextView) popup.findViewById(R.id.opponent_info__elo_score)).setTypeface(theme.getFontTypeface());

        ((TextView) popup.findViewById(R.id.opponent_info_user_name)).setText("" + playerInfo.getPlayerName());
        ((TextView) popup.findViewById(R.id.opponent_info_score)).setText(activity.getResources().getString(R.string.sdk_score) +
                formatAmount(playerInfo.getScore()));

        // When the client turns Elo off, the Elo line is hidden entirely.
        if (SelriVioSDK.getInstance().getClient().isEloEnabled()) {
            // The client chooses which of the two Elo values is shown. A value of zero or below
            // shows "NA", while 1450 shows the sdk_elo_Score label followed by 1450.
            long currentElo = (SelriVioSDK.getInstance().getClient().showGlobalElo()) ? playerInfo.getgElo() : playerInfo.getElo();

            ((TextView) popup.findViewById(R.id.opponent_info__elo_score)).setText(activity.getResources()
                    .getString(R.string.sdk_elo_Score) + ((currentElo > 0) ? "" + currentElo : "NA") + "");
        } else {
            popup.findViewById(R.id.opponent_info__elo_score).setVisibility(View.GONE);
        }

        // Circle-cropped, with a border in the theme's icon background colour.
        loadPlayerImage(((ImageView) popup.findViewById(R.id.icon_user)),
                activity, playerInfo, theme.getIconBGColor());

        // Sum of the three counts shown in the won, lost and draw views; it is the base for the
        // percentages.
        int totalMatch = playerInfo.getdCnt() + playerInfo.getlCnt() + playerInfo.getwCnt();
        // A score of zero shows 0 in every count view, whatever the stored counts are; the score
        // is cast to int before the comparison.
        if ((int) playerInfo.getScore() == 0) {
            ((TextView) popup.findViewById(R.id.tv_game_won_score_opponent_info)).setText("0");
            ((TextView) popup.findViewById(R.id.tv_game_lost_score_opponent_info)).setText("0");
            ((TextView) popup.findViewById(R.id.tv_game_draw_score_opponent_info)).setText("0");
        } else {
            // A nonzero score with no counted matches shows not_available, which also keeps the
            // division below from running with a zero base.
            if (totalMatch == 0) {
                ((TextView) popup.findViewById(R.id.tv_game_won_score_opponent_info)).setText("" +
                        activity.getResources().getString(R.string.not_available));
                ((TextView) popup.findViewById(R.id.tv_game_lost_score_opponent_info)).setText("" +
                        activity.getResources().getString(R.string.not_available));
                ((TextView) popup.findViewById(R.id.tv_game_draw_score_opponent_info)).setText("" +
                        activity.getResources().getString(R.string.not_available));
            } else {
                // Each view shows the count and its share to one decimal: 3 won, 1 lost and 1 draw
                // give a base of 5 and "3(60.0%)", "1(20.0%)", "1(20.0%)". String.format uses the
                // default locale, so the decimal mark can be a comma.
                try {
                    ((TextView) popup.findViewById(R.id.tv_game_won_score_opponent_info)).setText("" +
                            playerInfo.getwCnt() + "(" + String.format("%.1f", (100 * playerInfo.getwCnt() / (double) totalMatch)) + "%)");
                    ((TextView) popup.findViewById(R.id.tv_game_lost_score_opponent_info)).setText("" +
                            playerInfo.getlCnt() + "(" + String.format("%.1f", (100 * playerInfo.getlCnt() / (double) totalMatch)) + "%)");
                    ((TextView) popup.findViewById(R.id.tv_game_draw_score_opponent_info)).setText("" +
                            playerInfo.getdCnt() + "(" + String.format("%.1f", (100 * playerInfo.getdCnt() / (double) totalMatch)) + "%)");
                } catch (Exception e) {
                    // If formatting fails, the counts are shown alone, without percentages.
                    SDKLoggingHelper.logException(SDKUiUtils.class.getSimpleName(), e);
                    ((TextView) popup.findViewById(R.id.tv_game_won_score_opponent_info)).setText("" +
                            playerInfo.getwCnt());
                    ((TextView) popup.findViewById(R.id.tv_game_lost_score_opponent_info)).setText("" +
                            playerInfo.getlCnt());
                    ((TextView) popup.findViewById(R.id.tv_game_draw_score_opponent_info)).setText("" +
                            playerInfo.getdCnt());
                }
            }
        }

        ViewGroup.LayoutParams layoutParams = opponentInfoRoot.getLayoutParams();
        // The 4.9 makes the product a double, and the result is truncated only afterwards: 1920 *
        // 4.9 / 10 = 940.8 becomes 940.
        layoutParams.height = (int) ((SDKUiUtils.getScreenHeight(activity) * 4.9) / 10);
        layoutParams.width = (SDKUiUtils.getScreenWidth(activity) * 9) / 10;
        opponentInfoRoot.setLayoutParams(layoutParams);
        popup.findViewById(R.id.ivOpponentInfoPopupClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing scales the card out and empties the container, with nothing to report.
                hidePopupView(popupView, popup.findViewById(R.id.clOpponentInfoPopupRoot), new CommonCallback() {
                    @Override
                    public void call() {

                    }
                });

            }
        });

        popupView.addView(popup);
        popupView.setVisibility(View.VISIBLE);
        // Animates the same inner root that hideOpponentInfoPopup looks up.
        animatePopupShow(popup.findViewById(R.id.clOpponentInfoPopupRoot));
        return popup;
    }

    /**
     * Rounded, with a border in the given colour resource.
     */
    public static void loadPlayerImage(ImageView imageView, Context ctx, final LeaderBoardRow leaderBoardRow, int strokeColorResId) {
        loadPlayerImage(imageView, ctx, leaderBoardRow.getAvatarId(), leaderBoardRow.getImg(), true, true, strokeColorResId);
    }

    /**
     * Same as the leaderboard overload above, but for a user's avatar id and image path.
     */
    public static void loadUserImage(ImageView imageView, Context ctx, final User user, int strokeColorResId) {
        loadPlayerImage(imageView, ctx, user.getAvatarId(), user.getPlayerImg(), true, true, strokeColorResId);
    }

    /**
     * Lets the caller choose cropping and border for a leaderboard row.
     */
    public static void loadPlayerImage(ImageView imageView, Context ctx, LeaderBoardRow leaderBoardRow, boolean isRounded, boolean doubleStroke, int strokeColorResId) {
        loadPlayerImage(imageView, ctx, leaderBoardRow.getAvatarId(), leaderBoardRow.getImg(), isRounded, doubleStroke, strokeColorResId);
    }

    /**
     * Rounded, without a border.
     */
    public static void loadPlayerImage(ImageView imageView, Context ctx, PlayerInfo playerInfo) {
        loadPlayerImage(imageView, ctx, playerInfo.getAvatarId(), playerInfo.getImgUri(), true, false, 0);
    }

    public static void loadPlayerImage(ImageView imageView, Context ctx, PlayerInfo playerInfo, int strokeColorResId) {
        loadPlayerImage(imageView, ctx, playerInfo.getAvatarId(), playerInfo.getImgUri(), true, true, strokeColorResId);
    }

    public static void loadPlayerImage(ImageView imageView, Context ctx, PlayerInfo playerInfo, boolean isRounded, boolean doubleStroke, int strokeColorResId) {
        loadPlayerImage(imageView, ctx, playerInfo.getAvatarId(), playerInfo.getImgUri(), isRounded, doubleStroke, strokeColorResId);
    }

    /**
     * Uses the opponent's avatar id and image path from a match result, rounded and with a border.
     */
    public static void loadPlayerImage(ImageView imageView, Context ctx, OnlineMatchResult onlineMatchResult, int strokeColorResId) {
        loadPlayerImage(imageView, ctx, onlineMatchResult.getOpponentAvatarId(), onlineMatchResult.getOpponentImg(), true, true, strokeColorResId);
    }

    /**
     * Same as the match result overload, but for a recent player.
     */
    public static void loadPlayerImage(ImageView imageView, Context ctx, RecentPlayerInfo recentPlayerInfo, int strokeColorResId) {
        loadPlayerImage(imageView, ctx, recentPlayerInfo.getAvatarId(), recentPlayerInfo.getImgUri(), true, true, strokeColorResId);
    }

    /**
     * Shared loader for the player-image overloads. A non-empty avatar id that the client maps to
     * AvatarData wins and shows that drawable, ignoring the rounding and border flags; otherwise
     * the image path is tried. If both are empty, the ImageView keeps its previous image.
     */
    private static void loadPlayerImage(ImageView imageView, Context ctx, String avatarId, String imgUri, boolean isRounded, boolean addStroke, int strokeColorResId) {
        if (isNotEmpty(avatarId)) {
            // An id the client does not recognise gives null here and falls through to the image
            // path.
            AvatarData avatarData = SelriVioSDK.getInstance().getClientCallback().getAvatarById(avatarId);
            if (avatarData != null) {
                loadPlayerImageByResourceId(imageView, ctx, avatarData.getImg());
                return;
            }
        }
        if (isNotEmpty(imgUri)) {
            loadPlayerImage(imageView, ctx, imgUri, isRounded, addStroke, strokeColorResId);
        }
    }

    /**
     * Loads image from assets. Write your own logic to fetch images from server or local file.
     */
    private static void loadPlayerImage(ImageView imageView, Context ctx, String imgUri, boolean isRounded, boolean addStroke, int strokeColorResId) {
        InputStream inputStream = null;
        try {
            // Uses the same filter as getBitmap: only asset paths containing "player_icons/icon"
            // are loaded, and anything else leaves the view unchanged.
            if(isEmpty(imgUri) || !imgUri.contains("player_icons/icon")) {
                return;
            }
            inputStream = ctx.getAssets().open(imgUri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            // Rounding happens only when asked for; addStroke then chooses between a coloured ring
            // and a transparent one.
            if (isRounded) {
                bitmap = getRoundedBitmap(bitmap, addStroke, strokeColorResId);
            }
            imageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            // A missing asset is logged, and the view keeps what it showed before.
            SDKLoggingHelper.logException(SDKUiUtils.class.getSimpleName(), e);
        } finally {
            // Runs on every path after the stream was opened, whether decoding succeeded or not.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    SDKLoggingHelper.logException(SDKUiUtils.class.getSimpleName(), e);
                }
            }
        }
    }

}
