/*
 * Lets the user create a named dish list or edit an existing one, storing it in the local SQLite
 * tables recipe, dish_in_recipe and collection. onCreate reads the intent extras and builds the
 * header with the name and description fields. In edit mode it loads the list's current dishes ten
 * at a time on a background thread. The add button opens CreateRecipeTwoActivity; when that
 * returns, the ids in the shared static selectedDishIds become selectedDishes, read from
 * recently_viewed, and are shown in the list. The title-bar Done button checks the name and
 * description, then calls createRecipe for a new list or renameRecipe or applyChanges for an edit.
 * Each save path writes the picked dishes and, when something was saved, sets result code 1 and
 * finishes; a failed insert or a missing built-in list keeps the screen open with a toast.
 */
package com.caltarel.meishi.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.SearchResultAdapter4;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.CommonUtils;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.mode.SearchResultDishInfo;
import com.caltarel.meishi.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建一个菜单的activity
 */
public class CreateRecipeOneActivity extends BaseActivity {

    private Context context;

    private XListView listView;
    /**
     * Holds the header view and the dish rows. loadDishes creates it, and openDishPicker and
     * loadSelectedDishes read and change its dish list.
     */
    private SearchResultAdapter4 adapter;
    private String recipeId;
    /**
     * True when launched with the is_edit extra. It chooses the save path and decides whether
     * stored dishes are loaded and paged.
     */
    private boolean editing;
    /**
     * The name the list had when the screen opened. Renames, paging queries and description
     * updates match rows on it, so edit mode needs it non-empty; onCreate finishes otherwise.
     */
    private String originalName;
    private String originalDesc;

    private EditText titleEdit;
    private EditText descEdit;
    /**
     * Inflated once in onCreate and handed to the adapter, which shows the name and description
     * fields above the dishes.
     */
    private View headerView;
    /**
     * Set for the two built-in list names. It disables the title field, so those lists keep their
     * name here.
     */
    private boolean fixedName;

    private Button addButton;

    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * Dishes chosen in the picker. loadSelectedDishes rebuilds this list, and createRecipe or
     * applyChanges writes it to the database when Done is pressed.
     */
    private ArrayList<SearchResultDishInfo> selectedDishes = new ArrayList<SearchResultDishInfo>();
    /**
     * This is static, so it outlives any single instance of this activity. loadSelectedDishes
     * reads it after the picker returns; the picker fills the list under CreateRecipeOneActivity2's name.
     */
    public static ArrayList<Integer> selectedDishIds = CreateRecipeOneActivity2.selectedDishIds;

    /**
     * Set before a page query starts and cleared on the UI thread after a non-empty page is shown.
     * While it is set, onLoadMore does not start another query.
     */
    boolean loading;
    /**
     * 1-based page of the edit-mode dish list; each page covers 10 link rows.
     */
    int page = 1;

