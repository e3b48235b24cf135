/*
 * Maps category, subcategory and relation rows to model objects and back. The public add, update
 * and delete methods funnel into the private replace, update, delete and setSelected helpers.
 * Every read goes through query: count returns a row count, while getRelations, getGrouping and
 * getItems build lists from joins over the relation table. The where fragments passed to these
 * readers are appended as raw SQL, so each caller writes its own leading WHERE or AND, while the
 * values travel as ? arguments. The methods here change selection only on relation rows.
 */
package com.bm.thetrickcentre.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bm.thetrickcentre.model.Category;
import com.bm.thetrickcentre.model.Institute;
import com.bm.thetrickcentre.model.Item;
import com.bm.thetrickcentre.model.Relation;
import com.bm.thetrickcentre.model.SubCategory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handler for the category, subcategory and rel_category_subcategory tables. A relation is one
 * subcategory of one category as offered by one institute; its is_selected flag (1 or 0) is the
 * user's choice, and everything "selected" below is read from it.
 */
public class CategoryDbHandler extends DbHandler {

    public CategoryDbHandler(Context context) {
        super(context);
    }

    // Adding, updating and deleting Category (an existing id is replaced)
    public void addCategory(Category category) {
        replace(TABLE_CATEGORY, category.getId(), category.getTitle());
    }

    /**
     * Returns the number of rows changed, which is 0 when no category has this id; unlike
     * addCategory it never inserts.
     */
    public int updateCategory(Category category) {
        return update(TABLE_CATEGORY, CATEGORY_KEY_TITLE, category.getTitle(), category.getId());
    }

    public void deleteCategory(Category category) {
        delete(TABLE_CATEGORY, category.getId());
    }

    // Adding, updating and deleting SubCategory
    public void addSubCategory(SubCategory subCategory) {
        replace(TABLE_SUBCATEGORY, subCategory.getId(), subCategory.getTitle());
    }

    /**
     * Same as updateCategory for the subcategory table: it returns the rows changed and never
     * inserts.
     */
    public int updateSubCategory(SubCategory subCategory) {
        return update(TABLE_SUBCATEGORY, SUBCATEGORY_KEY_TITLE, subCategory.getTitle(), subCategory.getId());
    }

    public void deleteSubCategory(SubCategory subCategory) {
        delete(TABLE_SUBCATEGORY, subCategory.getId());
    }

