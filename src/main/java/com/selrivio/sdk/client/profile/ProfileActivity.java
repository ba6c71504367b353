/*
 * Runs a bottom-sheet profile editor where the player renames themselves and picks either a
 * profile image or an avatar, then saves the result to the remote players table and locally.
 * showProfileEditView builds the sheet and wires its listeners. The two picker overlays record
 * choices in selectedImg, selectedAvatarId and avatarMappedOldImg, which the text watcher and
 * submit handler read later. Submit lowercases a new name into a search key and queries the
 * players table for it before callForUpdateProfile writes the whole user record. A failed write
 * restores the user fields snapshotted when the sheet opened. Cancel finishes with result 102 and
 * a successful save with 105.
 */
package com.selrivio.sdk.client.profile;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.SDKResources;
import com.selrivio.sdk.callback.CommonCallback;
import com.selrivio.sdk.client.SDKActivity;
import com.selrivio.sdk.client.signin.SignInHelper;
import com.selrivio.sdk.entity.AvatarData;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.selrivio.sdk.utils.SDKUiUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;

/**
 * Every helper below reads profileEditView, so it relies on showProfileEditView having run first,
 * either from onCreate or from onSignInSuccess.
 */
public class ProfileActivity extends SDKActivity {

    /**
     * Root of the inflated editor sheet; the loader toggles, the pickers and all listeners look
     * their views up through it.
     */
    private View profileEditView;
    /**
     * Starts empty, meaning no image was picked; only the image picker's submit sets it, and the
     * change checks treat empty as "no change".
     */
    private String selectedImg = "";
    /**
     * prevPlayerName holds the text from just before the latest edit so an over-long edit can be
     * reverted; lastTriedPlayerName holds the lowercased name the players query last found taken,
     * so that name is rejected again without a new query.
     */
    private String prevPlayerName, lastTriedPlayerName;
    /**
     * Stays null until the avatar picker's submit stores a choice; null or empty means no avatar
     * change.
     */
    private String selectedAvatarId = null;
    /**
     * Old icon image of the chosen avatar, or null when it has none; when set it is written as
     * playerImg together with the avatar id.
     */
    private String avatarMappedOldImg = null;
    /**
     * Values captured when the sheet opens; callForUpdateProfile copies them back into the user
     * when the remote write fails, undoing the in-memory edits made by submit.
     */
    private String savedPlayerName, savedSearchKey, savedAvatarId, savedPlayerImg;


    /**
     * The image adapter reports the tapped grid index through this; here it only restyles the
     * submit button.
     */
    public interface ImageSelectionCallback {
        void onImageSelected(int index);
    }

