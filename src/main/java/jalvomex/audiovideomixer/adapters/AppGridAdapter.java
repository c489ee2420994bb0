/*
 * Fills the more-apps grid from three parallel lists. Each position shows the icon from icons and
 * the text from names, and getItem hands back the entry of links at the same position.
 */
package jalvomex.audiovideomixer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jalvomex.audiovideomixer.R;

/**
 * A grid cell per app: its icon, loaded from its address, and its name.
 */
public class AppGridAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> links, icons, names;

    public AppGridAdapter(Context context, ArrayList<String> links, ArrayList<String> icons, ArrayList<String> names) {
        this.context = context;
        this.links = links;
        this.icons = icons;
        this.names = names;
    }

    @Override
    public int getCount() {
        // The count follows names alone, so icons and links must hold at least as many entries, or
        // getView and getItem throw for the last positions.
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return links.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        // Picasso fetches the icon address asynchronously and sets the result into this cell's
        // image view.
        Picasso.with(context).load(icons.get(position)).into((ImageView) cell.findViewById(R.id.imgAppIcon));
        ((TextView) cell.findViewById(R.id.txtAppName)).setText(names.get(position));
        return cell;
    }
}