    private long lastUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_recipe_one);
        context = this;
        TextView tv_title = (TextView)findViewById(R.id.tv_title_middle);
        TextView btn_right = (TextView)findViewById(R.id.tv_title_right);
        listView = (XListView)findViewById(R.id.lv_my_recipe);
        tv_title.setText("创建菜单");
        btn_right.setText("完成");
        // All four extras are optional; without is_edit the screen creates a new list.
        editing = getIntent().getBooleanExtra("is_edit", false);
        originalName = getIntent().getStringExtra("name");
        originalDesc = getIntent().getStringExtra("desc");
        recipeId = getIntent().getStringExtra("recipe_id");
        if (editing) {
            // An edit needs the old name to find its rows, so the screen closes at once without
            // one.
            if (originalName == null || "".equals(originalName)) {
                finish();
                return;
            }
            // Paging is wired only for edits; in create mode loadDishes runs no query, so there is
            // nothing to page.
            listView.setXListViewListener(new PagingListener());
            if ("我的菜单".equals(originalName) || "我的文章".equals(originalName)) {
                fixedName = true;
            }
        }

        findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerView = View.inflate(context, R.layout.item_create_recipe_head, null);
        titleEdit = (EditText)headerView.findViewById(R.id.et_recipe_title);
        if (fixedName) {
            titleEdit.setEnabled(false);
        }
        descEdit = (EditText)headerView.findViewById(R.id.et_recipe_desc);

        addButton = (Button)findViewById(R.id.btn_add_recipe2);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDishPicker();
                StatisticsHelper.logEvent(CreateRecipeOneActivity.this, "CreateRecipePage", "add_recipe_click");
            }
        });

        // Both pull gestures start off; showDishes turns load-more on after a full first page.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        // This single handle is used for every query and write in the class, including the inserts
        // and updates.
        dbHelper = DatabaseHelper.getInstance(this);
        database = dbHelper.getReadableDatabase();

        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = titleEdit.getText().toString();
                String desc = descEdit.getText().toString();
                // A blank name is rejected before any database query.
                if (name == null || "".equals(name)) {
                    Toast.makeText(context, "请先输入菜单名称!", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (editing) {
                    // Only a changed name needs the duplicate check; keeping the same name goes
                    // straight to applyChanges.
                    if (!originalName.equals(name)) {// 修改了菜单名
                        // Only rows with deleted = 0 count, so a name left by a soft-deleted list
                        // can be reused.
                        Cursor cursor = database.rawQuery("select recipe_name from recipe where recipe_name = ? and deleted = 0",
                                new String[] {
                                    name
                                });
                        if (null != cursor) {
                            if (cursor.getCount() > 0) {
                                Toast.makeText(CreateRecipeOneActivity.this, "该名字已存在", Toast.LENGTH_SHORT).show();
                                cursor.close();
                                return;
                            } else {
                                cursor.close();
                                if (null != desc && !"".equals(desc)) {
                                    // Descriptions over 150 characters are refused, and a blank
                                    // description skips the check. This check runs only when the
                                    // name changed; the unchanged-name branch calls applyChanges
                                    // without it.
                                    if (desc.length() > 150) {
                                        Toast.makeText(CreateRecipeOneActivity.this, "描述内容太长了，请控制在150字以内!",
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }
                        }

                        renameRecipe(name, desc);
                    } else {
                        applyChanges(name, desc, false);
                    }
                } else {
                    // A new list gets the same duplicate-name and 150-character checks as a
                    // rename, then the insert.
                    Cursor cursor = database.rawQuery("select recipe_name from recipe where recipe_name = ? and deleted = 0",
                            new String[] {
                                name
                            });
                    if (null != cursor) {
                        if (cursor.getCount() > 0) {
                            Toast.makeText(CreateRecipeOneActivity.this, "该名字已存在", Toast.LENGTH_SHORT).show();
                            cursor.close();
                            return;
                        } else {
                            cursor.close();
                            if (null != desc && !"".equals(desc)) {
                                if (desc.length() > 150) {
                                    Toast.makeText(CreateRecipeOneActivity.this, "描述内容太长了，请控制在150字以内!", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                }
                            }

                            createRecipe(name, desc);
                        }
                    }
                }
            }
        });

        // Runs in both modes: it installs the adapter with the header, and in edit mode starts the
        // first page query.
        loadDishes();
    }

    /**
     * Renames the list being edited; it is called only after the Done handler found no live list
     * with the new name. Renaming to one of the two built-in names merges into that list's
     * existing row: its dish links are moved over and the old row is soft-deleted. Any other name
     * is changed in place in both recipe and dish_in_recipe. It then stores the description and
     * hands off to applyChanges with hasChange already true.
     */
    private void renameRecipe(String name, String desc) {
        if (name.equals("我的菜单")) {
            // The built-in list is found by name plus is_mine = -3. If no such row exists, the
            // rename is refused and the screen stays open.
            Cursor cursor = database.query("recipe", new String[] {
                "recipe_id"
            }, "recipe_name=? and is_mine=?", new String[] {
                "我的菜单", "-3"
            }, null, null, null);
            if (cursor.moveToNext()) {
                String id = cursor.getString(0);
                // 处理菜单里菜品的归属关系
                ContentValues values2 = new ContentValues();
                values2.put("recipe_name", name);
                values2.put("operation_time", System.currentTimeMillis());
                // Links are moved to the built-in row's recipe_id as well as its name. The update
                // matches every link under the old name, whatever its deleted flag.
                values2.put("recipe_id", id);
                database.update("dish_in_recipe", values2, "recipe_name = ? ", new String[] {
                    originalName.trim()
                });
                // 处理准备改名的菜单的删除
                ContentValues values3 = new ContentValues();
                // Soft delete: the old list row stays with deleted = 1, so the name checks that
                // filter on deleted = 0 no longer see it.
                values3.put("deleted", 1);
                values3.put("operation_time", System.currentTimeMillis());
                database.update("recipe", values3, "recipe_name = ? and deleted = 0", new String[] {
                    originalName.trim()
                });

                cursor.close();
            } else {
                Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (name.equals("我的文章")) {
            // Unlike the branch above, this lookup matches on the name alone, with no is_mine
            // filter.
            Cursor cursor = database.query("recipe", new String[] {
                "recipe_id"
            }, "recipe_name=?", new String[] {
                "我的文章"
            }, null, null, null);
            if (cursor.moveToNext()) {
                String id = cursor.getString(0);
                // 处理菜单里菜品的文章归属关系
                ContentValues values2 = new ContentValues();
                values2.put("recipe_name", name);
                values2.put("operation_time", System.currentTimeMillis());
                values2.put("recipe_id", id);
                database.update("dish_in_recipe", values2, "recipe_name = ? ", new String[] {
                    originalName.trim()
                });
                // 处理准备改名的菜单的删除
                ContentValues values3 = new ContentValues();
                values3.put("deleted", 1);
                values3.put("operation_time", System.currentTimeMillis());
                database.update("recipe", values3, "recipe_name = ? and deleted = 0", new String[] {
                    originalName.trim()
                });

                cursor.close();
            } else {
                Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // The caller only reaches here with a changed name, so this test holds. The same
            // ContentValues renames the rows in both tables.
            if (!originalName.equals(name)) {// 修改了菜单名称,未修改菜名，改名简单
                ContentValues values = new ContentValues();
                values.put("recipe_name", name);
                values.put("operation_time", System.currentTimeMillis());
                // These where clauses have no deleted filter, so soft-deleted rows under the old
                // name are renamed too.
                database.update("recipe", values, "recipe_name = ? ", new String[] {
                    originalName.trim()
                });
                database.update("dish_in_recipe", values, "recipe_name = ? ", new String[] {
                    originalName.trim()
                });
            }
        }

        // The description is written under the new name here because applyChanges updates it by
        // originalName, which may no longer match the live row after a rename. A blank description
        // leaves the stored one unchanged.
        if (null != desc && !"".equals(desc) && !desc.equals(originalDesc)) {
            ContentValues values = new ContentValues();
            values.put("descr", desc);
            database.update("recipe", values, "recipe_name=?", new String[] {
                name
            });
        }

        // Passing true makes applyChanges show the success toast and set result 1 even when no
        // dishes were picked.
        applyChanges(name, desc, true);
    }

    /**
     * Saves an edit under the current name: first the description if it changed, then every picked
     * dish not already linked to the list, and then it closes the screen. hasChange only decides
     * whether result code 1 and the success toast are given; the activity finishes either way.
     */
    private void applyChanges(String name, String desc, boolean hasChange) {
        if (null != desc && !"".equals(desc) && !desc.equals(originalDesc)) {
            ContentValues values = new ContentValues();
            values.put("descr", desc);
            // update returns the number of rows it touched, not -1, so this marks a change
            // whenever the description differed, even if no row matched.
            long res2 = database.update("recipe", values, "recipe_name=?", new String[] {
                originalName
            });
            if (res2 != -1) {
                hasChange = true;
            }
        }
        if (null != selectedDishes && selectedDishes.size() > 0) {
            for (SearchResultDishInfo di : selectedDishes) {
                // A dish already linked under this name is skipped, whether or not the link is
                // soft-deleted, so picking it again adds nothing.
                Cursor c2 = database.rawQuery("select * from dish_in_recipe where recipe_name = ? and id = ?", new String[] {
                        name, di.id
                });
                if (null != c2) {
                    if (c2.moveToNext()) {
                        c2.close();
                        continue;
                    } else {
                        c2.close();
                    }
                }
                ContentValues values2 = new ContentValues();
                values2.put("id", di.id);
                values2.put("name", di.title);
                values2.put("photo", di.titlepic);
                values2.put("descr", di.smalltext);
                values2.put("item_type", di.item_type);
                values2.put("cook_step", di.step);
                values2.put("cook_time", di.make_time);
                values2.put("dish_kouwei", di.kouwei);
                values2.put("cook_gongyi", di.gongyi);
                values2.put("operation_time", System.currentTimeMillis());
                values2.put("deleted", 0);
                values2.put("rate", di.rate);
                // Delete-then-insert replaces any earlier collection row for this id. After a
                // successful insert, the collection row holds the picked dish's fields; with no
                // earlier row the delete does nothing.
                database.delete("collection", "id = ?", new String[] {
                    di.id
                });
                // 将菜品添加到菜单的同时也添加到了我的收藏表里
                long ri = database.insert("collection", null, values2);
                if (ri != -1) {// 加入成功
                    ContentValues values3 = new ContentValues();
                    // New links use recipe_id "0"; every dish_in_recipe lookup in this class
                    // matches on recipe_name instead.
                    values3.put("recipe_id", "0");
                    values3.put("recipe_name", name);
                    values3.put("id", di.id);
                    values3.put("operation_time", System.currentTimeMillis());
                    values3.put("deleted", 0);
                    database.insert("dish_in_recipe", null, values3);
                    // 更新属于此菜单的菜品数量
                    int dishCount = 0;
                    // A read-then-write increment, once per inserted dish: a count of 3 becomes 4.
                    // If no live row has this name, the count stays 0 and the update below matches
                    // nothing.
                    Cursor cursor2 = database.rawQuery("select dish_count from recipe where recipe_name = ? and deleted = 0",
                            new String[] {
                                name
                            });
                    if (null != cursor2) {
                        if (cursor2.moveToFirst()) {
                            dishCount = cursor2.getInt(cursor2.getColumnIndex("dish_count"));
                            dishCount++;
                        }

                        cursor2.close();
                    }
                    ContentValues values4 = new ContentValues();
                    values4.put("dish_count", dishCount);
                    database.update("recipe", values4, "recipe_name = ? and deleted = 0", new String[] {
                        name
                    });

                }
            }
            // Set whenever dishes were picked, even if every one was already linked and skipped.
            hasChange = true;
        }

        if (hasChange) {
            CreateRecipeOneActivity.this.setResult(1);
            Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
        }
        CreateRecipeOneActivity.this.finish();
    }

    /**
     * Inserts a new list row with dish_count 0 and is_mine 1. It then links each picked dish as
     * applyChanges does, but without the already-linked check, since the list is new. A failed
     * insert (-1) keeps the screen open with a failure toast; success sets result 1 and finishes.
     */
    private void createRecipe(String name, String desc) {
        long updateTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("recipe_id", "0");
        values.put("recipe_name", name);
        values.put("create_time", updateTime);
        values.put("dish_count", 0);
        if (null != desc && !"".equals(desc)) {
            values.put("descr", desc);
        } else {
            // A blank description is stored as an empty string rather than left unset.
            values.put("descr", "");
        }
        values.put("is_mine", 1);
        long res = database.insert("recipe", null, values);
        if (res != -1) {
            if (null != selectedDishes && selectedDishes.size() > 0) {
                for (SearchResultDishInfo di : selectedDishes) {
                    ContentValues values2 = new ContentValues();
                    values2.put("id", di.id);
                    values2.put("name", di.title);
                    values2.put("photo", di.titlepic);
                    values2.put("descr", di.smalltext);
                    values2.put("item_type", di.item_type);
                    values2.put("cook_step", di.step);
                    values2.put("cook_time", di.make_time);
                    values2.put("dish_kouwei", di.kouwei);
                    values2.put("cook_gongyi", di.gongyi);
                    values2.put("operation_time", System.currentTimeMillis());
                    values2.put("deleted", 0);
                    values2.put("rate", di.rate);
                    database.delete("collection", "id = ?", new String[] {
                        di.id
                    });
                    // 将菜品添加到菜单的同时也添加到了我的收藏表里
                    long ri = database.insert("collection", null, values2);
                    if (ri != -1) {// 加入成功
                        ContentValues values3 = new ContentValues();
                        values3.put("recipe_id", "0");
                        values3.put("recipe_name", name);
                        values3.put("id", di.id);
                        values3.put("operation_time", System.currentTimeMillis());
                        values3.put("deleted", 0);
                        database.insert("dish_in_recipe", null, values3);
                        // 更新属于此菜单的菜品数量
                        int dishCount = 0;
                        // dish_count is re-read after each link, so three picked dishes step it 0,
                        // 1, 2, 3. A dish whose collection insert fails is not counted.
                        Cursor cursor = database.rawQuery("select dish_count from recipe where recipe_name = ? and deleted = 0",
                                new String[] {
                                    name
                                });
                        if (null != cursor) {
                            if (cursor.moveToFirst()) {
                                dishCount = cursor.getInt(cursor.getColumnIndex("dish_count"));
                                dishCount++;
                            }

                            cursor.close();
                        }
                        ContentValues values4 = new ContentValues();
                        values4.put("dish_count", dishCount);
                        database.update("recipe", values4, "recipe_name = ? and deleted = 0", new String[] {
                            name
                        });

                    }
                }
            }
            CreateRecipeOneActivity.this.setResult(1);
            CreateRecipeOneActivity.this.finish();
        } else {
            Toast.makeText(context, "创建失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        // The statistics calls come in pairs under the CreateRecipePage name: the event calls run
        // here and recordPageView runs in onPause.
        StatisticsHelper.recordEvent("CreateRecipePage");
        StatisticsHelper.logEvent(this, "CreateRecipePage", "page_show");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatisticsHelper.recordPageView("CreateRecipePage");
        super.onPause();
    }

    /**
     * Builds the adapter for the first page. In edit mode it then loads one page of the list's
     * dishes on a new thread and posts them back to the UI thread. synchronized covers only the
     * calling part; the spawned thread reads page and originalName when it runs.
     */
    private synchronized void loadDishes() {
        if (page == 1 || adapter == null) {
            // A new adapter replaces any old one, and the saved name and description are put back
            // into the header fields.
            adapter = new SearchResultAdapter4(context, imageLoader, headerView);
            if (editing) {
                if (originalName != null && !"".equals(originalName)) {
                    titleEdit.setText(originalName);
                }
                if (originalDesc != null && !"".equals(originalDesc)) {
                    descEdit.setText(originalDesc);
                }
            }
            listView.setAdapter(adapter);
        }
        if (editing) {
            // Set on the calling thread before the worker starts, so a load-more gesture that
            // arrives in between is ignored.
            loading = true;
            new Thread() {
                public void run() {
                    // Newest links come first, 10 per page: page 3 gives limit 20,10, which is
                    // rows 21 to 30.
                    Cursor cursor = database.rawQuery("select id from dish_in_recipe where recipe_name = ? and deleted = 0 order by operation_time desc limit "
                            + (page - 1) * 10 + ",10", new String[] {
                        originalName
                    });
                    if (null != cursor) {
                        if (cursor.getCount() > 0) {
                            final ArrayList<DishInfo> infos = new ArrayList<DishInfo>();
                            while (cursor.moveToNext()) {
                                String id = cursor.getString(cursor.getColumnIndex("id"));
                                // Dish details come from collection. A link whose dish has no live
                                // collection row is dropped, so a page can show fewer than 10
                                // dishes.
                                Cursor c2 = database.rawQuery("select * from collection where id = ? and deleted = 0",
                                        new String[] {
                                            id
                                        });
                                if (null != c2) {
                                    if (c2.getCount() > 0) {
                                        if (c2.moveToFirst()) {
                                            DishInfo info = new DishInfo();
                                            info.id = c2.getString(c2.getColumnIndex("id"));
                                            info.title = c2.getString(c2.getColumnIndex("name"));
                                            info.titlepic = c2.getString(c2.getColumnIndex("photo"));
                                            try {
                                                // descr is decoded with the numeric dish id. A
                                                // non-numeric id leaves smalltext unset, but the
                                                // dish is still shown.
                                                info.smalltext = CommonUtils.decodeUrlParam(Integer.parseInt(info.id),
                                                        c2.getString(c2.getColumnIndex("descr")));
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                            info.is_recipe = c2.getInt(c2.getColumnIndex("item_type"));
                                            info.kouwei = c2.getString(c2.getColumnIndex("dish_kouwei"));
                                            info.gongyi = c2.getString(c2.getColumnIndex("cook_gongyi"));
                                            info.make_time = c2.getString(c2.getColumnIndex("cook_time"));
                                            info.step = c2.getString(c2.getColumnIndex("cook_step"));
                                            info.rate = c2.getFloat(c2.getColumnIndex("rate"));
                                            info.is_video = c2.getInt(c2.getColumnIndex("is_video"));
                                            info.recipe_name = originalName;

                                            infos.add(info);
                                        }
                                    }
                                    c2.close();
                                }
                            }

                            // Adapter and list changes must run on the UI thread, so the finished
                            // page is posted there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showDishes(infos);
                                    loading = false;
                                }
                            });
                        } else {
                            // An empty page only ends the load-more spinner; showDishes is not
                            // called.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listView.finishLoadMore();
                                }
                            });

                        }
                        cursor.close();
                    }
                };
            }.start();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // Only the picker's request 2 coming back with result code 2 reloads the selection. Any
        // other result keeps the current selection as it is.
        if (requestCode == 2 && resultCode == 2) {
            loadSelectedDishes();
        }
    }

    /**
     * 打开选择菜品的界面，并传入列表中已有菜品的id
     */
    public void openDishPicker() {
        Intent i = new Intent(context, CreateRecipeTwoActivity.class);
        if (adapter != null && adapter.dishes.size() > 0) {
            // The array is sized to the whole list but null ids are skipped, so in that case its
            // tail holds nulls. With an empty list no ids extra is sent.
            String[] ids = new String[adapter.dishes.size()];
            int pos = 0;
            for (DishInfo dish : adapter.dishes) {
                if (dish.id != null) {
                    ids[pos] = dish.id;
                    pos++;
                }
            }
            i.putExtra("ids", ids);
        }
        // Request code 2 is the one onActivityResult checks for.
        startActivityForResult(i, 2);
    }

    /**
     * Turns the ids in the shared selectedDishIds into dish objects read from recently_viewed and
     * adds them to the adapter. Because selectedDishes is cleared first, only the ids present at
     * this call are saved on Done. Ids with no recently_viewed row are dropped.
     */
    private void loadSelectedDishes() {
        selectedDishes.clear();
        for (Integer id : selectedDishIds) {
            Cursor cursor = database.rawQuery("select * from recently_viewed where id = ?", new String[] {
                String.valueOf(id)
            });
            if (null != cursor) {
                if (cursor.moveToNext()) {
                    SearchResultDishInfo info = new SearchResultDishInfo();
                    info.item_type = cursor.getInt(cursor.getColumnIndex("item_type"));
                    info.id = String.valueOf(id);
                    info.title = cursor.getString(cursor.getColumnIndex("name"));
                    info.titlepic = cursor.getString(cursor.getColumnIndex("photo"));
                    int dish_id = 0;
                    try {
                        dish_id = Integer.parseInt(info.id);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Type 0 keeps only the decoded description and type 1 only the cooking
                    // fields. Type 2 reads nothing more, and the check below leaves it out.
                    switch (info.item_type) {
                    case 0:
                        info.smalltext = CommonUtils.decodeUrlParam(dish_id, cursor.getString(cursor.getColumnIndex("descr")));
                        break;
                    case 1:
                        info.step = cursor.getString(cursor.getColumnIndex("cook_step"));
                        info.make_time = cursor.getString(cursor.getColumnIndex("cook_time"));
                        info.kouwei = cursor.getString(cursor.getColumnIndex("dish_kouwei"));
                        info.gongyi = cursor.getString(cursor.getColumnIndex("cook_gongyi"));
                        info.rate = cursor.getFloat(cursor.getColumnIndex("rate"));
                        info.is_video = cursor.getInt(cursor.getColumnIndex("is_video"));
                        break;
                    case 2:
                        break;
                    default:
                        break;
                    }
                    // Keeps types below 2, so types 0 and 1 reach the list and type 2 never does.
                    if (info.item_type < 2) {
                        selectedDishes.add(info);
                    }

                }
            }
            if (null != cursor) {
                cursor.close();
            }
        }
        if (selectedDishes.size() > 0) {
            // 避免相同的id和list显示
            for (int i = 0; i < selectedDishes.size(); i++) {
                SearchResultDishInfo temp = selectedDishes.get(i);
                // Removing first and then adding means a dish that is both stored and picked is
                // shown once, as the picked copy.
                adapter.removeDishById(temp.id);
            }
            adapter.addSearchResults(selectedDishes);
            // The add button is shown while picked dishes exist; an empty selection hides it.
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * Updates paging and the add button from one page, then appends it. On page 1, a full page of
     * 10 (more than 9) turns load-more on because another page may follow; a shorter page leaves
     * it off. On later pages, an empty result turns it off.
     */
    private void showDishes(List<DishInfo> data) {
        if (page == 1) {
            if (data.size() > 9) {
                listView.setPullLoadEnable(true);
            }
            if (data.size() > 0) {
                // In edit mode the add button follows whether the first page held any dishes.
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.GONE);
            }
        } else {// 加载更多
            if (data.size() == 0) {
                listView.setPullLoadEnable(false);
            }
        }
        adapter.addDishes(data);
    }

    /**
     * Only load-more is used. Pull-to-refresh is disabled in onCreate, so onRefresh does nothing.
     */
    class PagingListener implements XListView.OnXListViewListener {
        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
            if (!loading) {
                // page is advanced before loadDishes, which reads it for the offset. A gesture
                // while a page is loading is dropped without changing page.
                page += 1;
                loadDishes();
            }
        }
    }
}
