/*
 * Shows avatar tiles from an AvatarData list, styled from SDKTheme, with either a purchased badge
 * or a price badge on each tile, and keeps a single selected avatar, tracked by id. The selection
 * lives in selectedAvatarId and selectedViewHolder, the holder currently showing the tick. Both
 * the tap handler and onBindViewHolder update them. Tapping an unselected purchased tile moves the
 * tick to it. Tapping an unpurchased tile clears that tile's tick and leaves the selection alone.
 * Either tap is reported to the callback, so setAvatarSelectionCallback has to be called before
 * the list can be tapped.
 */
package com.selrivio.sdk.client.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.R;
import com.selrivio.sdk.entity.AvatarData;
import com.selrivio.sdk.entity.SDKTheme;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class AvatarSelectionAdapter extends RecyclerView.Adapter {

    /**
     * Indexed by adapter position in onBindViewHolder and replaced as a whole by setAvatarList.
     */
    private List<AvatarData> avatarList;
    private final Context context;
    /**
     * Lets a tap clear the previous tick directly instead of rebinding every row. It is set on a
     * tap and again whenever a bound purchased row matches selectedAvatarId.
     */
    private ViewHolder selectedViewHolder;
    private final SDKTheme theme;
    /**
     * The tap handler compares this with Objects.equals, while the bind step and selectedAvatar
     * call equals on the avatar's id.
     */
    private String selectedAvatarId;
    /**
     * Set only through setAvatarSelectionCallback and called on every tap of a tile that is not
     * the current selection.
     */
    private ProfileActivity.AvatarSelectionCallback callback;

    public AvatarSelectionAdapter(Context context_, SDKTheme theme, String selectedAvatarId, List<AvatarData> avatarList) {
        context = context_;
        this.theme = theme;
        this.selectedAvatarId = selectedAvatarId;
        this.avatarList = avatarList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.avatar_selection_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AvatarData avatar = avatarList.get(position);
        ViewHolder holder = (ViewHolder) viewHolder;
        // Every view property is set on each bind because holders are recycled and would otherwise
        // keep a previous avatar's look.
        holder.clAvatarRoot.setBackground(context.getResources().getDrawable(theme.getAvatarBG()));
        holder.ivAvatar.setImageDrawable(context.getResources().getDrawable(avatar.getImg()));

        // The listener captures this bind's avatar and holder, and a later bind of the same holder
        // replaces it.
        holder.clAvatarRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the avatar that is already selected does nothing, and the callback is
                // not called.
                if (!Objects.equals(avatar.getAvatarId(), selectedAvatarId)) {
                    // Only purchased avatars become the selection. Tapping an unpurchased one
                    // leaves selectedAvatarId unchanged but still reaches the callback below.
                    if (avatar.getIsPurchased()) {
                        if (selectedViewHolder != null) {
                            selectedViewHolder.avatarSelectedView.setBackground(null);
                        }
                        holder.avatarSelectedView.setBackground(context.getResources().getDrawable(theme.getAvatarSelectedTick()));
                        selectedViewHolder = holder;
                        selectedAvatarId = avatar.getAvatarId();
                    } else {
                        // An unpurchased tile never keeps a tick.
                        holder.avatarSelectedView.setBackground(null);
                    }
                    callback.onAvatarSelected(avatar);
                }
            }
        });

        if (avatar.getIsPurchased()) {
            holder.llAvatarPurchased.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the layout space of the hidden badge.
            holder.llAvatarPrice.setVisibility(View.INVISIBLE);
            holder.llAvatarPurchased.setBackground(context.getResources().getDrawable(theme.getAvatarPurchasedBG()));
            holder.tvAvatarPurchased.setTypeface(theme.getFontTypeface());
            holder.tvAvatarPurchased.setTextColor(context.getResources().getColor(theme.getAvatarPurchasedTextColor()));
            holder.tvAvatarPurchased.setText(theme.getAvatarPurchasedText());
        } else {
            holder.llAvatarPurchased.setVisibility(View.INVISIBLE);
            holder.llAvatarPrice.setVisibility(View.VISIBLE);
            holder.tvAvatarPrice.setText(avatar.getPrice());
            holder.tvAvatarPrice.setTypeface(theme.getFontTypeface());
            holder.tvAvatarPrice.setTextColor(context.getResources().getColor(theme.getAvatarPriceTextColor()));
            holder.ivAvatarPrice.setImageDrawable(context.getResources().getDrawable(theme.getAvatarPriceImg()));
            holder.llAvatarPrice.setBackground(context.getResources().getDrawable(theme.getAvatarPriceBG()));
        }

        // The tick is set or cleared on every bind so a recycled holder drops the tick of the
        // avatar it showed before. A purchased match also takes over selectedViewHolder, which
        // keeps it valid after scrolling.
        if(avatar.getIsPurchased()){
            if (avatar.getAvatarId().equals(selectedAvatarId)) {
                selectedViewHolder = holder;
                holder.avatarSelectedView.setBackground(context.getResources().getDrawable(theme.getAvatarSelectedTick()));
            } else {
                holder.avatarSelectedView.setBackground(null);
            }
        } else {
            holder.avatarSelectedView.setBackground(null);
        }
    }

    /**
     * Scans the list for the first avatar whose id equals selectedAvatarId. It returns null when
     * nothing matches, for example when the id is null or no longer in the list.
     */
    public AvatarData selectedAvatar() {
        final Iterator<AvatarData> iterator = avatarList.iterator();
        while (iterator.hasNext()) {
            AvatarData avatar = iterator.next();
            if(avatar.getAvatarId().equals(selectedAvatarId)){
               return avatar;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return avatarList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * notifyDataSetChanged rebinds every row, and the bind logic then rebuilds the ticks and
     * selectedViewHolder from the new id.
     */
    public void setAvatarList(List<AvatarData> avatarList, String selectedAvatarId) {
        this.avatarList = avatarList;
        this.selectedAvatarId = selectedAvatarId;
        notifyDataSetChanged();
    }

    public void setAvatarSelectionCallback(ProfileActivity.AvatarSelectionCallback callback){
        this.callback = callback;
    }

    /**
     * Looks up each child view once per inflated tile so binding needs no findViewById calls.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivAvatarPrice;
        private final ImageView ivAvatar;
        private final ConstraintLayout clAvatarRoot;
        private final TextView tvAvatarPurchased;
        private final TextView tvAvatarPrice;
        private final LinearLayout llAvatarPrice;
        private final LinearLayout llAvatarPurchased;
        private final View avatarSelectedView;

        ViewHolder(View view) {
            super(view);
            ivAvatarPrice = (ImageView) view.findViewById(R.id.ivAvatarPrice);
            ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
            clAvatarRoot = (ConstraintLayout) view.findViewById(R.id.clAvatarRoot);
            tvAvatarPurchased = (TextView) view.findViewById(R.id.tvAvatarPurchased);
            tvAvatarPrice = (TextView) view.findViewById(R.id.tvAvatarPrice);
            llAvatarPrice = view.findViewById(R.id.llAvatarPrice);
            llAvatarPurchased = view.findViewById(R.id.llAvatarPurchased);
            avatarSelectedView = view.findViewById(R.id.avatarSelectedView);
        }
    }
}
