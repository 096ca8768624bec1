/*
 * Shows one saved recipe collection and the dishes linked to it in the local SQLite database, and
 * lets the user rename it, edit its description, and delete, move or copy selected dishes.
 * onCreate reads the collection's extras, wires the title bar and operation bar, then calls
 * initSwipeList and loadDishes. loadDishes queries on a background thread and posts the list to
 * showDishes, which builds the header once and installs a fresh SelectableDishAdapter. Edit state
 * lives in the right button's label, with editMode set by bindHeader. Results from
 * CreateRecipeTwoActivity (request 1) and MyRecipeOperationActivity (200 copy, 300 move) arrive in
 * onActivityResult, which writes the database; every change sets dirty, and finish turns that into
 * RESULT_OK or RESULT_CANCELED.
 */
package com.caltarel.meishi.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.android.swipelistview.listview.SwipeListView;
import com.fortysevendeg.android.swipelistview.listview.b_2;
import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.DishCollectionAdapter;
import com.caltarel.meishi.adapter.SelectableDishAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.mode.SearchResultDishInfo;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class MyRecipeDetailActivity extends BaseActivity {

    /**
     * Tag passed with every statistics call from this page.
     */
    private final static String PAGE_ID = "MyMenuDetailPage1";

    TextView titleMiddle;

    DatabaseHelper dbHelper;
    SQLiteDatabase db;

    SwipeListView listView;
    SelectableDishAdapter adapter;
    RecipeHeaderHolder headerHolder;

    String recipeName;
    /**
     * Set true in onCreate and false in onDestroy. loadDishes checks it before posting back and
     * again inside the posted runnable, so showDishes never touches views after the activity is
     * destroyed.
     */
    boolean alive = false;
    String title;
    String content;
    String icon;
    /**
     * Text form of the size of the last list given to showDishes. It is null until the first load,
     * and bindHeader leaves the count label alone while it is null.
     */
    String dishCount;
    View titleBar;
    /**
     * Position of the row currently swiped open, or -1 when none. Listener a(int, boolean) sets
     * it, and b(int, boolean) or a tap that closes the row resets it.
     */
    int swipePosition = -1;
    /**
     * False while a row is open. The listener's c(int) then returns 0 instead of -1.
     */
    boolean swipeEnabled = true;
    /**
     * Mirrors the edit argument of the last bindHeader call. onDishClick uses it to choose between
     * toggling a selection and opening the dish.
     */
    boolean editMode = false;
    /**
     * Taken from the "recipe_id" extra and written only by addSelectedDishes, as the recipe_id of
     * each new link row.
     */
    String recipeId;
    InputMethodManager inputMethodManager;
    private TextView rightButton;
    private TextView addDishView;
    private View operationBar;
    private TextView selectAllText;
    private LinearLayout selectAllLayout;
    private CheckBox selectAllCheckBox;
    /**
     * Raised by any rename, description change, delete, move, copy or add. finish reports it to
     * the caller as the activity result.
     */
    private boolean dirty=false;
    /**
     * Filled by loadRecentlyViewed from selectedIds, then consumed and cleared by
     * addSelectedDishes.
     */
    private ArrayList<SearchResultDishInfo> recentDishes=new ArrayList<SearchResultDishInfo>();
    /**
     * Static, so its contents belong to the class rather than to one screen. loadRecentlyViewed
     * reads it, and addSelectedDishes clears it after adding.
     */
    public static ArrayList<Integer> selectedIds=new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the base class's swipe-back gesture, so this screen closes only through the
        // back control, the back key or finish.
        getSwipeBackLayout().setEnableGesture(false);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        setContentView(R.layout.activity_my_recipe_detail);
        alive = true;
        recipeName = getIntent().getStringExtra("name");
        // A missing or empty name ends the activity at once. None of the views, listeners or the
        // database handle are set up in that case.
        if (recipeName == null || "".equals(recipeName)) {
            finish();
        } else {
            icon = getIntent().getStringExtra("icon");
            title = getIntent().getStringExtra("title");
            content = getIntent().getStringExtra("content");
            recipeId = getIntent().getStringExtra("recipe_id");
            dbHelper = DatabaseHelper.getInstance(this);
            // This one handle serves the background reads in loadDishes and every insert, update
            // and delete made on the UI thread below.
            db = dbHelper.getReadableDatabase();

            titleBar = findViewById(R.id.rl_title);
            DensityUtils.adjustForStatusBar(titleBar);
            titleMiddle = (TextView) titleBar.findViewById(R.id.tv_title_middle);
            titleMiddle.setText(recipeName);

            TextView preTitle = (TextView) findViewById(R.id.tv_pre_title);
            preTitle.setText(CommonUtils.getFourSpaces(getIntent()));

            findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            rightButton = (TextView) findViewById(R.id.tv_title_right);
            rightButton.setText("编辑");
            // The button's label is the edit state: the edit label means "not editing", and any
            // other label (the done label) means editing. onActivityResult reads the same label.
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both stay null until the first load has posted back to showDishes, so taps
                    // before then do nothing.
                    if (headerHolder == null || adapter == null) {
                        return;
                    }
                    // Entering edit mode switches the header to its edit fields and puts the
                    // adapter into selection mode. It also hides the add button so only the
                    // operation bar can act.
                    if ("编辑".equals(rightButton.getText())) {
                        StatisticsHelper.logEvent(MyRecipeDetailActivity.this,PAGE_ID, "edit_menu_click");
                        listView.i();
                        rightButton.setText("完成");
                        bindHeader(headerHolder, true);
                        if (adapter != null) {
                            adapter.setEditMode(true);
                        }

                        addDishView.setVisibility(View.GONE);
                        // The operation bar appears only when the list holds at least one dish.
                        // With zero dishes, delete, move and copy would have nothing to act on.
                        if (adapter != null && adapter.dishes.size() > 0) {
                            operationBar.setVisibility(View.VISIBLE);
                        } else {
                            operationBar.setVisibility(View.GONE);
                        }

                    } else {
                        // Leaving edit mode reads the edited title and description. dirty is
                        // raised if the title is non-empty and differs from recipeName. Otherwise
                        // it is raised if the description is non-empty and differs from the stored
                        // content. It is raised before saveRecipe runs, so it does not depend on
                        // whether the save is accepted.
                        String recipe = null;
                        String content = null;
                        if (adapter != null) {
                            recipe = headerHolder.titleEdit.getText().toString();
                            content = headerHolder.descrEdit.getText().toString();
                            if (recipe != null && !recipe.equals("") && !recipe.equals(recipeName)) {
                                dirty= true;
                            } else {
                                if (content != null && !content.equals("") && !content.equals(MyRecipeDetailActivity.this.content)) {
                                    dirty = true;
                                }
                            }
                        }
                        if (recipe == null) {
                            recipe = recipeName;
                        }

                        // When saveRecipe rejects the name, it shows a toast and leaves recipeName
                        // unchanged, but the screen still leaves edit mode below.
                        saveRecipe(recipe, content);
                        rightButton.setText("编辑");
                        // bindHeader refills both edit fields from recipeName and content. Text
                        // from a rejected edit is therefore replaced by the stored values.
                        bindHeader(headerHolder, false);
                        adapter.setEditMode(false);

                        operationBar.setVisibility(View.GONE);
                        addDishView.setVisibility(View.VISIBLE);
                    }
                }
            });

            // The two default collections get no edit button. updateRecipe also refuses to rename
            // any collection to either of these names.
            if ("我的菜单".equals(recipeName) || "我的文章".equals(recipeName)) {
                rightButton.setClickable(false);
                rightButton.setVisibility(View.GONE);
            }

            addDishView = (TextView) findViewById(R.id.tv_add_dish);
            addDishView.setVisibility(View.VISIBLE);
            // Opens the dish picker with request code 1, passing the ids already in this
            // collection. onActivityResult acts on the reply only when the result code is 2.
            addDishView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsHelper.logEvent(MyRecipeDetailActivity.this,PAGE_ID, "add_recipe_click");
                    Intent createReceipIntent = new Intent(MyRecipeDetailActivity.this, CreateRecipeTwoActivity.class);
                    createReceipIntent.putExtra("is_detail_page", true);
                    if(adapter!=null&&adapter.dishes.size()>0) {
                        // The array is sized to every dish, but dishes whose id is null are
                        // skipped without advancing i. For example, three dishes whose middle id
                        // is null give {first, third, null}.
                        String[] ids =new String[adapter.dishes.size()];
                        int i=0;
                        for (DishInfo dishInfo : adapter.dishes) {
                            if(dishInfo.id!=null){
                                ids[i]=dishInfo.id;
                                i++;
                            }
                        }
                        createReceipIntent.putExtra("ids", ids);
                    }
                    startActivityForResult(createReceipIntent,1);
                }
            });

            operationBar = findViewById(R.id.ll_operation);
            operationBar.setVisibility(View.GONE);
            selectAllLayout = (LinearLayout) operationBar.findViewById(R.id.ll_all_select);
            selectAllCheckBox = (CheckBox) selectAllLayout.findViewById(R.id.cb_selecte);
            selectAllText = (TextView) selectAllLayout.findViewById(R.id.tv_select);
            Button deleteButton = (Button) operationBar.findViewById(R.id.btn_del);
            Button moveButton = (Button) operationBar.findViewById(R.id.btn_move_to);
            Button copyButton = (Button) operationBar.findViewById(R.id.btn_copy_to);
            // Toggles on the checkbox's current state. Selecting all turns the label into the
            // invert text in red; deselecting restores the select-all text in gray.
            selectAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!selectAllCheckBox.isChecked()) {
                        StatisticsHelper.logEvent(MyRecipeDetailActivity.this,PAGE_ID, "all_select_click");
                        adapter.selectAll();
                        selectAllCheckBox.setChecked(true);
                        selectAllText.setText("反选");
                        selectAllText.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        StatisticsHelper.logEvent(MyRecipeDetailActivity.this, PAGE_ID, "all_deselect_click");
                        adapter.clearSelection();
                        selectAllCheckBox.setChecked(false);
                        selectAllText.setText("全选");
                        selectAllText.setTextColor(getResources().getColor(R.color.gray));
                    }
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns true whenever any dish is selected, even if no link row was actually
                    // updated.
                    boolean needRemove = removeSelectedDishes();
                    if (needRemove) {
                        dirty = true;
                        rightButton.setText("编辑");

                        operationBar.setVisibility(View.GONE);
                        bindHeader(headerHolder, false);
                        adapter.setEditMode(false);
                        addDishView.setVisibility(View.VISIBLE);
                        // Reloading builds a new adapter, which also drops the old selection and
                        // updates the header count.
                        loadDishes();
                        Toast.makeText(MyRecipeDetailActivity.this, "删除成功!", Toast.LENGTH_SHORT).show();
                        StatisticsHelper.logEvent(MyRecipeDetailActivity.this, PAGE_ID, "del_recipe_click");
                    } else {
                        Toast.makeText(MyRecipeDetailActivity.this, "请先选择要删除的菜谱!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Only the target collections are chosen on the next screen, with request code 300.
            // The database move happens in onActivityResult, using the adapter's selection as it
            // still stands then.
            moveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null) {
                        ArrayList<DishInfo> selectedDishes = adapter.getSelectedDishes();
                        if (selectedDishes == null || selectedDishes.size() <= 0) {
                            Toast.makeText(MyRecipeDetailActivity.this, "请先选择要移动的菜谱!", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(MyRecipeDetailActivity.this, MyRecipeOperationActivity.class);
                            intent.putExtra("title", "移动到菜单");
                            intent.putExtra("name", recipeName);
                            startActivityForResult(intent, 300);
                            StatisticsHelper.logEvent(MyRecipeDetailActivity.this, PAGE_ID, "move_recipe_click");
                        }
                    }
                }
            });


            // Same flow as move, but with request code 200. The matching branch in
            // onActivityResult copies without removing the dishes from this collection.
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null) {
                        ArrayList<DishInfo> selectedDishes = adapter.getSelectedDishes();
                        if (selectedDishes == null || selectedDishes.size() <= 0) {
                            Toast.makeText(MyRecipeDetailActivity.this, "请先选择要复制的菜谱!", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(MyRecipeDetailActivity.this, MyRecipeOperationActivity.class);
                            intent.putExtra("title", "复制到菜单");
                            intent.putExtra("name", recipeName);
                            startActivityForResult(intent, 200);
                            StatisticsHelper.logEvent(MyRecipeDetailActivity.this, PAGE_ID, "copy_recipe_click");
                        }
                    }
                }
            });

            // initSwipeList assigns listView before loadDishes starts. showDishes uses it when the
            // load posts back.
            initSwipeList();
            loadDishes();
        }
    }


    /**
     * Configures the SwipeListView for this page. Pull-to-refresh is off, and the left swipe
     * action starts at 0; bindHeader sets it to 2 in edit mode and back to 0 after. The left
     * offset is the display width minus 50dp, and the open threshold is 50dp. For example, at
     * density 3 on a 1080px-wide screen, 50dp is 150px, so the offset is 930px.
     */
    private void initSwipeList() {
        listView = (SwipeListView) findViewById(R.id.lv_recipe);
        listView.setPullRefreshEnable(false);
        listView.a(false, false);
        listView.setSwipeMode(3);
        listView.setSwipeActionLeft(0);

        listView.setOffsetLeft(displayWidth - DensityUtils.dpToPx(this, 50.0F));

        listView.setCanOpenSwipeDistance(DensityUtils.dpToPx(this, 50.0F));
        listView.setAnimationTime(100L);
        listView.setSwipeOpenOnLongPress(false);
        listView.setSwipeCloseAllItemsWhenMoveList(true);

        listView.setSwipeListViewListener(new b_2() {
            @Override
            public void b() {
            }

            @Override
            public void a() {
            }

            @Override
            public void a(int i, boolean b) {
                // Remembers the open row and blocks further swipes until b(int, boolean) clears
                // both fields.
                swipePosition = i;
                swipeEnabled = false;
            }

            @Override
            public void b(int i, boolean b) {
                swipePosition = -1;
                swipeEnabled = true;
            }

            @Override
            public void c(int i, boolean b) {
            }

            @Override
            public void a(int i) {
                // 有打开的条目时先关闭它，否则按点击处理
                if (swipePosition != -1) {
                    listView.e(swipePosition);
                    swipePosition = -1;
                } else {
                    // The recipe header is added as a list header, so list indexes run ahead of
                    // adapter indexes by the header count. With one header, a tap at index 1
                    // selects dish 0.
                    onDishClick(i - listView.getHeaderViewsCount());
                }
            }

            @Override
            public void b(int i) {
                listView.e(i);
            }

            @Override
            public void a(int[] ints) {
            }

            @Override
            public void a(final int i, float v) {
            }

            @Override
            public int c(int i) {
                return !swipeEnabled ? 0 : -1;
            }

            @Override
            public void d(int i, boolean b) {
            }

            @Override
            public void c() {
            }

            @Override
            public void a(int position, int offsetX, boolean needMove) {

            }

            @Override
            public void d() {

            }

            @Override
            public void e() {

            }
        });
    }

    /**
     * position indexes adapter.dishes; anything out of range, such as -1 from a tap on the header,
     * is ignored. In edit mode the tap toggles selection by dish id. Otherwise is_recipe 1 opens
     * CookDetailActivity and 0 opens ArticleDetailActivity. Any other value opens nothing, but the
     * click is still logged.
     */
    public void onDishClick(int position) {
        if (adapter != null
                && adapter.dishes != null
                && position >= 0
                && position < adapter.dishes.size()) {
            DishInfo dishInfo = adapter.dishes.get(position);
            if (editMode) {
                if (adapter.containsDishId(dishInfo.id)) {
                    adapter.deselectDish(position);
                } else {
                    adapter.selectDish(position);
                }
            } else  {
                int is_recipe = dishInfo.is_recipe;
                if (is_recipe == 1) {
                    Intent intent = new Intent(this, CookDetailActivity.class);
                    intent.putExtra("dish_id", dishInfo.id);
                    intent.putExtra("pre_title", recipeName);
                    startActivity(intent);
                } else if (is_recipe == 0) {
                    Intent intent = new Intent(this, ArticleDetailActivity.class);
                    intent.putExtra("dish_id", dishInfo.id);
                    intent.putExtra("pre_title", recipeName);
                    startActivity(intent);
                }
                StatisticsHelper.logEvent(this, PAGE_ID, "item_click");
            }
        }
    }

    /**
     * Reads link rows for recipeName that are not soft-deleted, newest operation_time first, then
     * looks up each id in collection. A link whose collection row is missing or soft-deleted is
     * skipped, so the shown count covers matched dishes only. If the first query returns a null
     * cursor, nothing is posted and the header is never built.
     */
    private void loadDishes() {
        new Thread() {
            // Stays null when the link query is empty; that branch posts its own empty list
            // instead.
            private ArrayList<DishInfo> dishList;

            @Override
            public void run() {
                Cursor cursor = db.rawQuery("select id from dish_in_recipe where recipe_name = ? and deleted = 0 " +
                        "order by operation_time desc", new String[]{recipeName});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        dishList = new ArrayList<DishInfo>();
                        while (cursor.moveToNext()) {
                            String id = cursor.getString(cursor.getColumnIndex("id"));
                            Cursor cursorDetail = db.rawQuery("select * from collection where id = ? and deleted = 0", new String[]{id});
                            if (cursorDetail != null) {
                                if (cursorDetail.getCount() > 0 && cursorDetail.moveToFirst()) {
                                    DishInfo dishInfo = new DishInfo();
                                    dishInfo.id = cursorDetail.getString(cursorDetail.getColumnIndex("id"));
                                    dishInfo.title = cursorDetail.getString(cursorDetail.getColumnIndex("name"));
                                    dishInfo.titlepic = cursorDetail.getString(cursorDetail.getColumnIndex("photo"));
                                    try {
                                        // The stored description is passed through decodeUrlParam
                                        // with the numeric dish id. A non-numeric id throws
                                        // NumberFormatException, which is caught, leaving
                                        // smalltext unset while the other fields still load.
                                        dishInfo.smalltext = com.caltarel.meishi.codec.CommonUtils.decodeUrlParam(Integer.parseInt(dishInfo.id), cursorDetail.getString(cursorDetail.getColumnIndex("descr")));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    // item_type is kept as is_recipe, which onDishClick uses to
                                    // pick the detail screen.
                                    dishInfo.is_recipe = cursorDetail.getInt(cursorDetail.getColumnIndex("item_type"));
                                    dishInfo.kouwei = cursorDetail.getString(cursorDetail.getColumnIndex("dish_kouwei"));
                                    dishInfo.gongyi = cursorDetail.getString(cursorDetail.getColumnIndex("cook_gongyi"));
                                    dishInfo.make_time = cursorDetail.getString(cursorDetail.getColumnIndex("cook_time"));
                                    dishInfo.step = cursorDetail.getString(cursorDetail.getColumnIndex("cook_step"));
                                    dishInfo.rate = cursorDetail.getFloat(cursorDetail.getColumnIndex("rate"));
                                    dishInfo.is_video = cursorDetail.getInt(cursorDetail.getColumnIndex("is_video"));
                                    dishInfo.recipe_name = recipeName;
                                    dishList.add(dishInfo);
                                }
                                cursorDetail.close();
                            }
                        }
                        // The first check avoids posting after destruction. The second covers
                        // destruction that happens between posting and running.
                        if (alive) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (alive) {
                                        showDishes(dishList);
                                    }
                                }
                            });
                        }
                    } else {
                        // An empty result still posts an empty list, so the header is built and
                        // the count reads 0.
                        if (alive) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (alive) {
                                        showDishes(new ArrayList<DishInfo>());
                                    }
                                }
                            });
                        }
                    }
                    // The cursor is closed only after iteration has finished. The posted runnable
                    // uses dishList, not the cursor.
                    cursor.close();
                }
            }
        }.start();
    }

    /**
     * Called on the UI thread after each load. The header view is created and added only on the
     * first call; later calls rebind it. A new adapter is installed every time, so selections and
     * edit mode on the adapter start fresh. For example, after deleting two of five dishes the
     * reload sets dishCount to "3".
     */
    private void showDishes(List<DishInfo> data) {
        // dishCount must be set before createHeader or bindHeader runs, because both render it.
        dishCount = String.valueOf(data.size());

        listView.a(false, false);
        if (headerHolder == null) {
            View headView = createHeader();
            // Added as a non-selectable header, which is why list positions are offset by
            // getHeaderViewsCount in the tap handler.
            listView.addHeaderView(headView, null, false);
        } else {
            bindHeader(headerHolder, false);
        }

        adapter = new SelectableDishAdapter(this, data);
        adapter.setRemoveListener(new DishCollectionAdapter.DataChangeListener() {
            @Override
            public void onDataChanged() {
                listView.i();
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Inflates the header and stores its views in the headerHolder field. That field becoming
     * non-null is what showDishes and the right-button guard test.
     */
    private View createHeader() {
        View headView = View.inflate(this, R.layout.item_recipe_list_head, null);
        headerHolder = new RecipeHeaderHolder();
        headerHolder.authorImage = (ImageView) headView.findViewById(R.id.iv_author);
        headerHolder.titleText = (TextView) headView.findViewById(R.id.tv_recipe_title);
        headerHolder.countText = (TextView) headView.findViewById(R.id.tv_recipe_count);
        headerHolder.descrText = (TextView) headView.findViewById(R.id.tv_recipe_desc);
        headerHolder.titleEdit = (EditText) headView.findViewById(R.id.et_recipe_title);
        headerHolder.descrEdit = (EditText) headView.findViewById(R.id.et_recipe_desc);

        headerHolder.infoContainer = headView.findViewById(R.id.ll_recipe_info);
        headerHolder.editContainer = headView.findViewById(R.id.ll_recipe_info_edit);
        headerHolder.descrContainer = headView.findViewById(R.id.ll_descr);

        bindHeader(headerHolder, false);
        return headView;
    }

    /**
     * Sets editMode, then fills the header from icon, recipeName, dishCount and content. Both edit
     * fields are overwritten from the stored values on every call. In edit mode the info block is
     * hidden and the edit block shown; otherwise the reverse, with the keyboard dismissed for both
     * fields.
     */
    private void bindHeader(RecipeHeaderHolder headerHolder, boolean edit) {
        editMode = edit;

        if (icon != null) {
            // imageLoader comes from the base activity. A null icon shows the bundled placeholder
            // instead.
            imageLoader.displayImage(icon, headerHolder.authorImage);
        } else {
            headerHolder.authorImage.setImageResource(R.drawable.loading_common_img);
        }
        if (recipeName != null) {
            headerHolder.titleText.setText(recipeName);
        }

        if(recipeName!=null){
            headerHolder.titleEdit.setText(recipeName);
        }

        if (dishCount != null) {
            headerHolder.countText.setText(dishCount + "篇菜谱");
        }

        // The description block is hidden when content is null, empty or the literal text "null".
        // In that case descrEdit keeps whatever text it already had.
        if (content != null && !"".equals(content) && !"null".equals(content)) {
            headerHolder.descrText.setVisibility(View.VISIBLE);
            headerHolder.descrContainer.setVisibility(View.VISIBLE);
            headerHolder.descrText.setText(content);
            headerHolder.descrEdit.setText(content);
        } else {
            headerHolder.descrText.setVisibility(View.GONE);
            headerHolder.descrContainer.setVisibility(View.GONE);
        }

        if (edit) {
            headerHolder.infoContainer.setVisibility(View.GONE);
            headerHolder.editContainer.setVisibility(View.VISIBLE);
            // The left swipe action is 2 while editing and 0 otherwise, so swipe behaviour follows
            // the edit state.
            listView.setSwipeActionLeft(2);
        } else {
            headerHolder.infoContainer.setVisibility(View.VISIBLE);
            headerHolder.editContainer.setVisibility(View.GONE);

            inputMethodManager.hideSoftInputFromWindow(headerHolder.descrEdit.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(headerHolder.titleEdit.getWindowToken(), 0);

            listView.setSwipeActionLeft(0);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super runs so that any load still in flight skips showDishes.
        alive = false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Paired with recordEvent in onResume to bracket the time the page is visible.
        StatisticsHelper.recordPageView(PAGE_ID);
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatisticsHelper.recordEvent(PAGE_ID);
        StatisticsHelper.logEvent(this,PAGE_ID, "page_show");
        super.onResume();
    }

    /**
     * One instance per activity, created in createHeader and shared by bindHeader, the right
     * button and loadRecentlyViewed.
     */
    static class RecipeHeaderHolder {
        public ImageView authorImage;
        public TextView titleText;
        public TextView countText;
        public TextView descrText;
        public EditText titleEdit;
        public EditText descrEdit;
        public View infoContainer;
        public View editContainer;
        public View descrContainer;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // 返回键
            case KeyEvent.KEYCODE_BACK:
                // Back goes through the overridden finish, which sets the result from dirty before
                // closing.
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Gives the caller RESULT_OK only when something in the database changed here, otherwise
     * RESULT_CANCELED.
     */
    @Override
    public void finish() {
        if(dirty) {
            setResult(RESULT_OK);
        }else{
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }

    /**
     * Request 1 with result 2 adds the dishes picked via selectedIds. For any other combination,
     * the names and ids arrays are read only when the result is 2, data is present and
     * "has_selected" is true. Request 300 then moves and request 200 copies; anything else does
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String[] names = null;
        String[] ids = null;

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 2) {
            loadRecentlyViewed();
            dirty = true;
        } else {
            boolean isHasData = false;
            if(resultCode==2&&data!=null&&data.getBooleanExtra("has_selected",false)) {
                isHasData = true;

                names =data.getStringArrayExtra("recipes");
                ids = data.getStringArrayExtra("ids");
            }
            if (requestCode == 300) {
                if (isHasData) {
                    // Uses the adapter's selection, which is unchanged while the operation screen
                    // was open.
                    addDishesToRecipes(names, ids);
                    Toast.makeText(this, "移动成功", Toast.LENGTH_SHORT).show();

                    dirty = true;
                    String textOfRight = rightButton.getText().toString();
                    // The edit UI is reset only if the screen is still in edit mode. The reload
                    // below therefore happens only in that case.
                    if ("完成".equals(textOfRight)) {
                        rightButton.setText("编辑");
                        bindHeader(headerHolder, false);
                        adapter.setEditMode(false);

                        operationBar.setVisibility(View.GONE);
                        addDishView.setVisibility(View.VISIBLE);
                        // A move removed rows from this collection, so the list is reloaded.
                        loadDishes();
                    }
                }
            } else {
                if (requestCode == 200) {
                    if (isHasData) {
                        copyDishesToRecipes(names, ids);
                        Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();

                        dirty = true;
                        String textOfRight = rightButton.getText().toString();
                        if ("完成".equals(textOfRight)) {
                            rightButton.setText("编辑");
                            bindHeader(headerHolder, false);
                            adapter.setEditMode(false);

                            operationBar.setVisibility(View.GONE);
                            // A copy leaves this collection's contents as they were, so no reload
                            // is needed.
                            addDishView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the selected dishes into every target recipe, then soft-deletes them from this one.
     * For each target and dish, any live link row is deleted and a fresh one is inserted with a
     * new time in milliseconds. The target's dish_count grows only when nothing was deleted, meaning
     * the dish was new there. For example, a target with dish_count 5 receiving two dishes, one
     * already present, ends at 6. names and ids are index-aligned, so ids must have at least
     * names.length entries.
     */
    private void addDishesToRecipes(String[] names, String[] ids) {
        ArrayList<DishInfo> selectedDishes = adapter.getSelectedDishes();
        for (int i = 0; i < names.length;i++) {
            for (DishInfo dishInfo : selectedDishes) {
                ContentValues recipe = new ContentValues();
                recipe.put("recipe_id", ids[i]);
                recipe.put("recipe_name", names[i]);
                recipe.put("id", dishInfo.id);
                recipe.put("operation_time", System.currentTimeMillis());
                recipe.put("deleted", 0);

                // This matches only live links. The insert after it therefore leaves exactly one
                // live link for the dish in the target.
                int deleted = db.delete("dish_in_recipe", "recipe_name = ? and id = ? and deleted = 0", new String[]{names[i], dishInfo.id});
                db.insert("dish_in_recipe", null, recipe);


                if (deleted==0) {
                    int count = 0;
                    // If no live recipe row has this name, count stays 0 and the update below
                    // matches nothing.
                    Cursor countCursor = db.rawQuery("select dish_count from recipe where recipe_name = ? and deleted = 0", new String[]{names[i]});

                    if (countCursor != null) {
                        if (countCursor.moveToFirst()) {
                            int dishCount = countCursor.getInt(countCursor.getColumnIndex("dish_count"));
                            count = dishCount + 1;
                        }
                        countCursor.close();

                        if (count < 0) {
                            count = 0;
                        }
                    }

                    ContentValues values = new ContentValues();
                    values.put("dish_count",count);
                    db.update("recipe", values, "recipe_name = ? and deleted = 0", new String[]{names[i]});
                }
            }
        }

        // The selected dishes are soft-deleted from this collection only after every target has
        // its links, which completes the move.
        removeSelectedDishes();
    }

    /**
     * remove选中菜谱
     * @return 是否有选中的菜谱
     */
    private boolean removeSelectedDishes() {
        // Soft-deletes each selected dish's link in this collection by setting deleted to 1 and
        // stamping operation_time. The update does not filter on deleted, so every matched row
        // counts toward deletePoint. dish_count drops by that count, floored at 0. For example,
        // dish_count 4 with three rows updated gives 1; dish_count 2 with three updated gives 0.
        boolean needRemove = false;
        int deletePoint = 0;
        ArrayList<DishInfo> selectedDishes = adapter.getSelectedDishes();
        for (DishInfo dishInfo : selectedDishes) {
            needRemove = true;
            ContentValues values = new ContentValues();
            values.put("operation_time", System.currentTimeMillis());
            values.put("deleted", 1);
            int remove = db.update("dish_in_recipe", values, "recipe_name=? and id=?", new String[]{recipeName, dishInfo.id});
            if (remove != 0) {
                deletePoint++;
            }
        }

        if (deletePoint != 0) {
            // If the recipe row is missing, count stays 0 and the update matches nothing.
            int count = 0;
            Cursor countCursor = db.rawQuery("select dish_count from recipe where recipe_name = ? and deleted = 0", new String[]{recipeName});
            if (countCursor != null) {
                if (countCursor.moveToFirst()) {
                    int dishCount = countCursor.getInt(countCursor.getColumnIndex("dish_count"));
                    count = dishCount - deletePoint;
                }
                countCursor.close();

                if (count < 0) {
                    count = 0;
                }
            }

            ContentValues values = new ContentValues();
            values.put("dish_count",count);
            db.update("recipe", values, "recipe_name = ? and deleted = 0", new String[]{recipeName});
        }
        return needRemove;
    }

    /**
     * Same per-target, per-dish link replacement and dish_count rule as addDishesToRecipes, but
     * the dishes stay in this collection. For example, copying two dishes into two targets makes
     * four link writes, and each target's count rises by the number of dishes it did not already
     * hold live.
     */
    private void copyDishesToRecipes(String[] names, String[] ids) {
        ArrayList<DishInfo> selectedDishes = adapter.getSelectedDishes();
        for (int i = 0; i < names.length;i++) {
            for (DishInfo dishInfo : selectedDishes) {
                ContentValues recipe = new ContentValues();
                recipe.put("recipe_id", ids[i]);
                recipe.put("recipe_name", names[i]);
                recipe.put("id", dishInfo.id);
                recipe.put("operation_time", System.currentTimeMillis());
                recipe.put("deleted", 0);

                int deleted = db.delete("dish_in_recipe", "recipe_name = ? and id = ? and deleted = 0", new String[]{names[i], dishInfo.id});
                db.insert("dish_in_recipe", null, recipe);


                if (deleted==0) {
                    int count = 0;
                    Cursor countCursor = db.rawQuery("select dish_count from recipe where recipe_name = ? and deleted = 0", new String[]{names[i]});

                    if (countCursor != null) {
                        if (countCursor.moveToFirst()) {
                            int dishCount = countCursor.getInt(countCursor.getColumnIndex("dish_count"));
                            count = dishCount + 1;
                        }
                        countCursor.close();

                        if (count < 0) {
                            count = 0;
                        }
                    }

                    ContentValues values = new ContentValues();
                    values.put("dish_count",count);
                    db.update("recipe", values, "recipe_name = ? and deleted = 0", new String[]{names[i]});
                }
            }
        }
    }

    /**
     * A null or empty name returns false with no write at all, including the description. A
     * changed name is rejected with a toast if a live collection already uses it. The
     * 150-character description limit is checked only on that rename path, so a 151-character
     * description with an unchanged name goes straight to updateRecipe. A null cursor skips both
     * checks.
     */
    private boolean saveRecipe(String recipe, String content) {
        boolean changed = false;
        if (recipe == null || "".equals(recipe)){
            return changed;
        }

        if (!recipeName.equals(recipe)) {
            Cursor cursor = db.rawQuery("select recipe_name from recipe where recipe_name = ? and deleted = 0", new String[]{recipe});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Toast.makeText(this, "该名字已存在", Toast.LENGTH_SHORT).show();
                    cursor.close();
                    return changed;
                }
                cursor.close();
                if (content != null && !"".equals(content)&&content.length()>150) {
                    Toast.makeText(this, "描述内容太长了，请控制在150字以内!", Toast.LENGTH_SHORT).show();
                    return changed;
                }

            }
        }

        changed = updateRecipe(recipe, content);
        return changed;
    }

    /**
     * A rename updates the recipe row and every link row that carries the trimmed old name,
     * without a deleted filter. operation_time is stamped only on the recipe row. recipeName and
     * the title change only if the recipe row update matched. Returns true when either the rename
     * or the description update changed a row.
     */
    private boolean updateRecipe(String newName, String content) {
        boolean changed = false;
        // 默认菜单不改名，但仍更新描述
        if (newName.equals("我的菜单")) {
            changed = false;
        } else if (newName.equals("我的文章")) {
            changed = false;
        } else {
            if (!recipeName.equals(newName)) {
                ContentValues values = new ContentValues();
                values.put("recipe_name", newName);
                values.put("operation_time", System.currentTimeMillis());

                int result = db.update("recipe", values, "recipe_name = ? ", new String[]{recipeName.trim()});
                ContentValues linkValues = new ContentValues();
                linkValues.put("recipe_name", newName);
                db.update("dish_in_recipe", linkValues, "recipe_name = ? ", new String[]{recipeName.trim()});
                if (result != 0) {
                    recipeName = newName;
                    titleMiddle.setText(recipeName);

                    changed = true;
                }
            }
        }

        // The description is written only when it is non-empty and differs from the stored value,
        // so clearing it to empty is not stored. It is matched on recipeName, which is already the
        // new name if the rename succeeded.
        if (content != null && !"".equals(content)&& !content.equals(this.content)) {
            ContentValues values = new ContentValues();
            values.put("descr", content);
            int result = db.update("recipe", values, "recipe_name=?", new String[]{recipeName});
            if (result != 0) {
                this.content = content;

                changed = true;
            }
        }
        return changed;
    }

    /**
     * Writes the header's description first, matched on recipeName. Then each recent dish is
     * linked into collection name, unless any link row for that pair already exists; soft-deleted
     * links count too. Each added dish raises dish_count by one. Afterwards both pending lists are
     * cleared and the list reloads.
     */
    private void addSelectedDishes(String name, String content) {
        if (content !=null && !"".equals(content)&& !content.equals(this.content)) {
            ContentValues values = new ContentValues();
            values.put("descr", content);
            int result = db.update("recipe", values, "recipe_name=?", new String[]{recipeName});
            if (result != 0) {
                this.content = content;
            }
        }
        // loadRecentlyViewed calls this only with a non-empty list. This early return also leaves
        // selectedIds uncleared.
        if (recentDishes == null || recentDishes.size() <= 0) {
            return;
        }
        for (SearchResultDishInfo dishInfo : recentDishes) {
            //1.如果已经存在就不再存到菜谱里
            Cursor recipeCursor = db.rawQuery("select * from dish_in_recipe where recipe_name = ? and id = ?", new String[]{name, dishInfo.id});
            if (recipeCursor != null && recipeCursor.moveToNext()) {
                recipeCursor.close();
                continue;
            }
            if(recipeCursor!=null) {
                recipeCursor.close();
            }


            ContentValues values;
            values = new ContentValues();
            values.put("id", dishInfo.id);
            values.put("name", dishInfo.title);
            values.put("photo", dishInfo.titlepic);
            values.put("descr", dishInfo.smalltext);
            values.put("item_type", dishInfo.item_type);
            values.put("cook_step", dishInfo.step);
            values.put("cook_time", dishInfo.make_time);
            values.put("dish_kouwei", dishInfo.kouwei);
            values.put("cook_gongyi", dishInfo.gongyi);
            values.put("operation_time", System.currentTimeMillis());
            values.put("deleted", 0);
            values.put("rate", dishInfo.rate);
            // Deleting by id first replaces any existing collection row for the dish, soft-deleted
            // or not, with a fresh live copy.
            db.delete("collection", "id = ?", new String[]{dishInfo.id});
            long result_add = db.insert("collection", null, values);
            // The link and count update happen only when the collection insert succeeded;
            // SQLiteDatabase.insert returns -1 on error.
            if (result_add != -1) {
                values = new ContentValues();
                values.put("recipe_id", recipeId);
                values.put("recipe_name", name);
                values.put("id", dishInfo.id);
                values.put("operation_time", System.currentTimeMillis());
                values.put("deleted", 0);

                db.insert("dish_in_recipe", null, values);
                // count starts at 0, so a missing live recipe row leads to an update that matches
                // nothing.
                int count = 0;
                Cursor countCursor = db.rawQuery("select dish_count from recipe where recipe_name = ? and deleted = 0", new String[]{name});
                if (countCursor != null) {
                    if (countCursor.moveToFirst()) {
                        int dishCount = countCursor.getInt(countCursor.getColumnIndex("dish_count"));
                        count = dishCount + 1;
                    }
                    countCursor.close();
                }

                values = new ContentValues();
                values.put("dish_count",count);
                db.update("recipe", values, "recipe_name = ? and deleted = 0", new String[]{name});
            }
        }
        selectedIds.clear();
        recentDishes.clear();
        Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
        loadDishes();
    }

    /**
     * Rebuilds recentDishes from the ids in selectedIds, reading each from recently_viewed and
     * skipping ids with no row. Type 0 gets a decoded description, and type 1 gets its cooking
     * fields. Only types below 2 are kept. A non-empty result is then added to the collection
     * named in the header's title field.
     */
    private void loadRecentlyViewed() {
        recentDishes.clear();
        Cursor cursor;

        for (Integer id : selectedIds) {
            cursor = db.rawQuery("select * from recently_viewed where id = ?", new String[]{String.valueOf(id)});

            if (cursor != null && cursor.moveToNext()) {
                SearchResultDishInfo item = new SearchResultDishInfo();
                item.item_type = cursor.getInt(cursor.getColumnIndex("item_type"));
                item.id = String.valueOf(id);
                item.title = cursor.getString(cursor.getColumnIndex("name"));
                item.titlepic = cursor.getString(cursor.getColumnIndex("photo"));

                int itemId = 0;
                try {
                    // A non-numeric id leaves itemId at 0, which is then passed to decodeUrlParam
                    // for type 0.
                    itemId = Integer.parseInt(item.id);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                switch (item.item_type) {
                    case 0:
                        item.smalltext = com.caltarel.meishi.codec.CommonUtils.decodeUrlParam(itemId, cursor.getString(cursor.getColumnIndex("descr")));
                        break;
                    case 1:
                        item.step = cursor.getString(cursor.getColumnIndex("cook_step"));
                        item.make_time = cursor.getString(cursor.getColumnIndex("cook_time"));
                        item.kouwei = cursor.getString(cursor.getColumnIndex("dish_kouwei"));
                        item.gongyi = cursor.getString(cursor.getColumnIndex("cook_gongyi"));
                        item.rate = cursor.getFloat(cursor.getColumnIndex("rate"));
                        item.is_video = cursor.getInt(cursor.getColumnIndex("is_video"));
                        break;
                }
                if (item.item_type < 2) {
                    recentDishes.add(item);
                }
            }
            if(cursor!=null) {
                cursor.close();
            }
        }

        if (recentDishes.size() > 0) {
            String title = null;
            String descr = null;
            if (adapter != null) {
                // bindHeader refills titleEdit with recipeName on every bind. Outside edit mode,
                // this therefore yields the current collection name.
                title = headerHolder.titleEdit.getText().toString();
                descr = headerHolder.descrEdit.getText().toString();
            }
            // title can be null only when adapter is null, because the header is built in the same
            // showDishes call that sets the adapter.
            if (title == null) {
                title = recipeName;
            }

            addSelectedDishes(title, descr);
        }
    }
}
