/*
 * Binds news items to rows that show a message, a date and an optional bitmap, with a view holder
 * cached in each row's tag. Read items get fixed read-row colors. Unread items get back the row's
 * original background and text colors, which the holder saved when the row was first inflated.
 * Because rows are recycled, every bind sets each view state again rather than relying on what the
 * row showed before.
 */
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

public class NewsAdapter
  extends ArrayAdapter<NewsDetail>
{
  private Context context;
  private LayoutInflater inflater;
  private int layoutRes;
  
  public NewsAdapter(Context context, int layoutRes)
  {
    super(context, layoutRes);
    this.layoutRes = layoutRes;
    this.context = context;
    // The inflater and the layout id are kept for getView, which builds rows itself.
    this.inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    NewsDetail item = getItem(position);
    ViewHolder holder;
    if (convertView == null)
    {
      // With a null root, the row gets no layout params from the list during inflation.
      convertView = this.inflater.inflate(this.layoutRes, null);
      holder = new ViewHolder();
      holder.imageView = ((ImageView)convertView.findViewById(R.id.news_image));
      holder.progressBar = ((ProgressBar)convertView.findViewById(R.id.news_progress));
      holder.messageView = ((TextView)convertView.findViewById(R.id.news_message));
      holder.dateView = ((TextView)convertView.findViewById(R.id.news_date));
      // Kept as constant state: setBackgroundColor below recolours the row's own drawable.
      holder.background = convertView.getBackground() != null ? convertView.getBackground().getConstantState() : null;
      // The original text colors are saved so a recycled row that showed a read item can return to
      // them.
      holder.messageColors = holder.messageView.getTextColors();
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();
    }
    holder.messageView.setText(item.getMessage());
    holder.dateView.setText(item.getDate());
    // The spinner is hidden and the image shown before any bitmap is set.
    holder.progressBar.setVisibility(View.GONE);
    holder.imageView.setVisibility(View.VISIBLE);
    // The image view's tag holds the position as a string, for example "3".
    holder.imageView.setTag(String.valueOf(position));
    // Read items get the read background and text colors, the others the row's own.
    if (item.isRead())
    {
      convertView.setBackgroundColor(this.context.getResources().getColor(R.color.news_read_row));
      holder.messageView.setTextColor(this.context.getResources().getColor(R.color.news_read_text));
    }
    else
    {
      // newDrawable gives each bind a fresh copy, so the background color set for read rows never
      // changes the saved original.
      convertView.setBackground(holder.background != null ? holder.background.newDrawable() : null);
      holder.messageView.setTextColor(holder.messageColors);
    }
    // An item with a loaded bitmap sets the image; one without clears a recycled row's image.
    if (item.getImage() != null)
    {
      holder.imageView.setImageBitmap(item.getImage());
      holder.progressBar.setVisibility(View.GONE);
      holder.imageView.setVisibility(View.VISIBLE);
    }
    else
    {
      holder.imageView.setImageDrawable(null);
    }
    return convertView;
  }
  
  /**
   * Holds one row's child views and its original styling, created once per inflated row.
   */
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
