/*
 * Form fragment that collects a product name, price and purchase method, then either returns a
 * PurchaseInputRecord to the caller or posts it to the server and returns the saved product. The
 * purchase method comes from an action sheet: its first entry starts a product-picker activity for
 * a result, and the other entries open a text dialog. onCreate reads the arguments;
 * onActivityCreated builds the menu list, which the sheet, the dialog callback and the type
 * mapping all index into. On OK the fields are checked, a record is built, and the
 * edit-immediately argument chooses between the server request and a direct result.
 */
package me.pinv.pin.shaiba.modules.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.pinv.pin.app.C;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.base.HttpRequestListener;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.netapi.ResouceUploadResult;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.network.bind.Purchase;
import me.pinv.pin.shaiba.modules.login.network.UserInfo;
import me.pinv.pin.shaiba.modules.purchase.widget.BegCrowdsView;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.shaiba.modules.tao.TaobaoProductsActivity;
import me.pinv.pin.support.log.Logger;

public class AddPurchaseInfoFragment extends BaseUIFragment implements View.OnClickListener {

    /**
     * Tags the picker launch so onActivityResult can recognise its answer.
     */
    private static final int REQUEST_CODE_TAOBAO_LINK = 2;

    private EditText mProductNameTextView;
    private EditText mProductPriceTextView;
    private ImageView mPurchaseIconImageView;
    private TextView mProductPurchaseTextView;
    private View mProductNameLayout;
    private View mProductPriceLayout;
    private View mProductPurchaseLayout;

    private TextView mBegCountTextView;
    private BegCrowdsView mBegCrowdsView;
    private View mBegLayout;

    private PurchaseActionSheet mActionSheet;
    private ArrayList<PurchaseActionSheet.MenuItem> mMenuItems;

    /**
     * Source code sent with the record: GOODS_SOURCE_TAOBAO after picking, pos + 1 for menu
     * positions 1–4, and 0 for position 5.
     */
    private int mPurchaseType;
    /**
     * Text typed in the edit dialog; stays null until a dialog entry is confirmed.
     */
    private String mPurchaseString;
    /**
     * Product chosen in the picker; when set, it wins over mPurchaseString.
     */
    private Purchase mPurchaseObj;

    /**
     * The four argument fields are filled once in onCreate and keep their defaults when no
     * arguments were given.
     */
    private PurchaseInputRecord mArgsPurchaseInputRecord;
    private boolean mArgsDoEditImmediately;
    private String mArgsEditArticleId;
    private List<UserInfo> mArgsQueryUsers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mArgsPurchaseInputRecord = (PurchaseInputRecord) bundle.getSerializable(AddPurchaseInfoActivity.EXTRA_PURCHASE);
            mArgsDoEditImmediately = bundle.getBoolean(AddPurchaseInfoActivity.EXTRA_DO_EDIT_IMMEDIATELY);
            mArgsEditArticleId = bundle.getString(AddPurchaseInfoActivity.EXTRA_EDIT_ARTICLE_ID);
            // Unchecked cast of the serialized list; null when the extra is absent.
            mArgsQueryUsers = (List<UserInfo>) bundle.getSerializable(AddPurchaseInfoActivity.EXTRA_EDIT_ARTICLE_QUERY_USERS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_purchase_info, container, false);

        mProductNameTextView = (EditText) view.findViewById(R.id.text_product_name);
        mProductPriceTextView = (EditText) view.findViewById(R.id.text_product_price);
        mPurchaseIconImageView = (ImageView) view.findViewById(R.id.image_purchase_icon);
        mProductPurchaseTextView = (TextView) view.findViewById(R.id.text_product_purchase);
        mBegCountTextView = (TextView) view.findViewById(R.id.text_beg_count);
        mBegCrowdsView = (BegCrowdsView) view.findViewById(R.id.view_beg_crowds);

        mProductNameLayout = view.findViewById(R.id.layout_product_name);
        mProductPriceLayout = view.findViewById(R.id.layout_product_price);
        mProductPurchaseLayout = view.findViewById(R.id.layout_product_purchase);
        mBegLayout = view.findViewById(R.id.layout_beg);

        Logger.d(TAG + " onCreateView ArgsQueryUsers:" + mArgsQueryUsers);
        // The requester section appears only when the list is non-empty, showing its size and the
        // users.
        if (mArgsQueryUsers != null && mArgsQueryUsers.size() > 0) {
            mBegLayout.setVisibility(View.VISIBLE);
            mBegCountTextView.setText("" + mArgsQueryUsers.size());
            mBegCrowdsView.setBegUsers(mArgsQueryUsers);

        } else {
            mBegLayout.setVisibility(View.GONE);

        }

