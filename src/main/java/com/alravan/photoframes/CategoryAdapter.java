/*
 * Shows a list of drawable resource ids as scaled-down thumbnails and reports the position of the
 * one tapped. Each bind stores the resource id in the item view's tag, decodes the full resource
 * and crops it to a thumbnail a fifth of its size. The click handler looks the tagged id up in the
 * list and passes that index to the Context, which must implement OnCategoryClickListener.
 */
package com.alravan.photoframes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    Context context;
    OnCategoryClickListener listener;
    private ArrayList<Integer> categoryIds;

    public CategoryAdapter(Context context, ArrayList<Integer> categoryIds) {
        this.categoryIds = categoryIds;
        // The cast throws ClassCastException for a Context that does not implement
        // OnCategoryClickListener.
        this.listener = (OnCategoryClickListener) context;
        this.context = context;

    }

    @Override
    public CategoryAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_layout, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.itemView.setTag(this.categoryIds.get(position));

        Bitmap src = BitmapFactory.decodeResource(this.context.getResources(), this.categoryIds.get(position));
        // Each side is cut to a fifth and truncated: a 1000 x 803 resource gives a 200 x 160
        // thumbnail.
        int width = (int) (src.getWidth() * 0.2);
        int height = (int) (src.getHeight() * 0.2);
        Bitmap dst = ThumbnailUtils.extractThumbnail(src, width, height);

        holder.imageView.setImageBitmap(dst);
    }

    @Override
    public int getItemCount() {
        return this.categoryIds.size();
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(int index);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public CategoryViewHolder(View v) {
            super(v);
            this.imageView = v.findViewById(R.id.ivCategoryImage);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // indexOf compares by equals and returns the first match, so if an id appears
                    // twice the first position is reported.
                    listener.onCategoryClick(categoryIds.indexOf(view.getTag()));
                }
            });
        }
    }
}
