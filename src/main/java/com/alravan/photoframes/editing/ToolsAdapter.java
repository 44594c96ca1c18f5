/*
 * Shows a fixed row of tools and reports each tap to a listener as a ToolType. The list is built
 * once in the constructor, and binding only copies a title and icon into each row. The Favorite
 * entry also keeps an on/off flag in the adapter that a tap flips, swapping its icon in place
 * before the listener is told.
 */
package com.alravan.photoframes.editing;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravan.photoframes.R;

import java.util.ArrayList;
import java.util.List;

public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ToolViewHolder> {
    private OnToolSelectedListener listener;
    private List<ToolItem> tools = new ArrayList<>();
    /**
     * Current favorite state, shared by all holders and flipped on each Favorite tap.
     */
    private boolean favorite;

    /**
     * favorite picks the starting Favorite icon and the toggle state.
     */
    public ToolsAdapter(OnToolSelectedListener l, boolean favorite) {
        listener = l;
        this.favorite = favorite;
        tools.add(new ToolItem("Camera", R.drawable.ic_camera, ToolType.CAMERA));
        tools.add(new ToolItem("Gallery", R.drawable.ic_gallery, ToolType.GALLERY));
        tools.add(new ToolItem("Frame", R.drawable.ic_frame, ToolType.FRAME));
        // Favorite always sits at index 3, after Camera, Gallery and Frame; with favorite true it
        // starts as ic_favorite, otherwise as ic_unfavorite.
        if (favorite)
            tools.add(new ToolItem("Favorite", R.drawable.ic_favorite, ToolType.FAVORITE));
        else
            tools.add(new ToolItem("Favorite", R.drawable.ic_unfavorite, ToolType.FAVORITE));
        tools.add(new ToolItem("Share", R.drawable.ic_share, ToolType.SHARE));
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_editing_tools, parent, false);
        return new ToolViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ToolViewHolder holder, int pos) {
        ToolItem item = tools.get(pos);
        holder.label.setText(item.title);
        holder.icon.setImageResource(item.iconRes);
    }

    @Override
    public int getItemCount() {
        return tools.size();
    }

    class ToolViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView icon;

        ToolViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgToolIcon);
            label = itemView.findViewById(R.id.txtTool);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than captured at bind, so the
                    // lookup follows the row's current place in the list. The icon is changed
                    // directly on this holder without notifying the adapter.
                    if (tools.get(getAdapterPosition()).type == ToolType.FAVORITE) {
                        if (favorite) {
                            favorite = false;
                            icon.setImageResource(R.drawable.ic_unfavorite);
                        } else {
                            favorite = true;
                            icon.setImageResource(R.drawable.ic_favorite);
                        }
                    }
                    // Fires for every tool, Favorite included; the listener gets only the type,
                    // not the new favorite value.
                    listener.onToolSelected(tools.get(getAdapterPosition()).type);
                }
            });
        }

    }

    class ToolItem {
        private String title;
        private int iconRes;
        private ToolType type;

        ToolItem(String title, int iconRes, ToolType type) {
            this.title = title;
            this.iconRes = iconRes;
            this.type = type;
        }
    }

    public interface OnToolSelectedListener {
        void onToolSelected(ToolType toolType);
    }
}
