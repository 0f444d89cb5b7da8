/*
 * Screen for choosing one of four poses and sending a request for the product passed in the
 * arguments. Each of the four thumbnails stores its index as a tag, and a click on one forwards
 * that index to the BegPostLayout preview. The send button posts the product id, the user id and
 * the selected pose index, and the result decides what happens next. On success the fragment shows
 * a toast, sets RESULT_OK and closes the activity; on failure only a toast is shown, so the user
 * can try again.
 */
package me.pinv.pin.shaiba.modules.beg;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.prilatia.wuyue.R;

import java.util.Map;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.shaiba.modules.beg.widget.BegPostLayout;
import me.pinv.pin.support.log.Logger;

public class BegFragment extends BaseUIFragment implements View.OnClickListener{

    private BegPostLayout mBegPostLayout;
    private View mTitlebarSend;
    private ImageView[] mBegPostImageViews;

    private String mArgsArticleId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the activity to be started with extras; this id becomes the pid parameter of
        // the request.
        mArgsArticleId = getArguments().getString(BegActivity.EXTRA_PRODUCT_ID);
        Logger.d(TAG + " onCreate mArgsArticleId:"+mArgsArticleId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beg, container, false);

        mTitlebarSend = view.findViewById(R.id.text_send);
        mBegPostLayout = (BegPostLayout) view.findViewById(R.id.layout_beg_post);
        mBegPostImageViews = new ImageView[] {
                (ImageView)view.findViewById(R.id.image_beg_post_1),
                (ImageView)view.findViewById(R.id.image_beg_post_2),
                (ImageView)view.findViewById(R.id.image_beg_post_3),
                (ImageView)view.findViewById(R.id.image_beg_post_4)
        };

        // 依次编号
        for(int i=0; i<mBegPostImageViews.length; i++){
            ImageView imageView = mBegPostImageViews[i];
            // Tags 0 to 3 match the thumbnail order and are also the style values BegPostLayout
            // and BegPostImageView accept.
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer)v.getTag();
                    mBegPostLayout.setBegPostStyle(pos);
                }
            });
        }

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mTitlebarSend.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG + " onResume ");

        // The preview goes back to the first pose each time the fragment resumes, so an earlier
        // choice is not kept across a pause.
        mBegPostLayout.setBegPostStyle(0);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar send view is registered with this listener, so the view passed on is
        // the send button, which the request callbacks then disable and re-enable.
        doQueryBuyInfoTask(v);
    }

    // 调用查询购买信息接口
    private void doQueryBuyInfoTask(View view){

        // The account goes in the query string as phone; the other fields are sent in the POST
        // body.
        String url = String.format("http://app.example/ypw/product/queryBuyinfo.json?phone=%s",getCurrentOptAccount());
        Map<String,String> params = Maps.newHashMap();
        params.put("pid",mArgsArticleId);
        params.put("userId", getUserId());
        // Sends the index last applied by BegPostImageView, 0 to 3. If that view is still waiting
        // for layout, this is the previously applied style.
        params.put("orzIndex", String.valueOf(mBegPostLayout.getBegPostStyle()));

        uiAsyncHttpPostRequest(url, params, new HttpRequestListener() {

            private SbProgressDialog dialog;

            @Override
            public void onPreHttpRequest(GsonRequest request) {
                // The send button stays disabled while the request runs, so repeated taps cannot
                // start parallel requests. Both callbacks re-enable it and dismiss the dialog
                // created here.
                view.setEnabled(false);
                dialog = new SbProgressDialog(mContext);
                dialog.show();
            }

            @Override
            public void onHttpRequestSuccess(Object obj) {
                view.setEnabled(true);
                dialog.dismiss();

                Toast.makeText(mContext, "已向楼主发送询问申请", Toast.LENGTH_LONG).show();
                // The caller can check RESULT_OK to learn that the request went through. A failure
                // leaves the result unset and the screen open.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage, Object object) {
                view.setEnabled(true);
                dialog.dismiss();

                Toast.makeText(mContext, "询问失败", Toast.LENGTH_LONG).show();
            }
        }, BaseHttpResult.class);
    }

}
