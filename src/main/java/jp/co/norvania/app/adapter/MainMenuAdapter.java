/*
 * Binds menu detail items to rows of a given layout, setting each row's text and tag to the item's
 * menu name. It adds an icon from a fixed table by position, so only positions 0 to 3 have icons.
 * A recycled row is reused rather than inflated again.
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

public final class MainMenuAdapter
  extends BaseArrayAdapter<MstAppMenuDetail>
{
  /**
   * Indexed by list position: 0 to 3 map in order to these four drawables.
   */
  private static final int[] menuIcons = {
    R.drawable.ic_menu_mypage, R.drawable.ic_member_limited, R.drawable.ic_official_site, R.drawable.ic_menu_store
  };
  private final int layoutRes;
  
  public MainMenuAdapter(Context context, int layoutRes)
  {
    super(context);
    this.layoutRes = layoutRes;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    MstAppMenuDetail item = getItem(position);
    View view = convertView;
    if (convertView == null) {
      // Inflating with the parent but attachToRoot false gives the row the parent's layout params
      // without adding it.
      view = LayoutInflater.from(getContext()).inflate(this.layoutRes, parent, false);
    }
    String menuName;
    if (item != null) {
      menuName = item.getMenuName();
    } else {
      menuName = null;
    }
    // The tag holds the menu name, or null when the item is missing.
    view.setTag(menuName);
    TextView textView = (TextView)view.findViewById(R.id.menu_text);
    if (item != null) {
      menuName = item.getMenuName();
    } else {
      menuName = null;
    }
    textView.setText(menuName);
    // only positions that have an icon get one
    if ((position >= 0) && (position < menuIcons.length) && (menuIcons[position] >= 0)) {
      ((ImageView)view.findViewById(R.id.menu_icon)).setImageResource(menuIcons[position]);
    }
    return view;
  }
}
