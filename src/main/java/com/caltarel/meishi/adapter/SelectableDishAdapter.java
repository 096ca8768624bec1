/*
 * Lists the dishes and articles of one recipe collection, offers an edit mode with checkboxes, and
 * removes entries from both the list and the local SQLite tables dish_in_recipe and recipe. Rows
 * live in the base class's dataList, exposed as items and dishes. The selection is a separate list
 * holding the same DishInfo objects; checkboxes test it by id, and removal uses ArrayList.remove.
 * removeDish updates the list and the database on the calling thread, then 100 ms later notifies
 * removeListener, marks the activity dirty and drops the dish from the selection. getView uses the
 * activity from its SoftReference without a null check, so the activity must still be reachable
 * while rows draw.
 */
package com.caltarel.meishi.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.DishCollectionAdapter.DataChangeListener;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.ui.MyRecipeDetailActivity;
import com.caltarel.meishi.util.CommonUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class SelectableDishAdapter extends BaseListAdapter<DishInfo> {

    /**
     * Held softly. getActivity returns null once this reference is cleared, and getView then fails
     * at View.inflate or imageLoader.
     */
    SoftReference<MyRecipeDetailActivity> activityRef;
    boolean editMode;
    Executor executor;
    Handler handler;
    DatabaseHelper dbHelper;
    SQLiteDatabase db;
    View footerView;
    public DataChangeListener removeListener;
    int count;
    /**
     * May hold the same dish twice, because selectDish adds without checking for it.
     */
    ArrayList<DishInfo> selectedDishes = new ArrayList<DishInfo>();
    /** The base adapter's rows, under the names this adapter and its screen read. */
    final ArrayList<DishInfo> items = dataList;
    /**
     * Same list object as items, so changes through either name show in both.
     */
    public final ArrayList<DishInfo> dishes = dataList;
    String keyword;

    /**
     * Null when no reference was set or it has been cleared.
     */
    private BaseActivity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the adapter must be built on a thread
     * that has one, such as the UI thread. A null list leaves the base rows untouched.
     */
    public SelectableDishAdapter(MyRecipeDetailActivity activity, List<DishInfo> dishes) {
        activityRef = new SoftReference<MyRecipeDetailActivity>(activity);
        dbHelper = DatabaseHelper.getInstance(activity);
        db = dbHelper.getReadableDatabase();
        handler = new Handler();
        if (dishes != null) {
            this.items.clear();
            this.items.addAll(dishes);
        }
    }

    /**
     * Returns the live selection list, not a copy, so changes by the caller alter what the adapter
     * draws.
     */
    public ArrayList<DishInfo> getSelectedDishes() {
        return selectedDishes;
    }

    public void setRemoveListener(DataChangeListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * position must be a valid index, or items.remove throws before anything is written. Example:
     * a dish_count of 1 becomes 0. A count already at 0 would drop to -1 and is clamped back to 0.
     */
    public void removeDish(final int position) {
        StatisticsHelper.logEvent(getActivity(), "msj4_myMenuDetail", "removeRecipe");
        final DishInfo dish = items.remove(position);
        notifyDataSetChanged();

        // mark dish as deleted
        ContentValues cv = new ContentValues();
        cv.put("operation_time", System.currentTimeMillis());
        cv.put("deleted", 1);
        // The row is only flagged as deleted, not removed, so the select below still finds it and
        // can locate the recipe whose count to lower.
        db.update("dish_in_recipe", cv, "recipe_name=? and id=?", new String[] { dish.recipe_name, dish.id });

        // update recipe dish count
        Cursor cursor = null;
        // Rows are matched on recipe name and id, so only the recipe the dish was removed from has
        // its dish_count lowered by one.
        cursor = db.rawQuery("select recipe_name from dish_in_recipe where recipe_name = ? and id = ?",
                new String[] { dish.recipe_name, dish.id });
        if (cursor != null) {
            // The loop runs once per matching row, so duplicate rows for the same name and id
            // lower the count once each.
            while (cursor.moveToNext()) {
                int dishCount = 0;
                String recipeName = cursor.getString(cursor.getColumnIndex("recipe_name"));
                Cursor countCursor = db.rawQuery("select dish_count from recipe where recipe_name = ? and deleted = 0",
                        new String[] { recipeName });
                if (countCursor != null) {
                    if (countCursor.moveToFirst()) {
                        dishCount = countCursor.getInt(countCursor.getColumnIndex("dish_count"));
                        dishCount -= 1;
                    }
                    countCursor.close();
                }
                // If no live recipe row matched, dishCount stays 0, and the update below matches
                // no rows either.
                dishCount = dishCount < 0 ? 0 : dishCount;
                ContentValues cv2 = new ContentValues();
                cv2.put("dish_count", dishCount);
                db.update("recipe", cv2, "recipe_name = ? and deleted = 0", new String[] { recipeName });
            }
            cursor.close();
        }
        // Runs 100 ms later on the thread whose Looper the Handler took in the constructor. items
        // has already lost the dish and the adapter has been notified, but the listener, the dirty
        // flag and selection removal happen only then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (removeListener != null) {
                    removeListener.onDataChanged();
                }
                if (null != activityRef && null != activityRef.get()) {
                    activityRef.get().setDirty(true);
                }

                removeSelectedDish(dish);
            }
        }, 100);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the dish id string, not the DishInfo.
        return items.get(position).id;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Unlike the insert and remove paths, this appends to the shared list and redraws immediately.
     */
    @Override
    public void addAll(List<DishInfo> dishes) {
        items.addAll(dishes);
        notifyDataSetChanged();
    }

    /**
     * pos may range from 0 to the current size; anything else makes ArrayList.add throw.
     */
    public void insertDish(int pos, DishInfo dish) {
        items.add(pos, dish);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // is_recipe 1 maps to type 1 and any other value to 2, both within the three types that
        // getViewTypeCount declares.
        return items.get(position).is_recipe == 1 ? 1 : 2;
    }

    /**
     * Both entering and leaving edit mode drop the whole selection.
     */
    public void setEditMode(boolean b) {
        editMode = b;
        selectedDishes.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DishHolder dishHolder = null;
        ArticleHolder articleHolder = null;
        // is_recipe decides the layout to inflate, the holder class read from the tag, and the
        // binding below.
        final int itemType = items.get(position).is_recipe;
        if (convertView == null) {
            switch (itemType) {
            case 0:
                articleHolder = new ArticleHolder();
                convertView = View.inflate(getActivity(), R.layout.item_selecte_article, null);
                articleHolder.image = (ImageView) convertView.findViewById(R.id.article_icon_item_search_result);
                articleHolder.name = (TextView) convertView.findViewById(R.id.article_name_item_search_result);
                articleHolder.desc = (TextView) convertView.findViewById(R.id.article_desc_item_search_result);
                articleHolder.deleteButton = (Button) convertView.findViewById(R.id.btn_delete);
                articleHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_selecte);
                convertView.setTag(articleHolder);
                break;
            case 1:
                dishHolder = new DishHolder();
                convertView = View.inflate(getActivity(), R.layout.item_selecte_dish, null);

                dishHolder.thumbnail = (ImageView) convertView.findViewById(R.id.dish_icon_item_search_result);
                dishHolder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_has_video);

                dishHolder.nameText = (TextView) convertView.findViewById(R.id.dish_name_item_search_result);

                dishHolder.stepText = (TextView) convertView.findViewById(R.id.tv_step_and_time);
                dishHolder.kouweiText = (TextView) convertView.findViewById(R.id.tv_kouwei_and_gongyi);
                dishHolder.stepIcon = convertView.findViewById(R.id.iv_icon_step_and_time);
                dishHolder.kouweiIcon = convertView.findViewById(R.id.iv_icon_kouwei_and_gongyi);
                dishHolder.deleteButton = (Button) convertView.findViewById(R.id.btn_delete);
                dishHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_selecte);
                dishHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.rb_dish_rate);
                convertView.setTag(dishHolder);
                break;
            }

        } else {
            switch (itemType) {
            case 0:
                articleHolder = (ArticleHolder) convertView.getTag();
                break;
            case 1:
                dishHolder = (DishHolder) convertView.getTag();
                break;
            }
        }
        switch (itemType) {
        case 0:
            // Checked state is set on every bind because a recycled checkbox keeps the previous
            // row's state. Matching is by id through containsDishId.
            if (editMode) {
                articleHolder.checkBox.setVisibility(View.VISIBLE);
                if (this.containsDishId(items.get(position).id)) {
                    articleHolder.checkBox.setChecked(true);
                } else {
                    articleHolder.checkBox.setChecked(false);
                }
            } else {
                articleHolder.checkBox.setVisibility(View.GONE);
            }
            getActivity().imageLoader.loadImage(items.get(position).titlepic, articleHolder.image);
            articleHolder.name.setText(items.get(position).title);
            articleHolder.desc.setText(items.get(position).smalltext);
            // Captures this bind's position, so a tap removes whatever row is at that index at tap
            // time.
            articleHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    removeDish(position);
                }
            });

            break;
        case 1:
            if (editMode) {
                dishHolder.checkBox.setVisibility(View.VISIBLE);
                if (this.containsDishId(items.get(position).id)) {
                    dishHolder.checkBox.setChecked(true);
                } else {
                    dishHolder.checkBox.setChecked(false);
                }
            } else {
                dishHolder.checkBox.setVisibility(View.GONE);
            }
            final DishInfo dishInfo = items.get(position);

            dishHolder.nameText.setText(dishInfo.title);
            // rate is a float here. Adding 0.5f before truncating rounds half up, so 3.5 shows 4
            // stars.
            dishHolder.ratingBar.setRating((int) (dishInfo.rate + 0.5f));
            final String stepTime = CommonUtils.formatSteps(dishInfo.step, dishInfo.make_time);

            if (dishInfo.is_video == 1) {
                dishHolder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                dishHolder.videoIcon.setVisibility(View.GONE);
            }

            dishHolder.stepText.setText(stepTime);

            if (stepTime == null || "".equals(stepTime)) {
                dishHolder.stepIcon.setVisibility(View.GONE);
            } else {
                dishHolder.stepIcon.setVisibility(View.VISIBLE);
            }

            final String desc = CommonUtils.joinOrDefault(dishInfo.kouwei, dishInfo.gongyi);
            dishHolder.kouweiText.setText(desc);
            if (desc == null || "".equals(desc)) {
                dishHolder.kouweiIcon.setVisibility(View.GONE);
            } else {
                dishHolder.kouweiIcon.setVisibility(View.VISIBLE);
            }

            dishHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    removeDish(position);
                }
            });
            getActivity().imageLoader.loadImage(items.get(position).titlepic, dishHolder.thumbnail);
            break;
        }
        return convertView;
    }

    /**
     * Matches by id, so a different DishInfo object with the same id counts as selected. Entries
     * with a null id never match.
     */
    public boolean containsDishId(String id) {
        for (DishInfo item : selectedDishes) {
            if (item.id != null && item.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies references to every current row, so the selection then equals the whole list until
     * rows change.
     */
    public void selectAll() {
        selectedDishes.clear();
        selectedDishes.addAll(this.items);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedDishes.clear();
        this.notifyDataSetChanged();
    }

    public void selectDish(int position) {
        selectedDishes.add(items.get(position));
        notifyDataSetChanged();
    }

    /**
     * ArrayList.remove(Object) removes only the first matching entry, so a dish selected twice
     * stays selected once.
     */
    public void deselectDish(int position) {
        selectedDishes.remove(items.get(position));
        notifyDataSetChanged();
    }

    /**
     * Runs from removeDish's delayed task, after the dish has already left items.
     */
    public void removeSelectedDish(DishInfo dish) {
        selectedDishes.remove(dish);
        notifyDataSetChanged();
    }

    /**
     * View references cached in a dish row's tag; the rating uses a RatingBar rather than separate
     * star images.
     */
    class DishHolder {
        ImageView thumbnail;
        public ImageView videoIcon;
        TextView nameText;

        View kouweiIcon;
        View stepIcon;
        TextView kouweiText;
        TextView stepText;
        RatingBar ratingBar;
        Button deleteButton;
        public CheckBox checkBox;
    }

    class ArticleHolder {
        ImageView image;
        TextView name;
        TextView desc;
        Button deleteButton;
        public CheckBox checkBox;
    }
}
