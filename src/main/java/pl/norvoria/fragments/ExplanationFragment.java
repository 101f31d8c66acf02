/*
 * Inflates the explanation layout; updateView hands the given id to a new ExplanationHelper built
 * on the hosting activity, which fills the explanation content.
 */
package pl.norvoria.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import pl.norvoria.R;
import pl.norvoria.controls.ExplanationHelper;

public class ExplanationFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_explanation, container, false);
    }

    /**
     * Needs the fragment attached, because the helper is built from getActivity(); each call
     * creates a fresh helper.
     */
    public void updateView(int id) {
        ExplanationHelper explanationHelper = new ExplanationHelper(this.getActivity());
        explanationHelper.initializeExplanation(id);
    }
}
