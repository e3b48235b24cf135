/*
 * Lists starred subcategories instead of selected categories by reusing MyCategoryFragment. It
 * swaps the item source for a Gson-decoded list kept in shared preferences and sets type to
 * "subcategory", so a tap sends the Item as "favourite".
 */
package com.bm.thetrickcentre.fragments;

import com.bm.thetrickcentre.model.Item;
import com.bm.thetrickcentre.utils.SharedPref;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The starred subcategories (SharedPref "favourites", a Gson Item list); each opens its category's
 * news pages at that subcategory.
 */
public class FavouriteFragment extends MyCategoryFragment {

    public FavouriteFragment() {
        type = "subcategory";
    }

    public static FavouriteFragment newInstance() {
        return new FavouriteFragment();
    }

    @Override
    List<Item> loadItems() {
        String favourites = SharedPref.getValueFromSharedPreference(getActivity(), "favourites");
        // The stored value "ND" yields an empty list; any other value must decode as a JSON list
        // of Item.
        if (favourites.equals("ND")) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(favourites, new TypeToken<List<Item>>() {
        }.getType());
    }

    /**
     * Reloads the list after the favourites changed.
     */
    public void getAllFavourite() {
        // adapter is created in onCreateView, so call this only after the view exists.
        showItems(loadItems());
    }
}
