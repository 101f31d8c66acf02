/*
 * Shows the media of one quiz question, which is a video behind a tappable camera image, a picture
 * or a placeholder, along with a remember checkbox and a stats button. Either constructor finds
 * the views, in the activity or in a given view, and installs the same video error handler.
 * initMedia must then be called for each question to reset the views and rebind the click
 * handlers. Callers register callbacks for video start, video completion, remember changes and
 * stats clicks. These are kept in fields and read when the event fires, so they can be set before
 * or after initMedia.
 */
package pl.norvoria.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.AudioManager;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import pl.norvoria.R;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.models.Question;
import pl.norvoria.utils.LogFile;
import pl.norvoria.utils.Util;

public class MediaLayout {

    private final Activity mActivity;

    private final ImageView mImageView;
    private final VideoView mVideoView;
    private final TextView mTxtMedia;
    private final CheckBox mChkRemember;
    private final LinearLayout mBtnQuestionStats;

    /**
     * Set by setElearningDemo and never cleared. When set, image questions load the file named
     * after the question's media plus ".jpg".
     */
    private boolean mIsElearningDemo;

    private RememberListener mRememberListener;

    private MediaListener mStatsListener;
    private MediaListener mStartListener;
    private MediaListener mProgressListener;

    public MediaLayout(Activity activity) {
        mActivity = activity;

        mImageView = activity.findViewById(R.id.imageView);
        mVideoView = activity.findViewById(R.id.videoView);
        mTxtMedia = activity.findViewById(R.id.txtMedia);
        mChkRemember = activity.findViewById(R.id.chkRemember);
        mBtnQuestionStats = activity.findViewById(R.id.btnQuestionStats);

        // On API 26 and above, playback is set not to request audio focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mVideoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }
        // Shows the framework's what and extra codes in a dialog and logs them. Returning true
        // marks the error as handled, so the completion listener is not called for it.
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            new AlertDialog.Builder(mActivity)
                    .setTitle("Wideo")
                    .setMessage("Nie można odtwarzać tego materiału wideo (" + what + "," + extra + ").")
                    .setPositiveButton("OK", null)
                    .show();

            LogFile.append("VideView error - " + what + " " + extra);

            return true;
        });
    }

    /**
     * Works like the other constructor, but looks up the views inside the given view instead of
     * the activity's content.
     */
    public MediaLayout(Activity activity, View view) {
        mActivity = activity;

        mImageView = view.findViewById(R.id.imageView);
        mVideoView = view.findViewById(R.id.videoView);
        mTxtMedia = view.findViewById(R.id.txtMedia);
        mChkRemember = view.findViewById(R.id.chkRemember);
        mBtnQuestionStats = view.findViewById(R.id.btnQuestionStats);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mVideoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            new AlertDialog.Builder(mActivity)
                    .setTitle("Wideo")
                    .setMessage("Nie można odtwarzać tego materiału wideo (" + what + "," + extra + ").")
                    .setPositiveButton("OK", null)
                    .show();

            LogFile.append("VideView error - " + what + " " + extra);

            return true;
        });
    }

    public void playVideo() {
        mImageView.setVisibility(View.GONE);
        mVideoView.setVisibility(View.VISIBLE);
        mTxtMedia.setVisibility(View.GONE);
        // Playback begins only once the player is prepared. The video source is handed over
        // earlier, when initMedia passes the question to Util.getVideo.
        mVideoView.setOnPreparedListener(mp -> mp.start());
    }

    public void showRemember(boolean isVisible) {
        if (isVisible) {
            mChkRemember.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setElearningDemo() {
        mIsElearningDemo = true;
    }

    public void initMedia(Question question, boolean isFinished) {

        // Replaces the previous question's click handler with one that does nothing, so an image
        // question doesn't keep a video question's play action.
        mImageView.setOnClickListener(v -> {

        });

        try {
            // Stops whatever the previous question was playing before all three media views are
            // hidden; a failure here is only logged.
            if (mVideoView.getVisibility() == View.VISIBLE) {
                mVideoView.stopPlayback();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mTxtMedia.setVisibility(View.GONE);
        mVideoView.setVisibility(View.GONE);
        mImageView.setVisibility(View.GONE);

        // Type 3 shows the camera image and a hint. Tapping it calls playVideo and then the start
        // callback, if one is set.
        if (question.typeField == 3) {
            mImageView.setVisibility(View.VISIBLE);
            mTxtMedia.setVisibility(View.VISIBLE);
            mTxtMedia.setText(Util.getString(mActivity, R.string.question_click_video));

            Util.getVideo(mActivity, question, mVideoView);

            mImageView.setImageResource(R.drawable.camera);

            mImageView.setOnClickListener(v -> {
                playVideo();

                if (mStartListener != null) {
                    mStartListener.onEvent();
                }
            });

            // Progress is reported on completion only for unfinished questions. A finished one
            // drops the handler that an earlier question set.
            if (!isFinished) {
                mVideoView.setOnCompletionListener(mp -> {
                    if (mProgressListener != null) {
                        mProgressListener.onEvent();
                    }
                });
            } else {
                mVideoView.setOnCompletionListener(null);
            }

        } else if (question.typeField == 2) {
            // Type 2 shows a picture. In demo mode the picture is found by file name, otherwise
            // from the question, and a load failure is only logged.
            mImageView.setVisibility(View.VISIBLE);

            try {
                if (mIsElearningDemo) {
                    Util.getImage(mActivity, question.media + ".jpg", mImageView);
                } else {
                    Util.getImage(mActivity, question, mImageView);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            // Any other type shows the placeholder drawable.
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageResource(R.drawable.brak_zdjecia);
        }

        // isRemembered is a nullable Integer, so null is treated like any value other than 1,
        // meaning not remembered.
        if (question.isRemembered != null && question.isRemembered == 1) {
            mChkRemember.setText("Zapomnij pytanie");
            mChkRemember.setChecked(true);
        } else {
            mChkRemember.setText("Zapamiętaj pytanie");
            mChkRemember.setChecked(false);
        }

        // The question id is kept in the tag and parsed back on click, so the handler acts on the
        // question the view was last bound to. The value returned by rememberQuestion becomes the
        // new state for the label, the check mark and the callback.
        mChkRemember.setTag(question.id);
        mChkRemember.setClickable(true);
        mChkRemember.setOnClickListener(v -> {
            int questionId = Integer.parseInt(v.getTag().toString());
            boolean isRemember = DatabaseHelper.getQuestionLogic(mActivity.getApplicationContext()).rememberQuestion(questionId);
            if (isRemember) {
                mChkRemember.setText("Zapomnij pytanie");
                mChkRemember.setChecked(true);
            } else {
                mChkRemember.setText("Zapamiętaj pytanie");
                mChkRemember.setChecked(false);
            }

            if (mRememberListener != null) {
                mRememberListener.onChecked(questionId, isRemember);
            }
        });

        mBtnQuestionStats.setOnClickListener(v -> {
            if (mStatsListener != null) {
                mStatsListener.onEvent();
            }
        });
    }

    public void clearVideo() {
        try {
            if (mVideoView != null) {
                mVideoView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registering a stats listener is also what makes the button visible.
     */
    public void onStatsClick(MediaListener l) {
        mBtnQuestionStats.setVisibility(View.VISIBLE);
        mStatsListener = l;
    }

    public void onStartVideo(MediaListener l) {
        mStartListener = l;
    }

    public void onCompleteLoad(MediaListener l) {
        mProgressListener = l;
    }

    public void onResume() {
        try {
            if (mVideoView.getVisibility() == View.VISIBLE) {
                mVideoView.start();
                mVideoView.stopPlayback();
            }
        } catch (Exception e) {

        }
    }

    public void onRemember(RememberListener l) {
        mRememberListener = l;
    }

    /**
     * Receives the question id and the state returned by the database after a tap.
     */
    public interface RememberListener {
        void onChecked(int questionId, boolean isRemember);
    }

    public interface MediaListener {
        void onEvent();
    }
}
