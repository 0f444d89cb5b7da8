/*
 * Loads interest tags from the server, shows them through InterestAdapter and sends the user's
 * chosen tag names back. onActivityCreated starts the load after onCreateView has bound the views
 * that the request callbacks toggle, and each successful load builds a new adapter over the
 * received list. Each tile click reaches onCellItemClick, which enables the next button only once
 * at least five cells are checked. Pressing that button joins the checked names into one string
 * and posts it; on success the screen moves to ShaibaActivity and closes.
 */
package me.pinv.pin.shaiba.modules.interest;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prilatia.wuyue.R;

import java.util.List;
import java.util.Map;
import java.util.Set;

import me.pinv.pin.app.base.BaseHttpRequestListener;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.shaiba.modules.interest.network.InterestHttpResult;
import me.pinv.pin.shaiba.modules.interest.network.InterestResult;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.widget.toplistview.TopFillListView;

public class InterestFragment extends BaseUIFragment {

    private View mProgressView;
    private View mListContentView;
    private TopFillListView mListView;

    private InterestAdapter mInterestAdapter;

    private List<InterestCell> mInterestCells;

    private String mArgsInviteCode;

    private View mNextView;
    private TextView mNextTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interest, container, false);
        mListContentView = view.findViewById(R.id.layout_list);
        mListView = (TopFillListView) view.findViewById(R.id.listview);
        mProgressView = view.findViewById(R.id.layout_loading);
        mListView.setEmptyView(view.findViewById(R.id.empty_view));
        mNextView = view.findViewById(R.id.layout_next_summary);
        mNextTextView = (TextView) view.findViewById(R.id.text_next_summary);

        // Pull-to-refresh and load-more are turned off, so the list is filled once per load.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);

        mNextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked text view is passed on so the upload can disable it while the
                // request runs.
                doUploadInterestTask(view);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts loading once the view fields assigned in onCreateView exist, since the request
        // callbacks change their visibility.
        doLoadInterestTask();
    }

    public void onCellItemClick(int position, int totalCheckCount) {
        // The bar stays hidden until the first tile click. After that it shows in both states,
        // even if the count drops back to zero.
        mNextView.setVisibility(View.VISIBLE);

        // Five checked cells is the minimum. With 3 checked, the button stays disabled and its
        // text shows 5 - 3 = 2 more to pick.
        if (totalCheckCount >= 5) {
            mNextTextView.setEnabled(true);
            mNextTextView.setText("下一步");
            mNextTextView.setTextColor(mContext.getResources().getColor(R.color.color_main));
            mNextTextView.setBackgroundResource(R.drawable.ic_interest_next_p);
        } else {
            mNextTextView.setEnabled(false);
            mNextTextView.setText("请至少再选" + (5 - totalCheckCount) +"个");
            mNextTextView.setTextColor(mContext.getResources().getColor(R.color.black));
            mNextTextView.setBackgroundResource(R.drawable.ic_interest_next_n);
        }
    }

    // load data logic below
    private void doLoadInterestTask() {
        // The account goes in the query string, while the other fields are sent as POST
        // parameters.
        String url = String.format("http://app.example/ypw/product/getIntersetTags.json?phone=%s",
                getCurrentOptAccount()
        );

        Map<String, String> params = Maps.newHashMap();
        params.put("size", "30");
        params.put("userId", getUserId());
        params.put("startTimestamp", "0");
        params.put("endTimestamp", "0");

        uiAsyncHttpPostRequest(url, params, new BaseHttpRequestListener(this) {
            @Override
            public void onPreHttpRequest(GsonRequest request) {
                // The list is hidden while loading. On failure it stays hidden and only the
                // progress view is removed.
                mListContentView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHttpRequestSuccess(Object obj) {
                mListContentView.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.GONE);
                // The adapter keeps this same list, so parseCheckTags can map checked indices to
                // cells through mInterestCells.
                mInterestCells = ((InterestResult) obj).tags;
                Logger.d(TAG + " onHttpRequestSuccess size:" + mInterestCells.size());

                // Each successful load creates a new adapter, so a reload starts again with no
                // checked cells.
                mInterestAdapter = new InterestAdapter(InterestFragment.this, mInterestCells);
                mListView.setAdapter(mInterestAdapter);
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage, Object object) {
                // The base listener's failure handling runs first, then the progress view is
                // hidden.
                super.onHttpRequestFailed(errorCode, errorMessage, object);
                mProgressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetryEventListener() {
                // Retry repeats the whole load, including hiding the list and showing the progress
                // view.
                doLoadInterestTask();
            }
        }, InterestHttpResult.class);
    }

    private void doUploadInterestTask(final View view) {
        String url = String.format("http://app.example/ypw/product/saveIntersetTags.json?phone=%s", getCurrentOptAccount());

        Map<String, String> params = Maps.newHashMap();
        params.put("userId", getUserId());
        // Tag names are joined by parseCheckTags from the adapter's checked indices.
        params.put("tag", parseCheckTags());

        uiAsyncHttpPostRequest(url, params, new HttpRequestListener() {

            // Created in onPreHttpRequest and dismissed in both result callbacks, so those
            // callbacks rely on the pre-request callback having run first.
            private SbProgressDialog dialog;

            @Override
            public void onPreHttpRequest(GsonRequest request) {
                // Disabling the button blocks a second upload while this one is pending.
                view.setEnabled(false);
                dialog = new SbProgressDialog(mContext);
                dialog.show();
            }

            @Override
            public void onHttpRequestSuccess(Object obj) {
                dialog.dismiss();
                view.setEnabled(true);
                startActivity(new Intent(getActivity(), ShaibaActivity.class));
                // Closes the hosting activity so it is not left behind ShaibaActivity.
                getActivity().finish();
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage, Object object) {
                dialog.dismiss();
                // The button is re-enabled so the user can try the save again.
                view.setEnabled(true);
                Toast.makeText(mContext, "保存信息失败", Toast.LENGTH_LONG).show();
            }
        }, InterestHttpResult.class);
    }

    /**
     * Joins the names of the checked cells with '#' between them and none at the end, so checked
     * names A, B and C give A#B#C. The order follows the set's iteration order, not the on-screen
     * order, and no checked cells give an empty string.
     */
    private String parseCheckTags() {
        Set<Integer> checkPositions = mInterestAdapter.getCheckPositions();
        StringBuilder stringBuilder = new StringBuilder();

        int i = 0;
        for (Integer position : checkPositions) {
            InterestCell cell = mInterestCells.get(position);
            stringBuilder.append(cell.name);
            // i counts the items already appended, so the separator is skipped after the last one.
            if (i != checkPositions.size() - 1) {
                stringBuilder.append("#");
            }
            i++;
        }

        return stringBuilder.toString();
    }

}
