package pl.norvoria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pl.norvoria.R;
import pl.norvoria.models.Question;
import pl.norvoria.utils.Util;

public class StatsAdapter extends ArrayAdapter<Question> {

    private StatsCallback mCallback;

    public interface StatsCallback {
        void showPressed(int questionId);
    }

    public StatsAdapter(Context context, ArrayList<Question> questions) {
        // Resource 0, because getView inflates stats_layout itself.
        super(context, 0, questions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Question ques = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.stats_layout, parent, false);
        }
        // Lookup view for data population

        TextView txtStatsName = convertView.findViewById(R.id.txtStatsName);
        TextView txtStatsCorrect = convertView.findViewById(R.id.txtStatsCorrect);
        TextView txtStatsWrong = convertView.findViewById(R.id.txtStatsWrong);
        // Populate the data into the template view using the data object

        txtStatsName.setText(ques.name);
        txtStatsCorrect.setText(String.valueOf(ques.correct));
        txtStatsWrong.setText(String.valueOf(ques.wrong));
        LinearLayout statsRow = convertView.findViewById(R.id.statsRow);
        // Even rows get the light grey background and odd rows white. Both branches set a
        // background, so a recycled row never keeps the wrong stripe.
        if (position % 2 == 0 || position == 0) {
            statsRow.setBackgroundColor(Util.getColor(getContext(), R.color.color_grey_light));
        } else {
            statsRow.setBackgroundResource(android.R.color.white);
        }
        // The id is captured per bind, so a recycled row's listener is replaced and reports the
        // question now shown.
        Integer id = ques.id;
        // mCallback is read at click time, so setCallback may be called after the rows are built
        // but must be called before a row is tapped.
        statsRow.setOnClickListener(view -> mCallback.showPressed(id));
        // Return the completed view to render on screen
        return convertView;
    }

    public void setCallback(StatsCallback callback) {
        mCallback = callback;
    }
}
