/*
 * Shows the camera recording screen inside WineRecordingActivity and ties a WineRecorder's life to
 * the fragment's lifecycle. The recorder is created in onActivityCreated, started on each
 * onResume, paused on onPause and released on onDestroy.
 */
package me.pinv.pin.modules.recorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilatia.wuyue.R;

public class WineRecordingFragment extends Fragment {

    WineRecorder mRecorder;
    /**
     * Set by takePicture before the fragment is added; onResume passes its negation to the
     * recorder.
     */
    private boolean mTakePicture = false;
    private int mMediaType = -1;

    public void takePicture() {
        mTakePicture = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments; toRecord always sets a bundle on the fragments it creates.
        mMediaType = getArguments().getInt(WineRecordingActivity.EXTRA_TAKE_MEDIA_TYPE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here, so it exists before onResume, which uses it.
        mRecorder = new WineRecorder(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record_video, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        View top_mask = v.findViewById(R.id.wine_record_top_mask);
        View bottom_mask = v.findViewById(R.id.wine_record_bottom_mask);
        View left_mask = v.findViewById(R.id.wine_record_left_mask);
        View right_mask = v.findViewById(R.id.wine_record_right_mask);
        // The cast means this fragment works only inside WineRecordingActivity.
        WineRecordingActivity activity = (WineRecordingActivity)getActivity();
        activity.initMasks(top_mask, left_mask, right_mask, bottom_mask);
    }

    @Override
    public void onResume() {
        super.onResume();
        mRecorder.onUIResumed(getActivity(), !mTakePicture, mMediaType);
    }

    @Override
    public void onPause() {
        super.onPause();
        mRecorder.onUIPaused();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees the recorder once the fragment is gone for good, not on each pause.
        mRecorder.release();
    }
}
