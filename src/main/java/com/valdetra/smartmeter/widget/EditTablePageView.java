/*
 * Shows a list of TableItemBean names as a vertical grid of two-item rows, with a single row on
 * top when the count is odd and an add row at the bottom. refreshLayout rebuilds every child view,
 * while setEditStatus only toggles the delete icons and add row through refreshEditStatus. Clicks
 * are passed to an OnEditTablePageClickImpl with this view and the item's list position; the class
 * itself never changes the list after init.
 */
package com.valdetra.smartmeter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdetra.smartmeter.R;
import com.valdetra.smartmeter.home.bean.TableItemBean;
import com.valdetra.smartmeter.home.impl.OnEditTablePageClickImpl;
import com.valdetra.smartmeter.utils.LogUtil;

import java.util.ArrayList;

public class EditTablePageView extends LinearLayout {
    /**
     * These limits are not enforced here; they are only returned by the getters below.
     */
    private static final int MaxItemCount = 8;
    private static final int MinItemCountn = 2;
    /**
     * Seeded by init and returned by getList; update renders another list without storing it here.
     */
    ArrayList<TableItemBean> list = new ArrayList<>();
    /**
     * Captured by the click listeners so the handler receives this view.
     */
    EditTablePageView tableView;
    Context context;
    /**
     * Overwritten with the rendered item count on every layout pass.
     */
    int mCount = 7;
    boolean isEditStatus = false;//默认是非编辑状态

