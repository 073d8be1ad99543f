/*
 * Binds a list of maps to rows of files_item_layout; each row shows the "text" value beside a
 * drawable looked up by the name stored under "image". getView inflates a row only when no
 * recycled view is given. It caches the two child views in an ItemHolder tag, so recycled rows
 * skip findViewById.
 */
package ir.tallatix.persiansms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class FilesAdapter extends BaseAdapter {
  private LayoutInflater inflater;
  private Context context;
  private ArrayList<HashMap<String, String>> data;

  public FilesAdapter(Context c, ArrayList<HashMap<String, String>> d) {
    context = c;
    data = d;
    inflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return data.size();
  }

  @Override
  public Object getItem(int position) {
    // Returns the position itself, not the map, so callers must index their own list.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    HashMap<String, String> item = data.get(position);
    ItemHolder H;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.files_item_layout, null);
      H = new ItemHolder();

      H.TV = (TextView) convertView.findViewById(R.id.item_text);
      H.TV.setTypeface(TypeFaceProvider.getTypeFace(context, "font.ttf"));
      H.IV = (ImageView) convertView.findViewById(R.id.item_img);
      
      convertView.setTag(H);
    } else {
      H = (ItemHolder) convertView.getTag();
    }
    H.TV.setText(item.get("text"));
    H.IV.setImageResource(getResByName(context, item.get("image"), "drawable"));
    return convertView;
  }

  /**
   * Resolves a resource name of the given type within this app's package; getIdentifier returns 0
   * when no such resource exists.
   */
  public static int getResByName(Context context, String name, String From) {
    return context.getResources().getIdentifier(name, From, context.getPackageName());
  }

  static class ItemHolder {
    TextView TV;
    ImageView IV;
  }
}
