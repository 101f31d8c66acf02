/*
 * Shows the road signs of one group as a list of rows and loads them only when the page becomes
 * visible to the user. The arguments supply the group name and the loader id. onResume or
 * setUserVisibleHint starts FetchData, which reads the group's signs from the database on a
 * background thread. onLoadFinished then inflates one row per sign into the R.id.asdas container,
 * and each row's image is decoded from assets by its own ImageAsyncTask. Hiding the page clears
 * the rows and resets isLoaded, so the next time it is shown the list is loaded again.
 */
package pl.norvoria.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.lang.ref.WeakReference;
import java.util.List;

import pl.norvoria.R;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.models.RoadSign;

public class RoadSignFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<RoadSign>> {
    public static final String ARGUMENT_ID = "ARGUMENT_ID";
    public static final String ARGUMENT_GROUP_NAME = "ARGUMENT_GROUP_NAME";
    private String mGroupName;
    private int id;
    /**
     * True while rows from the last load are in the container; it prevents a second load and is
     * cleared when the rows are removed.
     */
    private boolean isLoaded = false;
    /**
     * Set on the first onResume and never cleared here, so after that point setUserVisibleHint
     * alone decides when to load.
     */
    private boolean isVisible;


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Requires arguments carrying both keys; a fragment created without arguments gets null
        // here, and the next line would throw.
        Bundle bundle = this.getArguments();

        mGroupName = bundle.getString(ARGUMENT_GROUP_NAME);
        this.id = bundle.getInt(ARGUMENT_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_roadsign, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only on the first resume, and only if this page is already the one the user sees;
        // pages created off screen wait for setUserVisibleHint instead.
        if (getUserVisibleHint() && !isLoaded && !isVisible){
            LoaderManager.getInstance(this).initLoader(id, null, this).forceLoad();
            isLoaded = true;
        }
        isVisible = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser && !isLoaded && isVisible){
            // forceLoad is needed because restartLoader alone does not start an AsyncTaskLoader.
            // Restarting drops the last list, so the rows are added once.
            LoaderManager.getInstance(this).restartLoader(id, null, this).forceLoad();
            isLoaded = true;
        }

        // When the page is hidden, the rows are removed and isLoaded is reset, so the next show
        // reloads the list instead of appending to the old rows.
        if(!isVisibleToUser && isLoaded) {
            LinearLayout layout = getView().findViewById(R.id.asdas);
            layout.removeAllViews();
            isLoaded = false;
        }
    }

    @Override
    public Loader<List<RoadSign>> onCreateLoader(int id, Bundle args) {
        // The loader id is the ARGUMENT_ID value passed to initLoader or restartLoader; the group
        // name is the one read in onCreate.
        return new RoadSignFragment.FetchData(this.getContext(), mGroupName);
    }

    @Override
    public void onLoadFinished(Loader<List<RoadSign>> loader, List<RoadSign> data) {
        // Rows are appended, not replaced, so the container has to be empty before a load;
        // setUserVisibleHint empties it when the page is hidden.
        for (RoadSign roadsign: data) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.partial_roadsign, null, false);

            Context context = getActivity();
            try {
                // Each row gets its own task, so images decode off the main thread and appear
                // independently as each one finishes.
                ImageAsyncTask task = new ImageAsyncTask(layout.findViewById(R.id.roadsign_layout_img), context);
                task.execute(roadsign.image);
            }
            catch (Exception ex){

            }

            TextView tv = layout.findViewById(R.id.roadsign_layout_txt_description);
            // FROM_HTML_MODE_COMPACT exists only from API 24 (N); older versions use the
            // single-argument fromHtml.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                tv.setText(Html.fromHtml(roadsign.explanation, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tv.setText(Html.fromHtml(roadsign.explanation));
            }

            tv = layout.findViewById(R.id.roadsign_layout_txt_name);
            // The title is the symbol and the importance joined by one space.
            tv.setText(roadsign.symbol + " " + roadsign.importance);

            ((LinearLayout)getView().findViewById(R.id.asdas)).addView(layout);
        }

    }

    @Override
    public void onLoaderReset(Loader<List<RoadSign>> loader) {
    }

    /**
     * As a static nested class it holds no reference to the fragment, only to the context given to
     * AsyncTaskLoader.
     */
    public static class FetchData extends AsyncTaskLoader<List<RoadSign>> {
        private String groupName;

        public FetchData(Context context, String groupName) {
            super(context);
            this.groupName = groupName;
        }

        @Override
        public List<RoadSign> loadInBackground() {
            // Runs on a background thread; the returned list for this group is delivered to
            // onLoadFinished.
            return DatabaseHelper.getRoadSignLogic(getContext()).list(groupName);
        }

        @Override
        public void deliverResult(List<RoadSign> data) {
            super.deliverResult(data);
        }
    }

    private static class ImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Weak references let the ImageView and the context be garbage-collected if the row or
         * activity goes away before decoding ends.
         */
        private final WeakReference<ImageView> imageViewReference;
        private WeakReference<Context> contextRef;

        public ImageAsyncTask(ImageView img, Context c){
            this.imageViewReference = new WeakReference<>(img);
            this.contextRef = new WeakReference<>(c);
        }

        @Override
        protected Bitmap doInBackground(String... params){
            Bitmap b = null;
            try{
                // Images are read from the znaki-drogowe asset folder under the sign's image name;
                // any failure, including an already-collected context, leaves b null.
                b = BitmapFactory.decodeStream(contextRef.get().getAssets().open("znaki-drogowe/" + params[0]));
            }
            catch(Exception ex){
            }

            return b;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap){
            // A cancelled task's bitmap is discarded, and a null bitmap or a collected view leaves
            // the ImageView unchanged.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }

    }
}