    // Adding, updating and deleting Relation
    public void addRelation(Relation relation) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(REL_CATEGORY_SUBCATEGORY_KEY_ID, relation.getId());
        values.put(REL_CATEGORY_SUBCATEGORY_KEY_CATEGORY_ID, relation.getCategoryId());
        values.put(REL_CATEGORY_SUBCATEGORY_KEY_SUBCATEGORY_ID, relation.getSubcategoryId());
        values.put(REL_CATEGORY_SUBCATEGORY_KEY_INSTITUTE_ID, relation.getInstituteId());
        values.put(REL_CATEGORY_SUBCATEGORY_KEY_INSTITUTE_NAME, relation.getInstituteName());
        values.put(REL_CATEGORY_SUBCATEGORY_KEY_IS_SELECTED, relation.isSelected() ? 1 : 0);
        // All six columns are written, with the selected flag stored as 1 or 0. On a unique-key
        // conflict the existing row is replaced whole.
        db.insertWithOnConflict(TABLE_REL_CATEGORY_SUBCATEGORY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public void updateRelation(Relation relation) {
        // This is the same write as addRelation, so updating an unknown id inserts it rather than
        // doing nothing.
        addRelation(relation);
    }

    public void deleteRelation(Relation relation) {
        delete(TABLE_REL_CATEGORY_SUBCATEGORY, relation.getId());
    }

    /**
     * Puts back the selection flag a relation had before SavePreferencesActivity re-added all
     * relations as selected.
     */
    public void updatePreviousRelations(Relation relation) {
        // Matches by relation id alone, so exactly the row of this relation gets its old flag
        // back, and an unknown id changes nothing.
        setSelected(relation.isSelected(), REL_CATEGORY_SUBCATEGORY_KEY_ID + "=?", String.valueOf(relation.getId()));
    }

    /**
     * Selects or deselects the subcategory of the category at every institute (CategoryActivityV1)
     * or only at instituteId (CategoryActivity, one tab per institute).
     */
    public void updateSelection(Category category, SubCategory subCategory, boolean selected) {
        // Without the institute filter, every relation for the pair changes. For example, category
        // 2 with subcategory 5 offered by institutes 1 and 3 flips both rows.
        setSelected(selected, REL_CATEGORY_SUBCATEGORY_KEY_CATEGORY_ID + "=? AND " + REL_CATEGORY_SUBCATEGORY_KEY_SUBCATEGORY_ID + "=?",
                String.valueOf(category.getId()), String.valueOf(subCategory.getId()));
    }

    public void updateSelection(Category category, SubCategory subCategory, boolean selected, int instituteId) {
        // The extra institute_id condition limits the change to that institute's relation for the
        // pair.
        setSelected(selected, REL_CATEGORY_SUBCATEGORY_KEY_CATEGORY_ID + "=? AND " + REL_CATEGORY_SUBCATEGORY_KEY_SUBCATEGORY_ID + "=? AND "
                        + REL_CATEGORY_SUBCATEGORY_KEY_INSTITUTE_ID + "=?",
                String.valueOf(category.getId()), String.valueOf(subCategory.getId()), String.valueOf(instituteId));
    }

    public List<Category> getAllCategories() {
        List<Category> list = new ArrayList<>();
        // Categories with equal sort_order fall back to alphabetical order by title.
        Cursor cursor = query("SELECT id, title FROM " + TABLE_CATEGORY + " ORDER BY sort_order, title");
        while (cursor.moveToNext()) {
            list.add(new Category(cursor.getInt(0), cursor.getString(1)));
        }
        cursor.close();
        return list;
    }

    public List<SubCategory> getAllSubCategories() {
        List<SubCategory> list = new ArrayList<>();
        Cursor cursor = query("SELECT id, title FROM " + TABLE_SUBCATEGORY + " ORDER BY sort_order, title");
        while (cursor.moveToNext()) {
            list.add(new SubCategory(cursor.getInt(0), cursor.getString(1)));
        }
        cursor.close();
        return list;
    }

    public List<Relation> getAllRelation() {
        // An empty fragment reads every relation, selected or not.
        return getRelations("");
    }

    public List<Relation> getAllUnselectedRelation() {
        // The fragment starts with WHERE because the base query in getRelations has none.
        return getRelations(" WHERE is_selected=0");
    }

    /**
     * One Category per category that has relations, its children the distinct subcategories
     * related to it; a child is selected when any of its relations is.
     */
    public List<ParentListItem> getAllUniqueRelationGrouping() {
        return getGrouping("");
    }

    /**
     * As getAllUniqueRelationGrouping, from the relations of that institute only.
     */
    public List<ParentListItem> getAllUniqueRelationGroupingByInstitute(int instituteId) {
        // The alias r is valid because getGrouping names the relation table r. The maximum is
        // taken over this institute's relations only, so a subcategory can show as unselected here
        // while it is selected at another institute.
        return getGrouping(" WHERE r.institute_id=?", String.valueOf(instituteId));
    }

    /**
     * One Item per selected subcategory of a category: id and title of the subcategory, commaIds
     * its selected relation ids ("4,9"), as getNewsSubCategories answers and favourites store.
     */
    public List<Item> getAllSubcategories() {
        return getItems("");
    }

    public List<Item> getAllSubcategoriesUnder(int categoryId) {
        // The fragment starts with AND because getItems already filters on r.is_selected=1.
        return getItems(" AND r.category_id=?", String.valueOf(categoryId));
    }

    /**
     * The category (id, title) of the first relation in the item's commaIds, or null.
     */
    public Item getCategoryFromRelation(Item subcategory) {
        Item item = null;
        // Only the first id before a comma, trimmed, is looked up; for example, "4,9" uses
        // relation 4. The item must carry commaIds, and when no row matches, the method returns
        // null.
        Cursor cursor = query("SELECT c.id, c.title FROM " + TABLE_REL_CATEGORY_SUBCATEGORY + " r JOIN " + TABLE_CATEGORY
                + " c ON c.id=r.category_id WHERE r.id=?", subcategory.getCommaIds().split(",")[0].trim());
        if (cursor.moveToFirst()) {
            item = new Item();
            item.setId(cursor.getInt(0));
            item.setTitle(cursor.getString(1));
        }
        cursor.close();
        return item;
    }

    /**
     * The institutes that offer any relation, as id and name.
     */
    public List<Institute> getAllInstitutess() {
        List<Institute> list = new ArrayList<>();
        // DISTINCT applies to the id and name pair, so one institute id stored with two different
        // names is listed twice.
        Cursor cursor = query("SELECT DISTINCT institute_id, institute_name FROM " + TABLE_REL_CATEGORY_SUBCATEGORY + " ORDER BY institute_id");
        while (cursor.moveToNext()) {
            Institute institute = new Institute();
            institute.setId(cursor.getInt(0));
            institute.setName(cursor.getString(1));
            list.add(institute);
        }
        cursor.close();
        return list;
    }

    // The number of categories with at least one selected relation
    public int getSelectedCategoriesCount() {
        // count measures rows, and DISTINCT leaves one row per category. For example, selected
        // relations in categories 2, 2 and 7 give 2.
        return count("SELECT DISTINCT category_id FROM " + TABLE_REL_CATEGORY_SUBCATEGORY + " WHERE is_selected=1");
    }

    public int getCategoriesCount() {
        // Counts every category row, whether or not any relation refers to it.
        return count("SELECT id FROM " + TABLE_CATEGORY);
    }

    /**
     * True when a selected relation has one of these subcategory ids.
     */
    public boolean isSubcategoryInGroup(List<Integer> subCategoryIds) {
        // Builds one placeholder per id. For example, ids 3 and 7 give "IN (?,?)" with arguments
        // "3" and "7"; category and institute are not considered.
        StringBuilder marks = new StringBuilder();
        String[] args = new String[subCategoryIds.size()];
        for (int i = 0; i < args.length; i++) {
            marks.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(subCategoryIds.get(i));
        }
        return count("SELECT id FROM " + TABLE_REL_CATEGORY_SUBCATEGORY + " WHERE is_selected=1 AND subcategory_id IN (" + marks + ")", args) > 0;
    }

    private Cursor query(String sql, String... args) {
        // Each call fetches a readable database, and the caller must close the returned cursor.
        return this.getReadableDatabase().rawQuery(sql, args);
    }

    private int count(String sql, String... args) {
        Cursor cursor = query(sql, args);
        // getCount is the number of rows the query returns, so the SQL must return one row per
        // thing being counted.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Writes only id and title. On a unique-key conflict the old row is replaced whole, so its
     * other column values are not carried over.
     */
    private void replace(String table, int id, String title) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("title", title);
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    private int update(String table, String column, String value, int id) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Returns the number of rows changed.
        return this.getWritableDatabase().update(table, values, "id = ?", new String[]{String.valueOf(id)});
    }

    private void delete(String table, int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(table, "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    private void setSelected(boolean selected, String where, String... args) {
        ContentValues values = new ContentValues();
        values.put(REL_CATEGORY_SUBCATEGORY_KEY_IS_SELECTED, selected ? 1 : 0);
        // Writes 1 or 0 into is_selected for every row matching where; when no row matches,
        // nothing changes and nothing is inserted.
        this.getWritableDatabase().update(TABLE_REL_CATEGORY_SUBCATEGORY, values, where, args);
    }

    private List<Relation> getRelations(String where) {
        List<Relation> list = new ArrayList<>();
        Cursor cursor = query("SELECT id, category_id, subcategory_id, institute_id, institute_name, is_selected FROM "
                + TABLE_REL_CATEGORY_SUBCATEGORY + where);
        while (cursor.moveToNext()) {
            // A stored is_selected of 1 maps to true; any other value maps to false.
            list.add(new Relation(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
                    cursor.getString(4), cursor.getInt(5) == 1));
        }
        cursor.close();
        return list;
    }

    private List<ParentListItem> getGrouping(String where, String... args) {
        List<ParentListItem> list = new ArrayList<>();
        // GROUP BY c.id, s.id folds the relations of every institute for the same pair into one
        // row, and MAX(r.is_selected) is 1 when any of them is selected. For example, pair 2/5
        // with flags 0 and 1 yields one selected child. The inner joins drop relations whose
        // category or subcategory row is missing.
        Cursor cursor = query("SELECT c.id, c.title, s.id, s.title, MAX(r.is_selected) FROM " + TABLE_REL_CATEGORY_SUBCATEGORY
                + " r JOIN " + TABLE_CATEGORY + " c ON c.id=r.category_id JOIN " + TABLE_SUBCATEGORY + " s ON s.id=r.subcategory_id"
                + where + " GROUP BY c.id, s.id ORDER BY c.sort_order, c.title, c.id, s.sort_order, s.title", args);
        Category category = null;
        while (cursor.moveToNext()) {
            // A new Category starts whenever the id changes. This works because c.id is sorted
            // ahead of every subcategory key, which keeps the rows of one category together even
            // when two categories share sort_order and title.
            if (category == null || category.getId() != cursor.getInt(0)) {
                category = new Category(cursor.getInt(0), cursor.getString(1));
                list.add(category);
            }
            SubCategory subCategory = new SubCategory(cursor.getInt(2), cursor.getString(3));
            subCategory.setSelected(cursor.getInt(4) == 1);
            // Children are appended in query order, that is, by subcategory sort_order and then
            // title.
            category.getChildItemList().add(subCategory);
        }
        cursor.close();
        return list;
    }

    private List<Item> getItems(String where, String... args) {
        Map<String, Item> items = new LinkedHashMap<>();
        // Only selected relations are read, ordered so that the rows of one category and
        // subcategory pair arrive together, in rising relation id.
        Cursor cursor = query("SELECT r.category_id, s.id, s.title, r.id FROM " + TABLE_REL_CATEGORY_SUBCATEGORY + " r JOIN "
                + TABLE_SUBCATEGORY + " s ON s.id=r.subcategory_id WHERE r.is_selected=1" + where
                + " ORDER BY r.category_id, s.sort_order, s.title, s.id, r.id", args);
        while (cursor.moveToNext()) {
            // For example, category 2 with subcategory 5 gives the key "2-5", so the same
            // subcategory under two categories becomes two items.
            String key = cursor.getInt(0) + "-" + cursor.getInt(1);
            Item item = items.get(key);
            if (item == null) {
                item = new Item();
                item.setId(cursor.getInt(1));
                item.setTitle(cursor.getString(2));
                item.setCommaIds(cursor.getString(3));
                items.put(key, item);
            } else {
                // Each further relation of the pair extends the list; for example, "4" becomes
                // "4,9".
                item.setCommaIds(item.getCommaIds() + "," + cursor.getString(3));
            }
        }
        cursor.close();
        // The LinkedHashMap keeps the first-seen order from the query's ORDER BY.
        return new ArrayList<>(items.values());
    }
}
