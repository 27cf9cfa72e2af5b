/*
 * Feeds CountryFlagAdapter four JSON rows and checks that getView and getDropDownView both build
 * rows with the expected title and flag drawable.
 */
package prince.dastan.vpn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import dastan.prince.myvpnksa.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import unnamed.CountryFlagAdapter;

public class CountryFlagAdapterTest extends AppTestBase {
    /** A row shows the name and the flag of the first word matched; both views agree. */
    @Test
    public void rowsShowNameAndFirstMatchingFlag() throws Exception {
        // Expected per row: "Singapore to Japan" gives sg though Japan comes later; "HongKong 2"
        // gives hk; "Hong Kong" matches no flag and falls back to ic_app_icon; a row with no Name
        // key shows an empty title and ic_app_icon.
        String[] names = {"Singapore to Japan", "HongKong 2", "Hong Kong", null};
        int[] flags = {R.drawable.sg, R.drawable.hk, R.drawable.ic_app_icon, R.drawable.ic_app_icon};
        ArrayList<JSONObject> items = new ArrayList<>();
        for (String name : names) {
            items.add(name == null ? new JSONObject() : new JSONObject().put("Name", name));
        }
        CountryFlagAdapter adapter = new CountryFlagAdapter(app, items);
        FrameLayout parent = new FrameLayout(app);
        for (int i = 0; i < names.length; i++) {
            // Both the closed spinner view and the drop-down row are checked, each built fresh
            // with no view to reuse.
            for (View row : List.of(adapter.getView(i, null, parent), adapter.getDropDownView(i, null, parent))) {
                String title = ((TextView) row.findViewById(R.id.server_item_title)).getText().toString();
                assertEquals(names[i] == null ? "" : names[i], title);
                ImageView icon = row.findViewById(R.id.server_item_icon);
                // getCreatedFromResId tells which drawable resource the icon was loaded from.
                assertEquals(flags[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
    }
}
