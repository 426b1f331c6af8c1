/*
 * Renders menu rows for MstAppMenuDetail items, inflating the given layout only when no recycled
 * view is supplied. Icons are chosen by list position rather than by item, so the items must
 * arrive in the order of menuIcons.
 */
package jp.co.norvania.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.norvania.app.R;
import jp.co.norvania.app.data.MstAppMenuDetail;

/**
 * The first menu group (home, members, news, coupon, scan, favorite, medicine notebook, send,
 * health), with one icon per position in that order. The row tag and text carry the menu name.
 */
public final class MenuAdapter extends BaseArrayAdapter<MstAppMenuDetail> {

    private static final int[] menuIcons = {
            R.drawable.ic_menu_home, R.drawable.ic_menu_members, R.drawable.ic_menu_news,
            R.drawable.ic_menu_coupon, R.drawable.ic_menu_scan, R.drawable.ic_menu_favorite,
            R.drawable.ic_menu_tetyou, R.drawable.ic_menu_send, R.drawable.ic_menu_activereward
    };
    private final int layoutRes;

    public MenuAdapter(Context context, int layoutRes) {
        super(context);
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MstAppMenuDetail item = getItem(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        }
        // A null item yields a null name, which clears both the tag and the text instead of
        // throwing.
        String menuName = item != null ? item.getMenuName() : null;
        view.setTag(menuName);
        ((TextView) view.findViewById(R.id.menu_text)).setText(menuName);
        // Rows past the ninth keep whatever icon the inflated or recycled view already had, since
        // no resource is set for them.
        if (position < menuIcons.length) {
            ((ImageView) view.findViewById(R.id.menu_icon)).setImageResource(menuIcons[position]);
        }
        return view;
    }
}
