/*
 * Adapter that shows one text row per Baidu map route line, labelled with its 1-based number,
 * formatted distance and duration. The list is held by reference, so a caller that changes it must
 * call notifyDataSetChanged.
 */
package quavonex.com.smartcan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.RouteLine;

import java.util.List;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.util.Utils;

/**
 * Lists route lines for the route chooser: one row per line with its number, distance and time.
 */
public class RouteLineAdapter extends BaseAdapter {
    private List<? extends RouteLine> routeLines;
    private LayoutInflater layoutInflater;

    public RouteLineAdapter(Context context, List<? extends RouteLine> routeLines, Type type) {
        this.routeLines = routeLines;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return routeLines.size();
    }

    @Override
    public Object getItem(int position) {
        return routeLines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The item layout's root is cast to TextView below, so it must be a TextView.
            convertView = layoutInflater.inflate(R.layout.activity_transit_item, parent, false);
        }
        // The duration is divided by 60 with integer division before timeFormatter, dropping
        // leftover seconds; a duration of 185 passes 3.
        RouteLine line = routeLines.get(position);
        ((TextView) convertView).setText("路线" + (position + 1) + "  " + Utils.distanceFormatter(line.getDistance())
                + "  " + Utils.timeFormatter(line.getDuration() / 60));
        return convertView;
    }

    public enum Type {
        WALKING_ROUTE
    }
}
