/*
 * Shows a list of frame drawable ids as thumbnails and hands the resource id of the tapped frame
 * to an OnFrameClickListener supplied by the caller. Binding decodes each resource in full and
 * crops it to a fifth of its width and height. The click handler reads the id from the list at the
 * holder's current adapter position rather than from the view's tag.
 */
package com.alravan.photoframes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

    private ArrayList<Integer> frameIds;
    private OnFrameClickListener listener;

    public FrameAdapter(OnFrameClickListener listener, ArrayList<Integer> frameIds) {
        this.frameIds = frameIds;
        this.listener = listener;
    }

    @Override
    public FrameAdapter.FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_frame_view, parent, false);
        return new FrameViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, int position) {
        holder.itemView.setTag(this.frameIds.get(position));

        // Resources come from the item view's own context, so this adapter keeps no Context field.
        Bitmap src = BitmapFactory.decodeResource(holder.itemView.getContext().getResources(), this.frameIds.get(position));
        // Same one-fifth scaling as the category thumbnails: a 1080 x 1920 frame becomes 216 x
        // 384.
        int width = (int) (src.getWidth() * 0.2);
        int height = (int) (src.getHeight() * 0.2);
        Bitmap dst = ThumbnailUtils.extractThumbnail(src, width, height);

        holder.imageView.setImageBitmap(dst);
    }

    @Override
    public int getItemCount() {
        return this.frameIds.size();
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public FrameViewHolder(View v) {
            super(v);
            this.imageView = v.findViewById(R.id.imgFrameView);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() gives the holder's current position in frameIds, so the
                    // id matches the row as it is bound now.
                    listener.onFrameClick(frameIds.get(getAdapterPosition()));
                }
            });
        }
    }
}
