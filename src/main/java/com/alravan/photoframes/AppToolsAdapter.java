/*
 * Shows a fixed array of app entries as rows with an icon and a name, and reports which row's icon
 * was tapped. The hosting Context must implement OnAppClickListener, because the constructor casts
 * it. Each bind stores the row position in the icon's tag. The holder's click handler reads that
 * tag back and passes it to the listener as the array index.
 */
package com.alravan.photoframes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class AppToolsAdapter extends RecyclerView.Adapter<AppToolsAdapter.AppViewHolder> {
    Context context;
    OnAppClickListener listener;
    private AppItem[] apps;

    public AppToolsAdapter(Context context, AppItem[] apps) {
        this.apps = apps;
        // Throws ClassCastException here if the Context does not implement OnAppClickListener.
        this.listener = (OnAppClickListener)context;
        this.context = context;
    }

    @Override
    public AppToolsAdapter.AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ad_tools, parent, false);
        return new AppViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // The click listener sits on the icon and reads the position from its tag
        holder.iconView.setTag(position);

        holder.nameView.setText(this.apps[position].getName());
        holder.iconView.setImageResource(apps[position].getIconResId());
    }

    @Override
    public int getItemCount() {
        return this.apps.length;
    }

    public interface OnAppClickListener {
        /**
         * index is a position in the apps array given to the constructor.
         */
        void onAppClick(int index);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        public AppViewHolder(View v) {
            super(v);
            this.iconView = v.findViewById(R.id.ivAppIcon);
            this.nameView = v.findViewById(R.id.tvAppName);

            // The listener is attached once per holder, but the position comes from the tag
            // refreshed in onBindViewHolder, so a recycled holder reports the row it was last
            // bound to.
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAppClick((int) view.getTag());
                }
            });
        }
    }
}
