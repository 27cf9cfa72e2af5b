/*
 * Adapts a list of JSON objects for a spinner. It inflates spinner_item and puts each object's
 * Name in the title, for both the closed view and the drop-down.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dastan.prince.myvpnksa.R;

import java.util.ArrayList;

import org.json.JSONObject;

/** Spinner adapter for modes and networks: a spinner_item row with the entry's "Name". */
public class ModeAdapter extends ArrayAdapter<JSONObject> {
    public ModeAdapter(Context context, ArrayList<JSONObject> items) {
        super(context, R.layout.spinner_item, items);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The closed spinner shows the same row as the drop-down.
        return getDropDownView(position, view, parent);
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // Inflates a new row on every call and ignores the recycled view.
        View row = LayoutInflater.from(getContext()).inflate(R.layout.spinner_item, parent, false);
        TextView title = row.findViewById(R.id.server_item_title);
        // optString gives an empty string when Name is missing.
        title.setText(getItem(position).optString("Name"));
        return row;
    }
}