    /**
     * The avatar adapter reports the tapped avatar through this; a purchased avatar enables
     * submit, an unpurchased one starts the purchase flow.
     */
    public interface AvatarSelectionCallback {
        void onAvatarSelected(AvatarData avatarData);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SDKResources.layout.activity_sdk);
        // When canProceed is false the sheet is not built here; onSignInSuccess builds it instead.
        // The analytics event below is sent in either case.
        if (canProceed()) {
            showProfileEditView();
        }
        SDKAnalyticsCommon.sendCustomEvent(this, "SV_ProfileEdit",
                "SV_ProfileEdit"
                , "SV_ProfileEdit", "SV_ProfileEdit");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // findViewById searches the whole activity tree, so this finds the store popup inside the
        // avatar picker overlay once that overlay is added.
        if (findViewById(SDKResources.id.flIAMStorePopupView) != null &&
                findViewById(SDKResources.id.flIAMStorePopupView).getVisibility() == View.VISIBLE)
            if (SelriVioSDK.getInstance().getClientCallback()
                    .handleBackPressInPurchaseFlow(((FrameLayout) findViewById(
                            SDKResources.id.flIAMStorePopupView))
                            .getChildAt(0))) ;
            else
                super.onBackPressed();
        else {
            // With no visible store popup, back behaves as usual.
            super.onBackPressed();

        }
    }


    /**
     * Shown before every remote call; hiding the inputs and both buttons stops further edits and
     * taps while the query or write is in flight.
     */
    private void showLoader() {
        profileEditView.findViewById(SDKResources.id.til_name).setVisibility(View.INVISIBLE);
        profileEditView.findViewById(SDKResources.id.tv_error).setVisibility(View.INVISIBLE);
        profileEditView.findViewById(SDKResources.id.tv_length_view).setVisibility(View.INVISIBLE);
        profileEditView.findViewById(SDKResources.id.iv_user).setVisibility(View.INVISIBLE);
        profileEditView.findViewById(SDKResources.id.iv_user_edit).setVisibility(View.INVISIBLE);
        profileEditView.findViewById(SDKResources.id.tv_cancel).setVisibility(View.INVISIBLE);
        profileEditView.findViewById(SDKResources.id.tv_submit).setVisibility(View.INVISIBLE);
        profileEditView.findViewById(SDKResources.id.bgEditName).setVisibility(View.INVISIBLE);
        // INVISIBLE rather than GONE keeps the sheet's layout size while only the spinner shows.
        profileEditView.findViewById(SDKResources.id.pb_loading).setVisibility(View.VISIBLE);

    }

    /**
     * Exact inverse of showLoader, run when a query finds the name taken or a request fails;
     * tv_error is made visible even when its text is empty.
     */
    private void hideLoader() {
        profileEditView.findViewById(SDKResources.id.til_name).setVisibility(View.VISIBLE);
        profileEditView.findViewById(SDKResources.id.tv_error).setVisibility(View.VISIBLE);
        profileEditView.findViewById(SDKResources.id.tv_length_view).setVisibility(View.VISIBLE);
        profileEditView.findViewById(SDKResources.id.iv_user).setVisibility(View.VISIBLE);
        profileEditView.findViewById(SDKResources.id.iv_user_edit).setVisibility(View.VISIBLE);
        profileEditView.findViewById(SDKResources.id.tv_cancel).setVisibility(View.VISIBLE);
        profileEditView.findViewById(SDKResources.id.tv_submit).setVisibility(View.VISIBLE);
        profileEditView.findViewById(SDKResources.id.bgEditName).setVisibility(View.VISIBLE);
        profileEditView.findViewById(SDKResources.id.pb_loading).setVisibility(View.INVISIBLE);
    }

    private void showProfileEditView() {
        // Both length limits come from remote config and are captured by the listeners below, so
        // later config changes don't affect a sheet that is already open.
        int maxLength = SDKRemoteConfigHelper.playerNameMaxLength();
        int mixLength = SDKRemoteConfigHelper.playerNameMinLength();
        ViewGroup vg = rootView();
        // Inflated against vg only for layout params; it is attached at the very end, after
        // theming and listener setup.
        profileEditView = getLayoutInflater().inflate(SDKResources.layout.profile_edit_view, vg, false);
        ((ProgressBar) profileEditView.findViewById(SDKResources.id.pb_loading)).getIndeterminateDrawable().setColorFilter(getResources().getColor(theme.getBottomSheetPrimaryColor()),
                PorterDuff.Mode.SRC_IN);
        profileEditView.findViewById(SDKResources.id.clProfileEdit).setBackground(getResources().getDrawable(theme.getBottomSheetBG()));
        profileEditView.findViewById(SDKResources.id.bgEditName).setBackground(getResources().getDrawable(theme.getBottomSheetInputBG()));
        ((TextView) profileEditView.findViewById(SDKResources.id.tv_edit_profile)).setTypeface(theme.getFontTypeface());
        ((TextView) profileEditView.findViewById(SDKResources.id.tv_edit_profile)).setTextColor(getResources().getColor(theme.getBottomSheetPrimaryColor()));
        ((TextView) profileEditView.findViewById(SDKResources.id.tv_error)).setTypeface(theme.getFontTypeface());
        ((TextView) profileEditView.findViewById(SDKResources.id.tv_length_view)).setTypeface(theme.getFontTypeface());
        ((TextView) profileEditView.findViewById(SDKResources.id.tv_length_view)).setTextColor(getResources().getColor(theme.getBottomSheetPrimaryColor()));
        ((TextView) profileEditView.findViewById(SDKResources.id.tv_cancel)).setTypeface(theme.getFontTypeface());
        ((TextView) profileEditView.findViewById(SDKResources.id.tv_submit)).setTypeface(theme.getFontTypeface());
        ((TextView) profileEditView.findViewById(SDKResources.id.tv_cancel)).setTextColor(getResources().getColor(theme.getBottomSheetSecondaryButtonTextColor()));
        ((TextView) profileEditView.findViewById(SDKResources.id.tv_cancel)).setBackground(getResources().getDrawable(theme.getBottomSheetSecondaryButtonBG()));
        ((TextView) profileEditView.findViewById(SDKResources.id.tv_submit)).setBackground(getResources().getDrawable(theme.getBottomSheetPrimaryButtonBG()));
        ((TextView) profileEditView.findViewById(SDKResources.id.tv_submit)).setTextColor(getResources().getColor(theme.getBottomSheetPrimaryButtonTextColor()));


        ((TextInputLayout) profileEditView.findViewById(SDKResources.id.til_name)).setTypeface(theme.getFontTypeface());
        ((EditText) profileEditView.findViewById(SDKResources.id.et_name)).setTypeface(theme.getFontTypeface());
        ((EditText) profileEditView.findViewById(SDKResources.id.et_name)).setTextColor(getResources().getColor(theme.getBottomSheetInputTextColor()));
        ((EditText) profileEditView.findViewById(SDKResources.id.et_name)).setHintTextColor(getResources().getColor(theme.getBottomSheetInputHintColor()));

        // setTextCursorDrawable exists only from API 29 (Q), so older devices keep the default
        // cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ((EditText) profileEditView.findViewById(SDKResources.id.et_name))
                    .setTextCursorDrawable(getResources().getDrawable(theme.getBottomSheetInputCursorDrawable()));
        }
        ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(theme.getBottomSheetInputTextColor()));
        ((TextInputLayout) profileEditView.findViewById(SDKResources.id.til_name)).setDefaultHintTextColor(colorStateList);
        ((TextInputLayout) profileEditView.findViewById(SDKResources.id.til_name)).setHintTextColor(colorStateList);

        // The same user object is edited by submit and passed to the database write; the saved*
        // copies below are the only record of its values at open time.
        User user = SelriVioSDK.getInstance().getUser();
        // Seeds prevPlayerName so a revert is possible even before the first beforeTextChanged
        // call.
        prevPlayerName = user.getPlayerName();
        savedPlayerName = user.getPlayerName();
        savedSearchKey = user.getSearchKey();
        savedAvatarId = user.getAvatarId();
        savedPlayerImg = user.getPlayerImg();
        EditText etName = profileEditView.findViewById(SDKResources.id.et_name);
        etName.setText(user.getPlayerName());
        TextView lengthView = profileEditView.findViewById(SDKResources.id.tv_length_view);
        // Counter shows current length over the maximum, for example a 4-character name with a
        // maximum of 15 reads "4/15".
        lengthView.setText(user.getPlayerName().length() + "/" + maxLength);

        ImageView ivUser = profileEditView.findViewById(SDKResources.id.iv_user);
        SDKUiUtils.loadUserImage(ivUser, this, user,theme.getIconBGColor());


        ivUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The client decides which picker opens. ProfileEditImageClicked is sent on both
                // branches, so an avatar tap sends two events.
                if(SelriVioSDK.getInstance().getClient().isAvatarSupported())
                {
                    showAvatarSelectionView(vg);
                    SDKAnalyticsCommon.sendCustomEvent(ProfileActivity.this, "ProfileEditAvatarClicked",
                            "ProfileEditAvatarClicked"
                            , "ProfileEditAvatarClicked", "ProfileEditAvatarClicked");
                } else {
                    showImageSelectionView(vg);
                }
                SDKAnalyticsCommon.sendCustomEvent(ProfileActivity.this, "ProfileEditImageClicked",
                        "ProfileEditImageClicked"
                        , "ProfileEditImageClicked", "ProfileEditImageClicked");
            }
        });

        profileEditView.findViewById(SDKResources.id.iv_user_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The small edit icon reuses the avatar's click path, so both open the same picker
                // and send the same events.
                ivUser.performClick();
            }
        });


        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Captures the text before each change so onTextChanged can put it back when the
                // new text is too long.
                prevPlayerName = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Setting the old text fires this watcher again with text within the limit; that
                // nested pass updates the counter and button first, then this pass re-reads the
                // reverted text and repeats the same updates.
                if (charSequence.length() > maxLength) {
                    etName.setText(prevPlayerName);
                }
                String playerName = etName.getText().toString();
                lengthView.setText(playerName.length() + "/" + maxLength);
                // Below the minimum the submit button looks disabled and the error shows the
                // message followed by the number, for example min 3 appends "3".
                if (playerName.length() < mixLength) {
                    profileEditView.findViewById(SDKResources.id.tv_submit).setBackground(getResources().getDrawable(theme.getDisabledButtonBG()));
                    ((TextView) profileEditView.findViewById(SDKResources.id.tv_error)).setText(getString(SDKResources.string.sdk_min_length_error) + mixLength);
                } else {
                    // A name that the players query already found taken, compared
                    // case-insensitively, is flagged again while the user is typing.
                    if (playerName.toLowerCase().equals(lastTriedPlayerName)) {
                        profileEditView.findViewById(SDKResources.id.tv_submit).setBackground(getResources().getDrawable(theme.getDisabledButtonBG()));
                        ((TextView) profileEditView.findViewById(SDKResources.id.tv_error)).setText(getResources().getString(SDKResources.string.player_already_exist));
                    } else {
                        ((TextView) profileEditView.findViewById(SDKResources.id.tv_error)).setText("");
                        // The button looks disabled only when nothing differs from the stored
                        // user: same exact name, and image and avatar each either not picked or
                        // equal to the current value. Only the background changes; the submit
                        // handler re-checks everything itself.
                        if (playerName.equals(user.getPlayerName()) &&
                                (!SDKUiUtils.isNotEmpty(selectedImg) ||
                                        selectedImg.equals(user.getPlayerImg())) &&

                                (!SDKUiUtils.isNotEmpty(selectedAvatarId) ||
                                        selectedAvatarId.equals(user.getAvatarId())) )
                        { // Button status change while writing the name
                            profileEditView.findViewById(SDKResources.id.tv_submit).setBackground(getResources().getDrawable(theme.getDisabledButtonBG()));
                        } else {
                            ((TextView) profileEditView.findViewById(SDKResources.id.tv_submit)).setBackground(getResources().getDrawable(theme.getPrimaryButtonBG()));
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable charSequence) {

            }
        });
        profileEditView.findViewById(SDKResources.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SDKAnalyticsCommon.sendCustomEvent(ProfileActivity.this, "ProfileEditCancelClicked",
                        "ProfileEditCancelClicked"
                        , "ProfileEditCancelClicked", "ProfileEditCancelClicked");
                // The sheet's hide animation runs first; result 102 and finish happen only in its
                // completion callback.
                SDKUiUtils.hideBottomSheetPopupView(profileEditView.findViewById(SDKResources.id.clProfileEdit), new CommonCallback() {
                    @Override
                    public void call() {
                        setResult(102);
                        finish();
                    }
                });
            }
        });
        profileEditView.findViewById(SDKResources.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Too-short names do nothing here, matching the disabled look the watcher sets.
                if (etName.getText().length() < mixLength) {
                    return;
                }
                // Branches in priority order: search key changed (uniqueness query), only letter
                // case changed, only avatar changed, only image changed. If none apply, the tap
                // does nothing.
                if (!etName.getText().toString().toLowerCase().equals(
                        user.getSearchKey())) { //Name changed: check whether it is already taken

                    // Skips the query for a name that the last query already found taken.
                    if (etName.getText().toString().toLowerCase().equals(lastTriedPlayerName)) {
                        ((TextView) profileEditView.findViewById(SDKResources.id.tv_error)).setText(getResources().getString(SDKResources.string.player_already_exist));
                        return;
                    }

                    showLoader();
                    // Uniqueness is checked on the lowercased searchKey, so "Alex" and "alex"
                    // count as the same name.
                    SDKRemoteDatabaseHelper.playersTable()
                            .whereEqualTo("searchKey",
                                    etName.getText().toString().toLowerCase()).get()
                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(Task<QuerySnapshot> task) {
                                    // Success with no matching document means the name is free; a
                                    // null or empty snapshot is treated the same way.
                                    if (task.isSuccessful()) {
                                        QuerySnapshot snapshots = task.getResult();
                                        if (snapshots == null || snapshots.isEmpty()) {

                                            //No user exist with the new name
                                            user.setPlayerName(etName.getText().toString());
                                            user.setSearchKey(etName.getText().toString().toLowerCase());
                                            // Any picked avatar or image is saved along with the
                                            // new name, so one write carries all changes.
                                            applySelectedImage(user);

                                            callForUpdateProfile(user);
                                        } else {
                                            // Remembered lowercased so both the watcher and the
                                            // next submit reject this name without another query.
                                            lastTriedPlayerName = etName.getText().toString().toLowerCase();
                                            hideLoader();
                                            ((TextView) profileEditView.findViewById(SDKResources.id.tv_error)).setText(getResources().getString(SDKResources.string.player_already_exist));
                                            Toast.makeText(ProfileActivity.this, getResources().getString(SDKResources.string.player_already_exist), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        // Query failure: restores the inputs and leaves the user
                                        // object unchanged, because nothing was modified before
                                        // the query.
                                        hideLoader();
                                        Toast.makeText(ProfileActivity.this, getResources().getString(SDKResources.string.error_while_processing), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
                else if (!etName.getText().toString().equals(user.getPlayerName())) {
                    // Lowercase matches the stored search key, so only capitalization differs, for
                    // example "alex" to "Alex"; no uniqueness query is needed and the search key
                    // is left as it is.
                    showLoader();
                    user.setPlayerName(etName.getText().toString());
                    applySelectedImage(user);
                    callForUpdateProfile(user);
                }
                else if(SDKUiUtils.isNotEmpty(selectedAvatarId) &&
                        !selectedAvatarId.equals(user.getAvatarId())){
                    // Avatar-only change: the stored image is replaced only when the avatar has an
                    // old icon, otherwise the current playerImg is kept.
                    showLoader();
                    user.setAvatarId(selectedAvatarId);
                    if (SDKUiUtils.isNotEmpty(avatarMappedOldImg)) {
                        user.setPlayerImg(avatarMappedOldImg);
                    }
                    callForUpdateProfile(user);

                }
                else if (!selectedImg.equals(user.getPlayerImg()) && SDKUiUtils.isNotEmpty(selectedImg)) {
                    // Reached only when the avatar was not picked or equals the current one, so an
                    // image is saved only when no new avatar is pending.
                    showLoader();
                    user.setPlayerImg(selectedImg);
                    callForUpdateProfile(user);
                    //Update the users image only and sync data to server
                }
            }
        });

        // Kept invisible until the delayed animation, which starts 200 ms later, reveals the
        // sheet.
        profileEditView.findViewById(SDKResources.id.clProfileEdit).setVisibility(View.INVISIBLE);
        profileEditView.postDelayed(new Runnable() {
            @Override
            public void run() {
                SDKUiUtils.animateBottomSheetPopupView(profileEditView.findViewById(SDKResources.id.clProfileEdit));
            }
        }, 200);
        // Added last, so all theming and listeners are in place before the sheet is attached.
        vg.addView(profileEditView);
    }

    /** A new name saves the chosen avatar (with its old icon image) or the chosen image with it. */
    private void applySelectedImage(User user) {
        // An avatar choice takes priority: when both an avatar and an image were picked, only the
        // avatar id and its old icon are applied and selectedImg is ignored.
        if (SDKUiUtils.isNotEmpty(selectedAvatarId)) {
            user.setAvatarId(selectedAvatarId);
            if (SDKUiUtils.isNotEmpty(avatarMappedOldImg)) {
                user.setPlayerImg(avatarMappedOldImg);
            }
        } else if (SDKUiUtils.isNotEmpty(selectedImg)) {
            user.setPlayerImg(selectedImg);
        }
    }

    private void callForUpdateProfile(User user) {

        // Firestore set with no merge option replaces the whole document at the user's uid with
        // the current object.
        SDKRemoteDatabaseHelper.playerRecord(user.getUid()).set(user).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    SDKAnalyticsCommon.sendCustomEvent(ProfileActivity.this, "ProfileEditSaved",
                            "ProfileEditSaved"
                            , "ProfileEditSaved", "ProfileEditSaved");
                    // The user is persisted locally only after the remote write succeeds, so local
                    // and remote stay in step.
                    SignInHelper.saveUser(ProfileActivity.this, user);
                    Toast.makeText(ProfileActivity.this, getResources().getString(SDKResources.string.profile_updated), Toast.LENGTH_LONG).show();
                    // Result 105 tells the caller the profile changed; 102 is used for cancel.
                    setResult(105);
                    finish();
                } else {
                    hideLoader();
                    // Undoes the edits submit made to the user object, bringing back the values
                    // captured when the sheet opened; the chosen values in the picker fields
                    // remain, so another submit retries the same change.
                    user.setPlayerName(savedPlayerName);
                    user.setSearchKey(savedSearchKey);
                    user.setAvatarId(savedAvatarId);
                    user.setPlayerImg(savedPlayerImg);

                    SDKLoggingHelper.logException(ProfileActivity.class.getSimpleName(),task.getException());
                    SDKAnalyticsCommon.sendCustomEvent(ProfileActivity.this, "ProfileEditFailed",
                            "ProfileEditFailed"
                            , "ProfileEditFailed", "ProfileEditFailed");
                    Toast.makeText(ProfileActivity.this, getResources().getString(SDKResources.string.error_while_processing), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void onSignInSuccess() {
        // Builds the editor after a sign-in succeeds; onCreate builds it directly only when
        // canProceed returns true.
        showProfileEditView();
    }


    private void showImageSelectionView(ViewGroup vg) {
        // INVISIBLE keeps the editor in place underneath; the overlay is added to the same root
        // later, so it draws on top.
        profileEditView.setVisibility(View.INVISIBLE);
        View imageSelectionrView = getLayoutInflater().inflate(SDKResources.layout.profile_image_selection_view, vg, false);
        imageSelectionrView.findViewById(SDKResources.id.clImageSelectionRoot)
                .setBackground(getResources().getDrawable(theme.getScreenBG()));
        ((TextView) imageSelectionrView.findViewById(SDKResources.id.tv_choose_profile_image))
                .setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView) imageSelectionrView.findViewById(SDKResources.id.tv_choose_profile_image))
                .setTypeface(theme.getFontTypeface());

        imageSelectionrView.findViewById(SDKResources.id.tv_img_cancel)
                .setBackground(getResources().getDrawable(theme.getDisabledButtonBG()));
        ((TextView) imageSelectionrView.findViewById(SDKResources.id.tv_img_cancel))
                .setTypeface(theme.getFontTypeface());
        ((TextView) imageSelectionrView.findViewById(SDKResources.id.tv_img_cancel))
                .setTextColor(getResources().getColor(theme.getDisabledButtonTextColor()));


        imageSelectionrView.findViewById(SDKResources.id.tv_img_submit)
                .setBackground(getResources().getDrawable(theme.getPrimaryButtonBG()));
        ((TextView) imageSelectionrView.findViewById(SDKResources.id.tv_img_submit))
                .setTypeface(theme.getFontTypeface());
        ((TextView) imageSelectionrView.findViewById(SDKResources.id.tv_img_submit))
                .setTextColor(getResources().getColor(theme.getPrimaryButtonTextColor()));


        RecyclerView rvImgCollection = imageSelectionrView.findViewById(SDKResources.id.rv_image);
        // Images are shown in a 3-column grid.
        rvImgCollection.setLayoutManager(new GridLayoutManager(this, 3));

        // The adapter callback only restyles the hidden editor's submit button; the actual choice
        // is read from the adapter when the overlay's submit is tapped.
        ImageSelectionAdapter adapter = new ImageSelectionAdapter(this,theme,

                new ProfileActivity.ImageSelectionCallback() {
                    @Override
                    public void onImageSelected(int index) {
                        ((TextView) profileEditView.findViewById(SDKResources.id.tv_submit)).setBackground(getResources().getDrawable(theme.getPrimaryButtonBG()));
                    }
                });

        imageSelectionrView.findViewById(SDKResources.id.tv_img_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel discards the grid choice but keeps any image chosen earlier in
                // selectedImg.
                profileEditView.setVisibility(View.VISIBLE);
                vg.removeView(imageSelectionrView);
            }
        });

        imageSelectionrView.findViewById(SDKResources.id.tv_img_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A negative position means nothing was picked, so the tap is ignored and the
                // overlay stays open.
                if (adapter.selectedPosition() >= 0) {
                    profileEditView.setVisibility(View.VISIBLE);
                    // The grid index is turned into the stored image value that submit compares
                    // and saves.
                    selectedImg = GameServiceUtils.getPlayerImage(adapter.selectedPosition());
                    ImageView ivUser = profileEditView.findViewById(SDKResources.id.iv_user);
                    SDKUiUtils.loadPlayerImageByUri(ivUser, ProfileActivity.this, selectedImg,theme.getIconBGColor());
                    // Picking the image the user already has makes submit look disabled again.
                    if (selectedImg.equals(SelriVioSDK.getInstance().getUser().getPlayerImg())) {
                        profileEditView.findViewById(SDKResources.id.tv_submit).setBackground(getResources().getDrawable(theme.getDisabledButtonBG()));
                    } else {
                        ((TextView) profileEditView.findViewById(SDKResources.id.tv_submit)).setBackground(getResources().getDrawable(theme.getPrimaryButtonBG()));

                    }
                    vg.removeView(imageSelectionrView);
                }
            }
        });
        rvImgCollection.setAdapter(adapter);

        vg.addView(imageSelectionrView);
    }



    /**
     * Uses the same overlay layout as the image picker but adds the avatar store popup, which
     * onBackPressed checks.
     */
    private void showAvatarSelectionView(ViewGroup vg) {
        profileEditView.setVisibility(View.INVISIBLE);
        View imageSelectionrView = getLayoutInflater().inflate(SDKResources.layout.profile_image_selection_view, vg, false);
        imageSelectionrView.findViewById(SDKResources.id.clImageSelectionRoot)
                .setBackground(getResources().getDrawable(theme.getScreenBG()));
        ((TextView) imageSelectionrView.findViewById(SDKResources.id.tv_choose_profile_image))
                .setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView) imageSelectionrView.findViewById(SDKResources.id.tv_choose_profile_image))
                .setTypeface(theme.getFontTypeface());

        imageSelectionrView.findViewById(SDKResources.id.tv_img_cancel)
                .setBackground(getResources().getDrawable(theme.getDisabledButtonBG()));
        ((TextView) imageSelectionrView.findViewById(SDKResources.id.tv_img_cancel))
                .setTypeface(theme.getFontTypeface());
        ((TextView) imageSelectionrView.findViewById(SDKResources.id.tv_img_cancel))
                .setTextColor(getResources().getColor(theme.getDisabledButtonTextColor()));


        imageSelectionrView.findViewById(SDKResources.id.tv_img_submit)
                .setBackground(getResources().getDrawable(theme.getPrimaryButtonBG()));
        ((TextView) imageSelectionrView.findViewById(SDKResources.id.tv_img_submit))
                .setTypeface(theme.getFontTypeface());
        ((TextView) imageSelectionrView.findViewById(SDKResources.id.tv_img_submit))
                .setTextColor(getResources().getColor(theme.getPrimaryButtonTextColor()));


        RecyclerView rvImgCollection = imageSelectionrView.findViewById(SDKResources.id.rv_image);
        rvImgCollection.setLayoutManager(new GridLayoutManager(this, 3));
        // Container inside the overlay where the client draws its avatar purchase UI.
        FrameLayout avatarPurchasePopupView=imageSelectionrView.findViewById(SDKResources.id.flIAMStorePopupView);
        // The adapter is told the user's current avatar id together with the list from the client.
        AvatarSelectionAdapter adapter =  new AvatarSelectionAdapter(this,theme,
                SelriVioSDK.getInstance().getUser().getAvatarId(),
                SelriVioSDK.getInstance().getClientCallback().getAvatarList(false));
        adapter.setAvatarSelectionCallback(
                new ProfileActivity.AvatarSelectionCallback() {
                    @Override
                    public void onAvatarSelected(AvatarData avatarData) {
                        // A purchased avatar only enables the submit look; the choice itself is
                        // taken from the adapter on the overlay's submit.
                        if(avatarData.getIsPurchased())
                            ((TextView) profileEditView.findViewById(SDKResources.id.tv_submit))
                                    .setBackground(getResources().getDrawable(theme.getPrimaryButtonBG()));
                        else
                        {
                            // An unpurchased avatar opens the client's purchase UI inside the
                            // popup frame; the CommonCallback runs when that flow ends.
                            avatarPurchasePopupView.setVisibility(View.VISIBLE);
                            SelriVioSDK.getInstance()
                                    .getClientCallback().onAvatarPurchaseClick(
                                    avatarData.getAvatarId(),
                                    ProfileActivity.this,
                                    avatarPurchasePopupView,
                                    new CommonCallback() {
                                        @Override
                                        public void call() {
                                            // Clears the client's views and hides the frame so
                                            // back presses return to default handling.
                                            avatarPurchasePopupView.removeAllViews();
                                            avatarPurchasePopupView.setVisibility(View.INVISIBLE);
                                            // By default the adapter keeps its current selection;
                                            // id is null when nothing is selected.
                                            AvatarData selectedAvatarData=adapter.selectedAvatar();
                                            String id= selectedAvatarData!=null?selectedAvatarData.getAvatarId():null;
                                            // The list is fetched again so purchase states reflect
                                            // the finished flow.
                                            List<AvatarData> avatarlist = SelriVioSDK.getInstance()
                                                    .getClientCallback().getAvatarList(false);
                                            for( AvatarData data : avatarlist) {
                                                // If the tapped avatar is now purchased it becomes
                                                // the selection; for example, with "a1" selected and
                                                // "a2" bought, the list is reloaded with "a2"
                                                // selected, and if not bought "a1" stays selected.
                                                if (data.getAvatarId().equals(avatarData.getAvatarId())
                                                        && data.getIsPurchased()) {
                                                    id = data.getAvatarId();
                                                    break;
                                                }
                                            }
                                            adapter.setAvatarList(avatarlist,id);
                                        }
                                    });
                        }

                    }
                });

        imageSelectionrView.findViewById(SDKResources.id.tv_img_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel discards the grid choice but keeps any avatar picked earlier.
                profileEditView.setVisibility(View.VISIBLE);
                vg.removeView(imageSelectionrView);
            }
        });

        imageSelectionrView.findViewById(SDKResources.id.tv_img_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AvatarData selectedAvatarData=adapter.selectedAvatar();

                // With no avatar selected the tap is ignored and the overlay stays open.
                if (selectedAvatarData!=null) {
                    profileEditView.setVisibility(View.VISIBLE);
                    selectedAvatarId = selectedAvatarData.getAvatarId();
                    if(SDKUiUtils.isNotEmpty( selectedAvatarData.getOldIconImg())) {
                        avatarMappedOldImg = selectedAvatarData.getOldIconImg();
                    } else {
                        // Cleared explicitly so an old icon from an earlier pick is never saved
                        // with a different avatar.
                        avatarMappedOldImg = null;
                    }
                    ImageView ivUser = profileEditView.findViewById(SDKResources.id.iv_user);
                    // Avatars preview from a resource id, unlike images, which load by URI.
                    SDKUiUtils.loadPlayerImageByResourceId(ivUser,ProfileActivity.this,
                            selectedAvatarData.getImg());

                    // Choosing the current avatar makes submit look disabled, matching the
                    // watcher's no-change rule.
                    if (selectedAvatarId.equals(SelriVioSDK.getInstance().getUser().getAvatarId())) {
                        profileEditView.findViewById(SDKResources.id.tv_submit)
                                .setBackground(getResources().getDrawable(theme.getDisabledButtonBG()));
                    } else {
                        ((TextView) profileEditView.findViewById(SDKResources.id.tv_submit))
                                .setBackground(getResources().getDrawable(theme.getPrimaryButtonBG()));

                    }
                    vg.removeView(imageSelectionrView);
                }
            }
        });
        // The adapter is attached after the callbacks and listeners are set, and the overlay is
        // added to the root last, so it draws on top of the editor.
        rvImgCollection.setAdapter(adapter);

        vg.addView(imageSelectionrView);
    }


}
