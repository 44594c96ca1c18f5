/*
 * Shows FrameCategory entries as items with an icon and a label, and reports the position of the
 * tapped entry to the Context, which must implement OnOptionClickListener. Each bind tags the item
 * view with its FrameCategory object, and the click handler finds that object's index in the
 * current list. setOptions swaps the whole list, so clicks made after a swap resolve against the
 * new list.
 */
package com.alravan.photoframes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.OptionViewHolder> {
    OnOptionClickListener listener;
    private ArrayList<FrameCategory> options;

    public OptionsAdapter(Context context, ArrayList<FrameCategory> options) {
        this.options = options;
        this.listener = (OnOptionClickListener) context;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.options_layout, parent, false);

        return new OptionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        // The tag is the FrameCategory object itself, not its position. On click, indexOf matches
        // it by equals and returns the first hit, or -1 if the object is no longer in the list.
        holder.itemView.setTag(this.options.get(position));

        holder.labelView.setText(this.options.get(position).getName());
        holder.iconView.setImageResource(this.options.get(position).getIconResId());
    }

    @Override
    public int getItemCount() {
        return this.options.size();
    }

    public void setOptions(ArrayList<FrameCategory> options) {
        this.options = options;
        // Rebinds every row, since the new list may differ at any position and in length.
        this.notifyDataSetChanged();
    }

    public interface OnOptionClickListener {
        void onOptionClick(int pos);
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        ImageView iconView;

        public OptionViewHolder(View v) {
            super(v);
            this.labelView = v.findViewById(R.id.tvOptionName);
            this.iconView = v.findViewById(R.id.ivOptionImage);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOptionClick(options.indexOf(v.getTag()));
                }
            });
        }
    }
}
