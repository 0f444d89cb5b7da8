/*
 * Lays out a list of user avatars as a vertical stack of horizontal rows, with mColumnCount cells
 * per row. setBegUsers stores the list and builds the rows at once. Each filled cell is a
 * BegPostImageView styled from the user's orzIndex and headImage. Both filled and placeholder
 * cells take an equal share of the row width.
 */
package me.pinv.pin.shaiba.modules.purchase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;

import me.pinv.pin.shaiba.modules.beg.widget.BegPostImageView;
import me.pinv.pin.shaiba.modules.login.network.UserInfo;

/**
 * 按每行 mColumnCount 列排列用户头像的列表视图。
 * 重点就是 setBegUsers 方法，传进来一个列表，这个方法就会把列表里面的头像填充到 view 里面。
 */
public class BegCrowdsView extends LinearLayout {

    private Context mContext;
    private List<UserInfo> mBegInfos;
    /**
     * Cells per row; it sets both the number of rows and each cell's flat index into the list.
     */
    private int mColumnCount = 4;

    public BegCrowdsView(Context context) {
        super(context);
        init(context);
    }

    public BegCrowdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Vertical, so each row built in setupViews stacks below the one before it.
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public void setBegUsers(List<UserInfo> userInfos) {
        mBegInfos = userInfos;
        setupViews();
    }

    private void setupViews() {
        // Ceiling division: 10 users with 4 columns give 2 + 1 = 3 rows, while 8 users give
        // exactly 2; an empty list gives 0 rows and adds nothing.
        int row = mBegInfos.size() / mColumnCount + (mBegInfos.size() % mColumnCount == 0 ? 0 : 1);
        for (int i = 0; i < row; i++) {
            LinearLayout linearLayout = createRowCellLayout();
            for (int column = 0; column < mColumnCount; column++) {
                // Row-major index, so row 2, column 1 reads list position 4 * 2 + 1 = 9.
                int pos = mColumnCount * i + column;
                if (pos < mBegInfos.size()) {
                    UserInfo userInfo = mBegInfos.get(pos);
                    BegPostImageView imageView = createCellImageView(userInfo.orzIndex, userInfo.headImage);
                    linearLayout.addView(imageView, getCellLayoutParams());
                } else {
                    // 最后一行不足时用不可见的占位图补齐，保持列宽一致
                    BegPostImageView imageView = createCellEmptyImageView();
                    imageView.setVisibility(INVISIBLE);
                    linearLayout.addView(imageView, getCellLayoutParams());
                }
            }
            // Each row spans the full width and is as tall as its tallest cell.
            addView(linearLayout, getRowCellLayoutParams());
        }
    }

    private LinearLayout createRowCellLayout() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return layout;
    }
    private LayoutParams getRowCellLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
    private BegPostImageView createCellImageView(int style, String headImage) {
        BegPostImageView imageView = new BegPostImageView(mContext);
        imageView.setBegPostStyle(style, headImage);
        return imageView;
    }

    private BegPostImageView createCellEmptyImageView() {
        return new BegPostImageView(mContext);
    }
    private LayoutParams getCellLayoutParams() {
        // Zero width with weight 1 splits the row evenly among the cells, which is why the last
        // row is padded with placeholders.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        return layoutParams;
    }
}
