package app.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.EDM.TikTok.TopMusic.R;

/**
 * A grid cell row (row_grid) with its title and subtitle, as the adapters that show one bind it.
 */
class CellHolder extends RecyclerView.ViewHolder {

    TextView title, subtitle;

    CellHolder(View view) {
        super(view);
        title = view.findViewById(R.id.tv_grid_title);
        subtitle = view.findViewById(R.id.tv_grid_subtitle);
    }
}
