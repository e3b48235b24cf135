/*
 * Lays out a vertical list of exam categories, each holding its own nested grid of exams, below a
 * single header row. Position 0 is always the header, so every other position maps to the examList
 * entry at position minus one, and the item count adds one. Each body row binds that category's
 * ExamModelV2.getExamInfo list to a new ExamDetailsAdapterV2 inside a staggered grid whose column
 * count comes from Utility.calculateNoOfColumns. Its show-more text opens SubCategoryActivity with
 * the category id and TYPE_EXAM.
 */
package com.bm.thetrickcentre.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.SubCategoryActivity;
import com.bm.thetrickcentre.model.ExamDetails;
import com.bm.thetrickcentre.model.ExamModelV2;
import com.bm.thetrickcentre.utils.Utility;

import java.util.ArrayList;

public class SuggestedExamsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ImageLoader imageLoader;
    Activity context;
    private ArrayList<ExamModelV2> examList;

    public SuggestedExamsAdapter(Activity context, ArrayList<ExamModelV2> examList) {
        this.context = context;
        this.examList = examList;
    }

    /**
     * Header is type 1 and body type 0; onCreateViewHolder tests only for body, so any other type
     * produces a HeaderView.
     */
    private final int VIEW_ITEM_HEADER = 1, VIEW_ITEM_BODY = 0;

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return VIEW_ITEM_HEADER;
        else
            return VIEW_ITEM_BODY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_ITEM_BODY) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.exam_list_row, parent, false);

            holder = new MyViewHolder(itemView);
        } else {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_book_header, parent, false);

            holder = new HeaderView(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (SuggestedExamsAdapter.MyViewHolder) holder;


            // Subtracting one skips the header, so position 1 binds examList entry 0 and the last
            // position binds the last entry.
            final ExamModelV2 news = examList.get(position - 1);
            ArrayList<ExamDetails> details = news.getExamInfo();

            myViewHolder.categoryTitle.setText(news.getCategorytitle());

            myViewHolder.showMore.setClickable(true);
            // The listener captures this row's ExamModelV2, so a recycled row gets a new listener
            // that points at its new category.
            myViewHolder.showMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SubCategoryActivity.class);
                    intent.putExtra("categoryId", news.getCategoriesId());
                    intent.putExtra("type", SubCategoryActivity.TYPE_EXAM);
                    context.startActivity(intent);

                }
            });
            // The layout manager and inner adapter are rebuilt on each bind, so a recycled row
            // drops the previous category's grid. Nested scrolling is turned off so the outer
            // list, not the inner grid, handles the scrolling.
            myViewHolder.recyclerView.setHasFixedSize(true);
            myViewHolder.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(Utility.calculateNoOfColumns(context), StaggeredGridLayoutManager.VERTICAL));
            ExamDetailsAdapterV2 adapterV2 = new ExamDetailsAdapterV2(context, details);
            myViewHolder.recyclerView.setNestedScrollingEnabled(false);
            myViewHolder.recyclerView.setAdapter(adapterV2);
        } else if (holder instanceof HeaderView) {

        }
    }

    @Override
    public int getItemCount() {
        // Always at least one row: an empty examList still shows the header.
        return examList.size() + 1;
    }

    /**
     * onBindViewHolder sets nothing on this holder, so categoeryText keeps whatever the inflated
     * layout gives it.
     */
    public class HeaderView extends RecyclerView.ViewHolder {

        TextView categoeryText;

        public HeaderView(View itemView) {
            super(itemView);
            categoeryText = (TextView) itemView.findViewById(R.id.category);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView categoryTitle;
        TextView showMore;
        RecyclerView recyclerView;

        public MyViewHolder(View view) {
            super(view);
            categoryTitle = (TextView) itemView.findViewById(R.id.category);
            showMore = (TextView) itemView.findViewById(R.id.showmore);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview);
        }
    }


}
