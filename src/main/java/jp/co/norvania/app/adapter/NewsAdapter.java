package jp.co.norvania.app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.norvania.app.R;
import jp.co.norvania.app.data.NewsDetail;

/**
 * News rows built with a view holder: a recycled row's child views come from its tag instead of
 * new lookups.
 */
public class NewsAdapter
  extends ArrayAdapter<NewsDetail>
{
  private Context context;
  private LayoutInflater inflater;
  private int layoutRes;
  
  public NewsAdapter(Context paramContext, int paramInt)
  {
    super(paramContext, paramInt);
    this.layoutRes = paramInt;
    this.context = paramContext;
    this.inflater = ((LayoutInflater)paramContext.getSystemService("layout_inflater"));
  }
  
  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    NewsDetail localNewsDetail = (NewsDetail)getItem(paramInt);
    ViewHolder localViewHolder;
    if (paramView == null)
    {
      paramView = this.inflater.inflate(this.layoutRes, null);
      localViewHolder = new ViewHolder();
      localViewHolder.imageView = ((ImageView)paramView.findViewById(R.id.news_image));
      localViewHolder.progressBar = ((ProgressBar)paramView.findViewById(R.id.news_progress));
      localViewHolder.messageView = ((TextView)paramView.findViewById(R.id.news_message));
      localViewHolder.dateView = ((TextView)paramView.findViewById(R.id.news_date));
      // Kept as constant state: setBackgroundColor below recolours the row's own drawable.
      localViewHolder.background = paramView.getBackground() != null ? paramView.getBackground().getConstantState() : null;
      localViewHolder.messageColors = localViewHolder.messageView.getTextColors();
      // The holder is stored only here, so every convertView passed back in must have been created
      // by this method.
      paramView.setTag(localViewHolder);
    }
    else
    {
      localViewHolder = (ViewHolder)paramView.getTag();
    }
    localViewHolder.messageView.setText(localNewsDetail.getMessage());
    localViewHolder.dateView.setText(localNewsDetail.getDate());
    // 8 and 0 are View.GONE and View.VISIBLE. The spinner is hidden and the image shown before any
    // bitmap is set.
    localViewHolder.progressBar.setVisibility(8);
    localViewHolder.imageView.setVisibility(0);
    // The tag is the position as text; position 3 gives "3".
    localViewHolder.imageView.setTag(String.valueOf(paramInt));
    // Read items get the read background and text colors, the others the row's own.
    if (localNewsDetail.isRead())
    {
      paramView.setBackgroundColor(this.context.getResources().getColor(R.color.news_read_row));
      localViewHolder.messageView.setTextColor(this.context.getResources().getColor(R.color.news_read_text));
    }
    else
    {
      paramView.setBackground(localViewHolder.background != null ? localViewHolder.background.newDrawable() : null);
      localViewHolder.messageView.setTextColor(localViewHolder.messageColors);
    }
    // An item with a loaded bitmap sets the image; one without clears a recycled row's image.
    if (localNewsDetail.getImage() != null)
    {
      localViewHolder.imageView.setImageBitmap(localNewsDetail.getImage());
      localViewHolder.progressBar.setVisibility(8);
      localViewHolder.imageView.setVisibility(0);
    }
    else
    {
      localViewHolder.imageView.setImageDrawable(null);
    }
    return paramView;
  }
  
  static class ViewHolder
  {
    TextView dateView;
    ImageView imageView;
    TextView messageView;
    ProgressBar progressBar;
    Drawable.ConstantState background;
    ColorStateList messageColors;
  }
}
