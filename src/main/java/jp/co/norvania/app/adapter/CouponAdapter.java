/*
 * Fills coupon list rows from CouponUserDetail items, reusing convertView when the list hands one
 * back. The name comes from the nested CouponDetail, and the limit text from the user record,
 * formatted with the context. Thumbnails follow a three-way choice: the bundled default, a cached
 * bitmap, or a background ImageLoadTask with the progress bar shown.
 */
package jp.co.norvania.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.norvania.app.R;
import jp.co.norvania.app.data.CouponDetail;
import jp.co.norvania.app.data.CouponUserDetail;
import jp.co.norvania.app.image.ImageLoadTask;
import jp.co.norvania.app.util.BitmapCache;

/**
 * Coupon tiles of the coupon list: thumbnail, coupon name and limit text.
 */
public class CouponAdapter extends ArrayAdapter<CouponUserDetail> {

    private final int layoutRes;

    public CouponAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        }
        CouponUserDetail couponUser = getItem(position);
        CouponDetail coupon = couponUser.getCouponDetail();
        ((TextView) view.findViewById(R.id.coupon_list_name)).setText(coupon.getCouponName());
        ((TextView) view.findViewById(R.id.coupon_list_limit)).setText(couponUser.getCouponLimitText(getContext()));

        ImageView image = (ImageView) view.findViewById(R.id.coupon_list_image);
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.coupon_list_progress);
        // A coupon without a thumbnail gets a null path, which selects the bundled default image
        // below.
        String path = coupon.containsThumbnailImage() ? coupon.getThumbnailImagePath() : null;
        // String.valueOf turns a null path into the four-letter text null, so the tag is never
        // null, even for coupons without a thumbnail.
        image.setTag(String.valueOf(path));
        if (path == null) {
            progress.setVisibility(View.GONE);
            image.setImageResource(R.drawable.coupon_default_tmb);
        } else if (BitmapCache.get(path) != null) {
            progress.setVisibility(View.GONE);
            image.setImageBitmap(BitmapCache.get(path));
        } else {
            progress.setVisibility(View.VISIBLE);
            // Clearing the old bitmap stops a reused row from showing another coupon's image while
            // the load runs.
            image.setImageDrawable(null);
            new ImageLoadTask(image, progress).execute(path);
        }
        return view;
    }
}