        // Cancel finishes without any checks and reports RESULT_CANCELED.
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }

        });
        view.findViewById(R.id.btn_ok).setOnClickListener(this);

        // Name and price clicks reach onClick but fall to the default branch there.
        mProductNameLayout.setOnClickListener(this);
        mProductPriceLayout.setOnClickListener(this);
        mProductPurchaseLayout.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here, after the view exists, so the action sheet and notifyPurchaseEditFinish can
        // index into it.
        mMenuItems = buildMenuItems();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                doOkClickListener(v);
                break;

            case R.id.layout_product_purchase:
                // hideSoftInputFromWindow acts on the whole window's token, so the keyboard closes
                // whichever field had focus.
                hideKeyboard(mProductPriceTextView);
                showPurchaseActionSheet();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // An open action sheet takes the back press first.
        if (mActionSheet != null && mActionSheet.onBackPressed()) {
            return true;
        }

        // Return to the main screen when it is not running yet
        if (!ShaibaActivity.isInstanceActive()) {
            startActivity(new Intent(mContext, ShaibaActivity.class));
            getActivity().finish();
            return true;
        }

        // False lets the activity run its default back handling.
        return false;
    }

    public void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancelled picker, leaves the form
        // unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_TAOBAO_LINK:
                // The key must match the one the picker activity puts in its result intent.
                mPurchaseObj = (Purchase) data.getSerializableExtra("activity_result_extra_taobao_product");
                mPurchaseType = PurchaseInputRecord.GOODS_SOURCE_TAOBAO;

                mProductPurchaseTextView.setText(mPurchaseObj.title);
                break;

            default:
                break;
        }
    }

    private void doOkClickListener(View view) {
        // Check goods name
        String goodsName = mProductNameTextView.getText().toString().trim();
        if (TextUtils.isEmpty(goodsName)) {
            Toast.makeText(mContext, "请填写品牌和名称", Toast.LENGTH_LONG).show();
            return;
        }

        // Check goods price
        String goodsPrice = mProductPriceTextView.getText().toString().trim();
        if (TextUtils.isEmpty(goodsPrice)) {
            Toast.makeText(mContext, "请填写价格", Toast.LENGTH_LONG).show();
            return;
        }

        // Check purchase
        if (mPurchaseObj == null && TextUtils.isEmpty(mPurchaseString)) {
            Toast.makeText(mContext, "请填写购买方式", Toast.LENGTH_LONG).show();
            return;
        }

        PurchaseInputRecord purchaseInputRecord = buildPurchaseInputRecord(goodsName, goodsPrice);

        // Edit mode saves to the server now; otherwise the record goes back to the caller, which
        // does the saving.
        if (mArgsDoEditImmediately) {
            doUpdateArticleTask(view, purchaseInputRecord);

        } else {
            Intent data = new Intent();
            data.putExtra(AddPurchaseInfoActivity.ACTIVITY_RESULT_EXTRA_PURCHASE, purchaseInputRecord);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }

    }

    /**
     * Once a Taobao product is picked it is used, even if a method is typed later.
     */
    private PurchaseInputRecord buildPurchaseInputRecord(String goodsName, String goodsPrice) {
        PurchaseInputRecord purchaseInputRecord;
        if (mPurchaseObj == null) {
            purchaseInputRecord = new PurchaseInputRecord(
                    mPurchaseType,
                    goodsName,
                    goodsPrice,
                    mPurchaseString);

        } else {
            purchaseInputRecord = new PurchaseInputRecord(
                    mPurchaseType,
                    goodsName,
                    goodsPrice,
                    mPurchaseObj);

        }
        return purchaseInputRecord;
    }

    private void doUpdateArticleTask(final View view, PurchaseInputRecord purchaseInputRecord) {
        // The account is passed in the query string; all other data goes in the POST body.
        String uri = String.format("https://api.example/ypw/product/advancedShare.json?phone=%s",
                getCurrentOptAccount());
        Map<String, String> paramsMap = Maps.newHashMap();

        Purchase purchase = purchaseInputRecord.purchaseObj;
        // A picked product sends its order id, item id and picture, while typed text goes as
        // buyLink instead.
        if (purchase != null ) {
            paramsMap.put("billId", purchase.orderId);
            paramsMap.put("itemId", purchase.itemId);
            paramsMap.put("price", purchaseInputRecord.goodsPrice);
            paramsMap.put("originalPic", purchase.pic);
            paramsMap.put("name", purchaseInputRecord.goodsName);

        } else {
            paramsMap.put("price", purchaseInputRecord.goodsPrice);
            paramsMap.put("name", purchaseInputRecord.goodsName);
            paramsMap.put("buyLink", purchaseInputRecord.purchaseStr);

        }
        // Sent as a decimal string, for example "0" for the last menu entry.
        paramsMap.put("source", "" + purchaseInputRecord.goodsSource);
        paramsMap.put("userId", C.getUserId());
        // Identifies the existing article being edited, taken from the arguments.
        paramsMap.put("productId", mArgsEditArticleId);


        uiAsyncHttpPostRequest(uri, paramsMap, new HttpRequestListener() {

            // Created in onPreHttpRequest, so both completion callbacks depend on that callback
            // having run first.
            private SbProgressDialog dialog;

            @Override
            public void onPreHttpRequest(GsonRequest request) {
                // The OK button stays disabled while the request runs so it cannot be sent twice.
                view.setEnabled(false);
                dialog = new SbProgressDialog(mContext);
                dialog.show();
            }

            @Override
            public void onHttpRequestSuccess(Object obj) {
                dialog.dismiss();
                view.setEnabled(true);

                Toast.makeText(mContext, "成功添加购买信息", Toast.LENGTH_LONG).show();
                // The parsed response is expected to be the ResouceUploadResult type given as the
                // last argument below.
                ResouceUploadResult result = (ResouceUploadResult) obj;

                Intent data = new Intent();
                // The saved product is returned to the caller under ACTIVITY_RESULT_EXTRA_PRODUCT.
                data.putExtra(AddPurchaseInfoActivity.ACTIVITY_RESULT_EXTRA_PRODUCT, result.product);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();

            }

            @Override
            public void onHttpRequestFailed(String errorCode, String errorMessage, Object object) {
                dialog.dismiss();
                // On failure the form stays open and enabled so the user can retry.
                view.setEnabled(true);

                Toast.makeText(mContext, "添加购买信息失败", Toast.LENGTH_LONG).show();

            }
        }, ResouceUploadResult.ResouceUploadHttpResult.class);
    }


    private void showPurchaseActionSheet() {
        mActionSheet = PurchaseActionSheet.newActionSheet(mMenuItems, new PurchaseActionSheet.OnClickListener() {

            @Override
            public void onClick(PurchaseActionSheet actionSheet, int which) {
                // Index 0 opens the picker; every other index opens the text dialog titled with
                // that entry's icon resource.
                if (which < mMenuItems.size()) {
                    PurchaseActionSheet.MenuItem item = mMenuItems.get(which);
                    if (which == 0) {
                        Intent intent = new Intent(mContext, TaobaoProductsActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_TAOBAO_LINK);

                    } else {
                        showEditDialog(which, item.resid, "填写购买方式");
                    }
                }
            }

        }, null);
        mActionSheet.show(getFragmentManager());
    }

    /**
     * Six entries in a fixed order; notifyPurchaseEditFinish relies on it, treating index 5 as the
     * "other" source 0.
     */
    private ArrayList<PurchaseActionSheet.MenuItem> buildMenuItems() {
        ArrayList<PurchaseActionSheet.MenuItem> menuItems = Lists.newArrayList();
        menuItems.add(new PurchaseActionSheet.MenuItem(R.drawable.ic_purchase_taobao_n, "111"));
        menuItems.add(new PurchaseActionSheet.MenuItem(R.drawable.ic_purchase_jd_n, "111"));
        menuItems.add(new PurchaseActionSheet.MenuItem(R.drawable.ic_purchase_dangdang_n, "111"));
        menuItems.add(new PurchaseActionSheet.MenuItem(R.drawable.ic_purchase_amazon_n, "111"));
        menuItems.add(new PurchaseActionSheet.MenuItem(R.drawable.ic_purchase_1haodian_n, "111"));
        menuItems.add(new PurchaseActionSheet.MenuItem(R.drawable.ic_purchase_other_n, "111"));
        return menuItems;
    }

    private void showEditDialog(final int pos, int titleResid, String messageHint) {
        PurchaseEditDialog.Builder build = new PurchaseEditDialog.Builder(mContext);
        PurchaseEditDialog dialog = build.setTitle(titleResid)
                .setMessageHint(messageHint)
                .setNegativeButton("确定", new PurchaseEditDialog.onDialogEditListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String text) {
                        if (TextUtils.isEmpty(text)) {
                            Toast.makeText(mContext, "请输入文本内容", Toast.LENGTH_LONG).show();

                        } else {
                            notifyPurchaseEditFinish(text, pos);
                            dialog.dismiss();
                        }

                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();

        dialog.show();
    }

    /**
     * Shows the typed text and the entry's icon, then derives the source: pos 1 gives 2, pos 4
     * gives 5, and pos 5 gives 0.
     */
    private void notifyPurchaseEditFinish(String text, int pos) {
        mProductPurchaseTextView.setText(text);

        PurchaseActionSheet.MenuItem menuItem = mMenuItems.get(pos);
        mPurchaseIconImageView.setVisibility(View.VISIBLE);
        mPurchaseIconImageView.setImageResource(menuItem.resid);

        if (pos == 5) {
            mPurchaseType = 0;

        } else {
            mPurchaseType = pos + 1;

        }
        mPurchaseString = text;

    }

}
