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
 * Lists menu entries and gives the first four positions fixed icons in order. The row tag and the
 * text both carry the item's menu name.
 */
public final class MainMenuAdapter
  extends BaseArrayAdapter<MstAppMenuDetail>
{
  public static final Companion companion = new Companion();
  /**
   * Indexed by list position, not by item, so reordering the menu data changes which icon each
   * entry shows.
   */
  private static int[] menuIcons;
  private final int layoutRes;
  
  static
  {
    int[] arrayOfInt = new int[4];
    arrayOfInt[0] = R.drawable.ic_menu_mypage;
    arrayOfInt[1] = R.drawable.ic_member_limited;
    arrayOfInt[2] = R.drawable.ic_official_site;
    arrayOfInt[3] = R.drawable.ic_menu_store;
    menuIcons = arrayOfInt;
  }
  
  public MainMenuAdapter(Context paramContext, int paramInt)
  {
    super(paramContext);
    this.layoutRes = paramInt;
  }
  
  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    Object localObject = (MstAppMenuDetail)getItem(paramInt);
    View view = paramView;
    if (paramView == null) {
      // Inflated with attachToRoot false; the list view adds the row to the parent itself.
      view = LayoutInflater.from(getContext()).inflate(this.layoutRes, paramViewGroup, false);
    }
    String menuName;
    if (localObject != null) {
      menuName = ((MstAppMenuDetail)localObject).getMenuName();
    } else {
      menuName = null;
    }
    // The tag is null when the position has no item.
    view.setTag(menuName);
    TextView textView = (TextView)view.findViewById(R.id.menu_text);
    if (localObject != null) {
      menuName = ((MstAppMenuDetail)localObject).getMenuName();
    } else {
      menuName = null;
    }
    textView.setText((CharSequence)menuName);
    // only positions that have an icon get one
    if ((paramInt >= 0) && (paramInt < menuIcons.length) && (menuIcons[paramInt] >= 0)) {
      ((ImageView)view.findViewById(R.id.menu_icon)).setImageResource(menuIcons[paramInt]);
    }
    return view;
  }
  
  public static final class Companion
  {
    private Companion() {}
  }
}
