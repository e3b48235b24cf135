/*
 * Shows each study-module category with a tappable title and a tag group of its subcategories. The
 * subcategories come from the local database through CategoryDbHandler when the row is bound, not
 * from the Categories object, so the tags show whatever is stored at that moment. The titles list
 * is built in the same order as the items list, so a tag's index in titles picks its Item.
 */
package com.bm.thetrickcentre.adapter.studyModules;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.model.Categories;
import com.bm.thetrickcentre.model.Item;
import com.bm.thetrickcentre.sqlite.CategoryDbHandler;
import com.bm.thetrickcentre.studymodules.StudyModuleCategoryActivity;
import com.bm.thetrickcentre.studymodules.SubcategoryModules;

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

/**
 * Study-module categories: the title opens the category's modules (StudyModuleCategoryActivity),
 * a tag of the user's subcategories under it opens that subcategory's modules (SubcategoryModules).
 */
public class SuggestedModulesAdapter extends RecyclerView.Adapter<SuggestedModulesAdapter.ViewHolder> {
    Context context;
    List<Categories> list;
    CategoryDbHandler dbHandler;

    public SuggestedModulesAdapter(Context context, List<Categories> list) {
        this.context = context;
        this.list = list;
        // One handler is created per adapter and reused for every bind.
        dbHandler = new CategoryDbHandler(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_suggested_modules, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Categories categories = list.get(position);
        holder.title.setText(categories.getCategoryTitle());
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole Categories object is passed as the "categories" extra.
                context.startActivity(new Intent(context, StudyModuleCategoryActivity.class).putExtra("categories", categories));
            }
        });
        // Queried on every bind, keyed by the category id.
        final List<Item> items = dbHandler.getAllSubcategoriesUnder(categories.getCategoryId());
        final List<String> titles = new ArrayList<>();
        for (Item item : items)
            titles.add(item.getTitle());
        // Tags are replaced on each bind, so a recycled row does not keep the previous category's
        // tags.
        holder.subCategories.setTags(titles);
        holder.subCategories.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                // Tag text is mapped back with indexOf; with titles ["A", "B", "A"], tapping
                // either "A" opens items[0], the first item with that title.
                context.startActivity(new Intent(context, SubcategoryModules.class).putExtra("item", items.get(titles.indexOf(tag))));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TagGroup subCategories;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            subCategories = (TagGroup) itemView.findViewById(R.id.tags);
        }
    }
}