    public EditTablePageView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public EditTablePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();

    }

    private void init() {
        tableView = this;
        list.add(new TableItemBean("速度"));
        list.add(new TableItemBean("踏频"));
        list.add(new TableItemBean("心率"));
        list.add(new TableItemBean("距离"));
        list.add(new TableItemBean("坡度"));


        LogUtil.e("====初始化了数据======" + "list.size()=" + list.size());

        // Five default items give an odd count, so the first render shows one single row and two
        // paired rows.
        refreshLayout(list);
    }

    public void setEditStatus(boolean isEdit) {
        isEditStatus = isEdit;
        refreshEditStatus();
    }

    OnEditTablePageClickImpl mHandler;

    public void setOnEditTablePageClickListener(OnEditTablePageClickImpl handler) {
        mHandler = handler;
    }

    /**
     * The field is left unchanged, so a later refreshLayout() or getList() uses the seeded list
     * again.
     */
    public void update(ArrayList<TableItemBean> list) {
        refreshLayout(list);
    }

    /**
     * 刷新table布局
     */
    public void refreshLayout() {
        LogUtil.e("======refreshLayout=======" + "list.size()=" + list.size());
        refreshLayout(list);
    }

    /**
     * 刷新
     */
    private void refreshLayout(ArrayList<TableItemBean> list) {

        int part = 1;
        //先把之间的布局移除
        setOrientation(VERTICAL);
        // Removing all old rows first means each pass fully replaces the views and their
        // listeners.
        removeAllViews();
        // A null list counts as zero items, which leaves only the add row.
        mCount = list == null ? 0 : list.size();
        LogUtil.e("----------------------(mCount %2 > 0)=" + (mCount % 2 > 0) + "" + "  mCount=" + mCount);
        // An odd count puts item 0 alone on the first row and offsets every paired position by
        // part=1: five items give rows [0], [1,2], [3,4], while four give [0,1], [2,3].
        if (mCount % 2 > 0) {
            LinearLayout ll_title = new LinearLayout(context);
            ll_title.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            LinearLayout child = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_edit_table_hor, null);
            TextView tv_name1 = (TextView) child.findViewById(R.id.tv_item_edit_table_part1);
            ImageView ivDelete1 = (ImageView) child.findViewById(R.id.img_edit_table_remove1);
            ll_title.addView(child);

            TableItemBean bean = list.get(0);
            tv_name1.setText(bean.getName());
            ivDelete1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mHandler != null) mHandler.onRemoveClick(tableView, 0);

                }
            });
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isEditStatus is read when the click happens, so this follows the current
                    // mode; the remove click has no such check, and its icon is only visible in
                    // edit mode.
                    if (mHandler != null && isEditStatus) mHandler.onChangeItemClick(tableView, bean, 0);

                }
            });
            if (isEditStatus) {
                ivDelete1.setVisibility(VISIBLE);
            } else {
                ivDelete1.setVisibility(GONE);
            }
            addView(ll_title);
        } else {
            part = 0;
        }
        int lineCount = mCount / 2;
        for (int i = 0; i < lineCount; i++) {
            LinearLayout ll_title = new LinearLayout(context);
            ll_title.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            ll_title.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout child = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_edit_table_hor, null);
            RelativeLayout rl_part1 = (RelativeLayout) child.findViewById(R.id.rlayout_edit_table_item1);
            TextView tv_name1 = (TextView) child.findViewById(R.id.tv_item_edit_table_part1);
            ImageView ivDelete1 = (ImageView) child.findViewById(R.id.img_edit_table_remove1);

            // Each row's listeners capture their own position, so they report the index the row
            // was built with, not the list's later contents.
            int position = i * 2 + part;

            TableItemBean bean = list.get(position);
            tv_name1.setText(bean.getName());
            rl_part1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mHandler != null && isEditStatus) mHandler.onChangeItemClick(tableView, bean, position);
                }
            });

            ivDelete1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mHandler != null) mHandler.onRemoveClick(tableView, position);
                }
            });
            if (isEditStatus) {
                ivDelete1.setVisibility(VISIBLE);
            } else {
                ivDelete1.setVisibility(GONE);
            }

            RelativeLayout rl_part2 = (RelativeLayout) child.findViewById(R.id.rlayout_edit_table_item2);
            TextView tv_name2 = (TextView) child.findViewById(R.id.tv_item_edit_table_part2);
            ImageView ivDelete2 = (ImageView) child.findViewById(R.id.img_edit_table_remove2);

            TableItemBean bean2 = list.get(position + 1);
            tv_name2.setText(bean2.getName());

            rl_part2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mHandler != null && isEditStatus) mHandler.onChangeItemClick(tableView, bean2, position + 1);
                }
            });

            rl_part2.setVisibility(VISIBLE);

            ivDelete2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mHandler != null) mHandler.onRemoveClick(tableView, position + 1);
                }
            });
            if (isEditStatus) {
                ivDelete2.setVisibility(VISIBLE);
            } else {
                ivDelete2.setVisibility(GONE);
            }

            ll_title.addView(child);
            addView(ll_title);
        }

        // The add row is the only direct RelativeLayout child, which is how refreshEditStatus
        // finds it to toggle its visibility.
        RelativeLayout layoutAdd = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_edit_table_add,
                null);
        addView(layoutAdd);
        layoutAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mHandler != null) mHandler.onAddItemClick(tableView);
            }
        });
        layoutAdd.setVisibility(isEditStatus ? VISIBLE : GONE);


    }

    /**
     * 刷新 编辑状态
     */
    private void refreshEditStatus() {
        // Walks the existing children instead of rebuilding: LinearLayout rows are searched for
        // delete icons, and the add row is shown or hidden directly.
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View item = getChildAt(i);
            if (item instanceof LinearLayout) {
                findChildByLinearLayout(item);
            } else if (item instanceof RelativeLayout) {

                item.setVisibility(isEditStatus ? VISIBLE : GONE);
            }
        }

        LogUtil.e("=============" + "list.size()=" + list.size() + "   count=" + count);
    }

    /**
     * Recurses through nested LinearLayouts and, at each RelativeLayout reached, looks up both
     * delete icon ids; either lookup may return null and is then skipped.
     */
    private void findChildByLinearLayout(View item) {
        if (item == null) return;

        LinearLayout hLayout = (LinearLayout) item;
        int cc = hLayout.getChildCount();
        for (int j = 0; j < cc; j++) {
            View c1 = hLayout.getChildAt(j);
            if (c1 instanceof LinearLayout) {
                findChildByLinearLayout(c1);
            } else if (c1 instanceof RelativeLayout) {
                ImageView ivDelete1 = (ImageView) c1.findViewById(R.id.img_edit_table_remove1);
                ImageView ivDelete2 = (ImageView) c1.findViewById(R.id.img_edit_table_remove2);
                if (ivDelete1 != null) {
                    ivDelete1.setVisibility(isEditStatus ? VISIBLE : GONE);
                }
                if (ivDelete2 != null) {
                    ivDelete2.setVisibility(isEditStatus ? VISIBLE : GONE);
                }
            }
        }
    }

    /**
     * Returns the field itself, so changes made through it appear only after refreshLayout() is
     * called.
     */
    public ArrayList<TableItemBean> getList() {
        return list;
    }

    public int getMaxItemCount() {
        return MaxItemCount;
    }

    public int getMinItemCountn() {
        return MinItemCountn;
    }

}
