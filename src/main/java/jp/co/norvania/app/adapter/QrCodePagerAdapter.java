/*
 * Backs a ViewPager with one ImageView per string, created when the pager asks for a page and
 * removed when it drops one. The ImageView itself is the page key, which is why isViewFromObject
 * compares by identity. encode renders each string through ZXing's QRCodeWriter into a bitmap with
 * one pixel per matrix cell.
 */
package jp.co.norvania.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.List;

/**
 * One page per string, each showing that string as a QR code.
 */
public class QrCodePagerAdapter extends PagerAdapter {

    /**
     * Requested width and height of the QR matrix, in pixels.
     */
    private static final int SIZE = 600;
    private final Context context;
    private final List<String> codes;

    public QrCodePagerAdapter(Context context, List<String> codes) {
        this.context = context;
        this.codes = codes;
    }

    @Override
    public int getCount() {
        return codes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setImageBitmap(encode(codes.get(position)));
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Draws black for set cells and white for the rest into an ARGB_8888 bitmap the size of the
     * matrix. A WriterException yields null, which leaves that page's ImageView empty.
     */
    static Bitmap encode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}
