/*
 * Shows each cleaning program in a list as a tile with its icon and name, and highlights the tile
 * whose position equals selectedIndex. getView looks up the program's helper through
 * ProgramHelpers, which gives the icon resource and the localized name, so a program with no
 * registered helper still gets the fallback tile. The list is kept as passed, so a caller who
 * changes it or selectedIndex must refresh the adapter for the tiles to match.
 */
package nl.daldevio.android.cleaner.control.program.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nl.daldevio.android.cleaner.R;
import nl.daldevio.android.cleaner.control.program.helper.base.IProgramHelper;
import nl.daldevio.android.cleaner.control.program.helper.base.ProgramHelpers;
import nl.daldevio.android.link.library.cleaner.control.program.ProgramEnum;

/**
 * Adapter that builds a selectable tile for each cleaning program.
 */
public class ProgramAdapter extends BaseAdapter {
    private static final String TAG = "ProgramAdapter";

    /**
     * Position of the highlighted tile; -1 matches no position because positions start at 0, so no
     * tile is highlighted until a caller sets it.
     */
    public int selectedIndex = -1;

    private LayoutInflater inflater;
    private Context mContext;
    private List<ProgramEnum> mCleaningPatterns;

    public ProgramAdapter(Context context, List<ProgramEnum> patterns) {
        mContext = context;
        mCleaningPatterns = patterns;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mCleaningPatterns.size();
    }

    public Object getItem(int position) {
        return mCleaningPatterns.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the ID, so an ID only stays with its program while the list
        // order is unchanged.
        return position;
    }

    // inflate (or reuse) a tile showing the program's icon and name
    public View getView(int position, View convertView, ViewGroup parent) {
        IProgramHelper detailHelper = ProgramHelpers.get(mCleaningPatterns.get(position));
        String patternName = detailHelper.getPatternName(mContext);

        // A recycled tile is reused as it is; its label, icon and background are all overwritten
        // below, so nothing from its earlier position remains.
        View v = convertView;
        if (convertView == null) {
            v = inflater.inflate(R.layout.tile_pattern, null, false);
        }

        TextView patternLabel = (TextView) v.findViewById(R.id.patternName);

        ImageView patternImage = (ImageView) v.findViewById(R.id.patternIcon);
        patternImage.setImageResource(detailHelper.getIconResource());

        // set data
        patternLabel.setText(patternName);

        // Both branches set a background because a recycled view may still carry the selected
        // drawable from another position.
        if(position == selectedIndex) {
            v.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_rounded_translucent_selected));
        } else {
            v.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_rounded_translucent));
        }
        
        return v;
    }

}
