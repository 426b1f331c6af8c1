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
 * Same pattern as the main menu adapter, with two icons. Positions 0 and 1 get fixed images; later
 * positions leave the icon unchanged.
 */
public final class HelpMenuAdapter
  extends BaseArrayAdapter<MstAppMenuDetail>
{
  public static final Companion companion = new Companion();
  /**
   * Indexed by list position, so the help items must stay in this icon order.
   */
  private static int[] menuIcons;
  private final int layoutRes;
  
  static
  {
    int[] arrayOfInt = new int[2];
    arrayOfInt[0] = R.drawable.ic_menu_kiyaku;
    arrayOfInt[1] = R.drawable.ic_menu_faq;
    menuIcons = arrayOfInt;
  }
  
  public HelpMenuAdapter(Context paramContext, int paramInt)
  {
    super(paramContext);
    this.layoutRes = paramInt;
  }
  
  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    MstAppMenuDetail localMstAppMenuDetail = (MstAppMenuDetail)getItem(paramInt);
    View localView = paramView;
    if (paramView == null) {
      // Inflated with attachToRoot false so the list view attaches the row itself.
      localView = LayoutInflater.from(getContext()).inflate(this.layoutRes, paramViewGroup, false);
    }
    String menuName;
    if (localMstAppMenuDetail != null) {
      menuName = localMstAppMenuDetail.getMenuName();
    } else {
      menuName = null;
    }
    // The tag is null when there is no item at this position.
    localView.setTag(menuName);
    TextView textView = (TextView)localView.findViewById(R.id.menu_text);
    if (localMstAppMenuDetail != null) {
      menuName = localMstAppMenuDetail.getMenuName();
    } else {
      menuName = null;
    }
    textView.setText((CharSequence)menuName);
    // only positions that have an icon get one
    if ((paramInt >= 0) && (paramInt < menuIcons.length) && (menuIcons[paramInt] >= 0)) {
      ((ImageView)localView.findViewById(R.id.menu_icon)).setImageResource(menuIcons[paramInt]);
    }
    return localView;
  }
  
  public static final class Companion
  {
    private Companion() {}
  }
}
