/*
 * Binds each ContentDetail from a list it shares with its owner, so the owner changes that list
 * and then notifies the adapter. onBindViewHolder picks one of three image sources: the bundled
 * default, a bitmap BitmapCache already holds, or an ImageLoadTask that fetches the image while
 * the tile's progress bar spins.
 */
package jp.co.norvania.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.norvania.app.R;
import jp.co.norvania.app.ValueListener;
import jp.co.norvania.app.data.ContentDetail;
import jp.co.norvania.app.image.ImageLoadTask;
import jp.co.norvania.app.util.BitmapCache;

/**
 * The home grid: one image tile per content (coupon or ad banner), loaded from its
 * contentImagePath; "noImage" shows the default coupon tile. A tap hands the content to the
 * listener.
 */
public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ViewHolder> {

    private final List<ContentDetail> contents;
    private final ValueListener<ContentDetail> listener;

    public ContentAdapter(List<ContentDetail> contents, ValueListener<ContentDetail> listener) {
        this.contents = contents;
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ProgressBar progress;

        ViewHolder(View tile) {
            super(tile);
            this.image = (ImageView) tile.findViewById(R.id.home_content_image);
            this.progress = (ProgressBar) tile.findViewById(R.id.home_content_progress);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_content_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ContentDetail content = contents.get(position);
        String path = content.getContentImagePath();
        // The listener is attached again on every bind, so a recycled tile reports the content it
        // now shows, not the one it was first built for.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onContentClicked(content);
            }
        });
        // The tag is set on every bind, including the default-image case, so a recycled ImageView
        // always carries the path of its current content.
        holder.image.setTag(path);
        if (path == null || "noImage".equals(path)) {
            holder.progress.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.top_coupon_default);
        } else if (BitmapCache.get(path) != null) {
            holder.progress.setVisibility(View.GONE);
            holder.image.setImageBitmap(BitmapCache.get(path));
        } else {
            holder.progress.setVisibility(View.VISIBLE);
            // Clearing the drawable keeps a recycled tile from showing the previous content's
            // image while the new one loads.
            holder.image.setImageDrawable(null);
            new ImageLoadTask(holder.image, holder.progress).execute(path);
        }
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }
}
