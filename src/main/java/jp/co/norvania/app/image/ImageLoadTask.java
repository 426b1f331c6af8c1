/*
 * Downloads one image URL on a background thread, decodes it to a Bitmap and shows it in an
 * ImageView on the UI thread. With a ProgressBar, the view's tag string is captured at
 * construction and checked again at completion before the view is touched. In that case,
 * successful bitmaps are also stored in BitmapCache under the URL. Without a ProgressBar, the
 * bitmap is set directly and an optional listener is notified. Any download or decode failure ends
 * in a null bitmap rather than an exception.
 */
package jp.co.norvania.app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jp.co.norvania.app.R;
import jp.co.norvania.app.fragment.TopScreenFragment;
import jp.co.norvania.app.util.BitmapCache;
import jp.co.norvania.app.util.HttpRequester;

import org.apache.http.client.ClientProtocolException;

public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

    /** URL */
    private String url;
    /** イメージビュー */
    private ImageView                 imageView;
    /** プログレスバー */
    private ProgressBar               progressBar;
    /** タグ */
    private String                    tag;
    /** ビューフリッパー */
    private ViewFlipper               flipper;
    /** イメージロード後に処理を行いたい場合に指定する */
    private ImageLoadListener         listener;
    /** フラグメント */
    private TopScreenFragment              fragment;

    /**
     *
     * @param imageView
     * @param progressBar
     */
    public ImageLoadTask(ImageView imageView,ProgressBar progressBar) {
        this.imageView   = imageView;
        this.progressBar = progressBar;
        // The view's tag must be non-null here; its string is kept so showBitmap can tell whether
        // the view was re-tagged for another image in the meantime.
        this.tag = this.imageView.getTag().toString();
    }

    /**
     *
     * @param imageView
     */
    public ImageLoadTask(ImageView imageView) {
        // Leaves progressBar and tag null, so showBitmap takes the branch that sets the bitmap and
        // notifies the listener.
        this.imageView   = imageView;
    }

    /**
     * 開始
     * @param urls
     * @return
     */
    @Override
    protected Bitmap doInBackground(String... urls) {
        return download(urls);
    }

    /**
     * ダウンロード
     * @param urls
     * @return
     */
    protected Bitmap download(String... urls) {

        Bitmap image = null;

        // Only the first URL is used; it is kept so showBitmap can use it as the cache key.
        this.url = urls[0];

        HttpRequester requester = new HttpRequester(this.url);

        try {
            /** タイムアウトは10秒 */
            requester.fetch(10000, 10000);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing response stream, including after any caught fetch failure, gives null;
        // decodeByteArray also returns null when the bytes are not a decodable image.
        if (requester.getResponseStream() != null) {
            byte[] responseByte = requester.getResponseStream().toByteArray();
            image = BitmapFactory.decodeByteArray(
                responseByte, 0, responseByte.length);
        } else {
            image = null;
        }
        
        return image;
    }

    /**
     * 完了
     * @param bitmap
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    /**
     * イメージ表示
     * @param bitmap
     */
    protected void showBitmap(Bitmap bitmap) {
        /** フリッパー指定時 */
        if (flipper != null) {
            if (bitmap == null) {
                if (fragment == null) {
                    imageView.setImageResource(R.drawable.banner_bottom_noimage);
                } else  {
                    imageView.setImageResource(R.drawable.top_coupon_default);
                }
            } else {
                imageView.setImageBitmap(bitmap);
            }
            /** プログレスバー指定時（タグが一致する場合のみ） */
        } else if (progressBar != null && tag.equals(imageView.getTag().toString())) {
            // For a null bitmap this clears the view first and then sets the default thumbnail
            // below; only non-null bitmaps are cached.
            imageView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            if (bitmap != null) {
                BitmapCache.put(url, bitmap);
            } else {
                imageView.setImageResource(R.drawable.coupon_default_tmb);
            }
            /** その他（プログレスバー指定時にタグが変わっていれば、新しいリクエストに任せて何もしない） */
        } else if (progressBar == null) {
            // This branch has no fallback image, so a null bitmap leaves the view empty, and the
            // listener is notified either way.
            imageView.setImageBitmap(bitmap);
            if (listener != null) {
                listener.onLoaded();
            }
        }
    }

    /**
     *
     * @param listener
     */
    public void setListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    /**
     * イメージロード完了リスナー
     */
    public interface ImageLoadListener {
        void onLoaded();
    }
}
