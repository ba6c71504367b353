/*
 * Shows a fixed grid of 24 player images, each loaded for its position through
 * GameServiceUtils.getPlayerImage, and keeps one selection by position. selectedPosition starts at
 * -1, meaning none, and selectedViewHolder is the holder currently showing the selection markers.
 * A tap on a different cell hides the old markers, shows the new ones, records the position and
 * then calls the callback with it. Callers read the result through selectedPosition().
 */
package com.selrivio.sdk.client.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.R;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.selrivio.sdk.utils.SDKUiUtils;

public class ImageSelectionAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * -1 means nothing is chosen yet, and only the tap handler changes it.
     */
    private int selectedPosition = -1;
    private final ProfileActivity.ImageSelectionCallback callback;
    private final SDKTheme theme;
    private RecyclerView.ViewHolder selectedViewHolder;

    public ImageSelectionAdapter(Context context, SDKTheme theme, ProfileActivity.ImageSelectionCallback callback) {
        this.context = context;
        this.callback = callback;
        this.theme = theme;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        SDKUiUtils.loadPlayerImageByUri(holder.ivUser, context, GameServiceUtils.getPlayerImage(position), theme.getIconBGColor());
        // Both markers are set on every bind so a recycled holder does not keep another row's
        // marker.
        int markerVisibility = position == selectedPosition ? View.VISIBLE : View.INVISIBLE;
        holder.selectedView.setVisibility(markerVisibility);
        holder.ivSelected.setVisibility(markerVisibility);
        // After scrolling, this points selectedViewHolder back at the holder that now shows the
        // selected position.
        if (position == selectedPosition) {
            selectedViewHolder = holder;
        }

        holder.ivUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A repeat tap on the selected cell is ignored, with no callback.
                if (position != selectedPosition) {
                    // While this is still -1 there are no earlier markers to hide.
                    if (selectedPosition != -1) {
                        ((ViewHolder) selectedViewHolder).selectedView.setVisibility(View.INVISIBLE);
                        ((ViewHolder) selectedViewHolder).ivSelected.setVisibility(View.INVISIBLE);
                    }
                    ((ViewHolder) viewHolder).selectedView.setVisibility(View.VISIBLE);
                    ((ViewHolder) viewHolder).ivSelected.setVisibility(View.VISIBLE);
                    selectedPosition = position;
                    selectedViewHolder = viewHolder;
                    // The callback runs after the state is updated, so selectedPosition() already
                    // returns the new position inside it.
                    callback.onImageSelected(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_img_row, parent, false);
        return new ViewHolder(view);
    }

    public int selectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        // The count is fixed, so positions run from 0 to 23.
        return 24;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private View selectedView;
        private ImageView ivUser;
        private ImageView ivSelected;

        ViewHolder(View view) {
            super(view);
            ivUser = view.findViewById(R.id.iv_user);
            ivSelected = view.findViewById(R.id.iv_selected);
            selectedView = view.findViewById(R.id.selected_view);
        }
    }
}
