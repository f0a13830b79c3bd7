package app.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.EDM.TikTok.TopMusic.R;

/**
 * A horizontal card row (row_card) with its title and subtitle, as the adapters that show one bind it.
 */
class CardHolder extends RecyclerView.ViewHolder {

    TextView title, subtitle;

    CardHolder(View view) {
        super(view);
        title = view.findViewById(R.id.tv_card_title);
        subtitle = view.findViewById(R.id.tv_card_subtitle);
    }
}
