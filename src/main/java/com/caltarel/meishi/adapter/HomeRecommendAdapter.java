/*
 * Backs the home feed list: recipes are shown two per row, followed by one footer row. The footer
 * is a loading view while the list is empty and a feedback button once recipes exist. The
 * constructor copies the given recipes and sizes each square tile from the screen width, and
 * updateRecipes later appends to or replaces them. Each bound row gets a RecipeClickListener that
 * opens a detail screen on tap and, on long press, shows a shared like/dislike popup placed over
 * anchorView. Feedback and like requests go through FeedbackRequests and report their outcome in a
 * centered toast; a successful dislike is also passed to OnDislikeListener.
 */
package com.caltarel.meishi.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.CommonDialogs;
import com.caltarel.meishi.R;
import com.caltarel.meishi.action.FeedbackRequests;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.category.TagCache;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.mode.HomeResultCustomizedRecipe;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.ui.ArticleDetailActivity;
import com.caltarel.meishi.ui.CookDetailActivity;
import com.caltarel.meishi.ui.MainActivity2;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.util.LoginErrorToast;
import com.caltarel.meishi.util.NetStateCache;
import com.caltarel.meishi.view.ActionPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class HomeRecommendAdapter extends BaseAdapter{
    
    /**
     * Backing list owned by the adapter; two entries make one row, index 2*row on the left and
     * 2*row+1 on the right.
     */
    List<HomeResultCustomizedRecipe> recipes;
    private String sourceTag;
    Context context;
    ImageLoaderHelper imageLoader;
    /**
     * Side length in pixels of each square recipe tile, fixed at construction from the screen
     * width.
     */
    int itemSize;
    /**
     * View the like popup is shown against; while it is null a long press logs its event but shows
     * nothing.
     */
    View anchorView;
    /**
     * Created on the first long press that has an anchor, then reused for every later one.
     */
    private ActionPopupWindow likePopup;
    private OnDislikeListener dislikeListener;

    public HomeRecommendAdapter(Context context, ImageLoaderHelper imageLoader,
                                List<HomeResultCustomizedRecipe> recipes, String sourceTag,
                                View anchorView, OnDislikeListener dislikeListener) {
        this.sourceTag = sourceTag;
        this.imageLoader = imageLoader;
        this.context = context;
        this.anchorView = anchorView;
        this.dislikeListener = dislikeListener;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics(); 
        windowManager.getDefaultDisplay().getMetrics(dm);
        int res = dm.widthPixels;
        itemSize = computeItemWidth(res);
        // Copied into a fresh list, so later updateRecipes calls do not modify the caller's list;
        // a null argument leaves the feed empty.
        this.recipes = new ArrayList<HomeResultCustomizedRecipe>();
        if (recipes != null) {
			this.recipes.addAll(recipes);
		}
    }
    
    /**
     * Splits the screen width into two equal columns after removing a 10dp margin on each side and
     * one 10dp gap between them. If 10dp converts to 30px, a 1080px screen gives (1080 - 60 - 30)
     * / 2 = 495px per tile.
     */
    int computeItemWidth(int screenWidth) {
        int padding = DensityUtils.dip2px(context, 10.0F);
        int middleSpace = padding;
        int width = (int) ((screenWidth - 2*padding - middleSpace)/2.0);
        return width;
    }

	/**
	 * With needClear false the new recipes are appended after the existing ones, as for a next
	 * page; with true they replace them. anchorView is replaced on every call, so passing null
	 * here turns the long-press popup off.
	 */
	public void updateRecipes(List<HomeResultCustomizedRecipe> recipes,boolean needClear,
			View anchorView) {
		this.anchorView = anchorView;
		if (needClear) {
			this.recipes.clear();
		}
		if (recipes != null) {
			this.recipes.addAll(recipes);
		}
		notifyDataSetChanged();
	}

    @Override
    public int getCount() {
        // One row per pair, rounding up, plus the footer row: 5 recipes give (5+1)/2 = 3 rows and
        // a count of 4, and an empty list gives just the footer.
        int count = (recipes.size() +1)/2 + 1;
        return count;
    }
    
    @Override
    public int getItemViewType(int position) {
        if (recipes.size()>0 ) {
            if (position< (recipes.size()+1) / 2) {
                return 0;
            }
            return 2;
        }else{
            return 1;
        }
        
    }
    
    @Override
    public int getViewTypeCount() {
        return 3;
    }
	
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * Caches the six child views of a two-tile row and attaches itself to the row as its tag, so
     * recycled rows skip the lookups.
     */
    static class RecipeViewHolder {
        View container;
        ImageView leftImage;
        TextView leftName;
        View rightContainer;
        ImageView rightImage;
        TextView rightName;
        
        RecipeViewHolder(View view) {
            view.setTag(this);
            container = view.findViewById(R.id.rl_recipe1);
            leftImage = (ImageView) view.findViewById(R.id.iv_recipe1);
            leftName = (TextView) view.findViewById(R.id.tv_recipe1_name);
            
            rightContainer = view.findViewById(R.id.rl_recipe2);
            rightImage = (ImageView) view.findViewById(R.id.iv_recipe2);
            rightName = (TextView) view.findViewById(R.id.tv_recipe2_name);
        }
    }
    
    private View loadingFooter;
    private View feedbackFooter;
    
    /**
     * Each footer is inflated once, and that same instance is returned on every call instead of
     * using convertView.
     */
    private View getLoadingFooter() {
        if (loadingFooter == null) {
            loadingFooter = View.inflate(context, R.layout.footer_common_loading, null);
        }
        return loadingFooter;
    }
    
    private View getFeedbackFooter() {
        if (feedbackFooter == null) {
            feedbackFooter = View.inflate(context, R.layout.fragment_home_footer_feedback, null);  
            Button feedBack = (Button) feedbackFooter.findViewById(R.id.btn_feedback);
            feedBack.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	StatisticsHelper.logEvent(MainActivity2.instance, sourceTag, "cnxh_all_fb_click");
                    showDislikeDialog();
                }
            });
        }
        return feedbackFooter;
    }
    
    /**
     * Shows a multi-choice dialog built from the tag cache's guess-like options. The listener's
     * selected list lives only as long as that one dialog, so each dialog starts with nothing
     * selected.
     */
    private void showDislikeDialog() {
        List<String> options = TagCache.getInstance(context).getGuessLike();
        CommonDialogs.showFeedbackDialog(context, "不喜欢", options, new CommonDialogs.FeedbackListener<String>() {
            List<String> selected =new ArrayList<String>();

            @Override
            public void onOptionChecked(AlertDialog dialog, String option,
                    boolean isChecked) {
                if (isChecked) {
                    // Keeps a repeated check of the same option from adding it twice.
                    if (!selected.contains(option)) {
                        selected.add(option);
                    }
                } else {
                    selected.remove(option);
                }
            }
            
            @Override
            public void onMoreClick(AlertDialog dialog,View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                StatisticsHelper.logEvent(MainActivity2.instance, sourceTag, "cnxh_all_fb_jumpUmeng_click");
                Navigator.openFeedback(context);
            }

            @Override
            public void onConfirm(AlertDialog dialog, View view) {
            	StatisticsHelper.logEvent(MainActivity2.instance, sourceTag, "cnxh_all_fb_comfirm_click");
                // At least one option is required; otherwise the dialog stays open and a prompt
                // toast is shown.
                if (selected.size()>=1 ) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    final StringBuilder sb = new StringBuilder();
                    for (String str : selected) {
                        sb.append(str).append(",");
                    }
                    // Drops the trailing comma, so options a and b are sent as a,b; the list is
                    // non-empty here, so there is always a comma to remove.
                    sb.deleteCharAt(sb.length()-1);
                    // Without a connection no request is made and only the network toast shows.
                    if (NetStateCache.isNetworkConnected(context)) {
                        FeedbackRequests.sendFeedback(3, sb.toString(), null, -1,
                                null,new ContextResponseListener(context,"") {

                            @Override
                            public void onBaseResponse(Object response) {
                                BaseResult result = (BaseResult) response;
                                // A result code of 1 counts as success: the server message is
                                // shown when present, otherwise a thank-you text. Any other code,
                                // a null result or a network error shows the server message if
                                // there is one, or else a generic retry text.
                                if (result != null && result.code == 1) {
                                    if (!TextUtils.isEmpty(result.msg)) {
                                        LoginErrorToast.showCenteredLoginError(context, result.msg);
                                    }  else{
                                        LoginErrorToast.showCenteredLoginError(context,"谢谢您的反馈");
                                    }
                                } else {
                                    if (result != null && !TextUtils.isEmpty(result.msg)) {
                                        LoginErrorToast.showCenteredLoginError(context, result.msg);
                                    } else  {
                                        LoginErrorToast.showCenteredLoginError(context, "吃得太撑，稍后再试吧");
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LoginErrorToast.showCenteredLoginError(context, "吃得太撑，稍后再试吧");
                            }
                        });
                    }  else{
                        LoginErrorToast.showCenteredLoginError(context, "网络不可用");
                    }
                } else {
                    LoginErrorToast.showCenteredLoginError(context, "请至少选择一项");
                }
            }
        });
    }
    
    private View getRecipeRowView(int position, View convertView) {
        RecipeViewHolder holder;
        
        // Tile sizes are set only when a row is inflated; recycled rows keep the size set then.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fragment_home_tj_recipe_item2, null);
            holder = new RecipeViewHolder(convertView);
            holder.container.getLayoutParams().width  = itemSize;
            holder.container.getLayoutParams().height  = itemSize;
            holder.rightContainer.getLayoutParams().width  = itemSize;
            holder.rightContainer.getLayoutParams().height  = itemSize;
        }else{
            holder = (RecipeViewHolder) convertView.getTag();
        }
        
        //绑定数据
        HomeResultCustomizedRecipe recipe1 = null;
        // With 5 recipes, row 2 takes index 4 on the left and leaves the right empty, since index
        // 5 is past the end.
        if ( position *2 < recipes.size()) {
            recipe1 = recipes.get(position *2);
        }
        HomeResultCustomizedRecipe recipe2 = null;
        if ((position *2 + 1) < recipes.size()) {
            recipe2 = recipes.get(position*2 +1);
        }
        // A new listener is made on every bind, so a recycled row never acts on the recipes it
        // showed before.
        RecipeClickListener listener = new RecipeClickListener(recipe1, recipe2);
        if (recipe1 != null) {
            holder.container.setVisibility(View.VISIBLE);
            holder.container.setOnClickListener(listener);
            holder.container.setOnLongClickListener(listener);
            holder.leftName.setText(recipe1.title);
            if (!TextUtils.isEmpty(recipe1.titlepic)) {
                imageLoader.loadImage(recipe1.titlepic, holder.leftImage);
            }
        }else{
            // INVISIBLE rather than GONE keeps the empty slot's space, so the row keeps its
            // layout.
            holder.container.setVisibility(View.INVISIBLE);
        }
        
        if (recipe2 != null) {
            holder.rightContainer.setVisibility(View.VISIBLE);
            holder.rightContainer.setOnClickListener(listener);
            holder.rightContainer.setOnLongClickListener(listener);
            holder.rightName.setText(recipe2.title);
            if (!TextUtils.isEmpty(recipe2.titlepic)) {
                imageLoader.loadImage(recipe2.titlepic, holder.rightImage);
            }
        }else{
            holder.rightContainer.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        View view = null;
        // Dispatches on the same three types that getViewTypeCount reports; any other value falls
        // back to a recipe row.
        switch (getItemViewType(position)) {
        case 0:
            view = getRecipeRowView(position, convertView);
            break;
        case 1:
            view = getLoadingFooter();
            break;
        case 2: 
            view = getFeedbackFooter();
            break;

        default:
            view = getRecipeRowView(position, convertView);
            break;
        }
        return view;
    }
    
    /**
     * Shared by both tiles of one row; the tapped tile is told apart by its view id.
     */
    class RecipeClickListener implements OnClickListener, OnLongClickListener {
        
        HomeResultCustomizedRecipe recipe1;
        HomeResultCustomizedRecipe recipe2;

        RecipeClickListener(HomeResultCustomizedRecipe recipe1,HomeResultCustomizedRecipe recipe2) {
         this.recipe1 = recipe1;
         this.recipe2 = recipe2;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.rl_recipe1:
                StatisticsHelper.logEvent(context, sourceTag, "cnxh_dish_Click");
                if (recipe1 != null) {
                    // An is_recipe of 1 opens the recipe detail screen and any other value opens
                    // the article screen; both receive the id and the same extras.
                    openDetail(recipe1.is_recipe == 1, recipe1.id);
                }
                
                break;
            case R.id.rl_recipe2:
            	StatisticsHelper.logEvent(context, sourceTag, "cnxh_dish_Click");
            	if (recipe2 != null) {
                    openDetail(recipe2.is_recipe == 1, recipe2.id);
                }
                break;
            default:
                break;
            }
        }

        private void openDetail(boolean isRecipe, String id) {
            if (isRecipe) {
                Intent intent = new Intent(context, CookDetailActivity.class);
                intent.putExtra("dish_id", id);
                intent.putExtra("pre_title", "返回");
                intent.putExtra("from_home_like", "1");
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, ArticleDetailActivity.class);
                intent.putExtra("dish_id", id);
                intent.putExtra("pre_title", "返回");
                intent.putExtra("from_home_like", "1");
                context.startActivity(intent);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            switch (view.getId()) {
            case R.id.rl_recipe1:
            	StatisticsHelper.logEvent(context, sourceTag, "cnxh_dish_longClick");
            	if (recipe1 != null) {
                    showLikePopup(recipe1, view);
                }
                break;
            case R.id.rl_recipe2:
            	StatisticsHelper.logEvent(context, sourceTag, "cnxh_dish_longClick");
            	if (recipe2 != null) {
                    showLikePopup(recipe2, view);
                }
                break;
            default:
                break;
            }
            // Returning true consumes the long press, so the tile's click does not fire as well.
            return true;
        }
        
    }
    
    /**
     * The popup and its label setup are built once, but the like and dislike handlers are set
     * again on every call so they act on the recipe that was just long-pressed.
     */
    private void showLikePopup(final HomeResultCustomizedRecipe recipe,View view) {
        if (anchorView == null) {
            return;
        }
        View popupView;
        if (likePopup == null) {  
            likePopup = new ActionPopupWindow(MainActivity2.instance,5,null);
            popupView = likePopup.getContentView();
            TextView leftTextView = (TextView) popupView.findViewById(R.id.tv_like);
            TextView rightTextView = (TextView) popupView.findViewById(R.id.tv_hate);
            leftTextView.setTextColor(Color.parseColor("#FFFFFF"));
            leftTextView.setText("喜欢");
            rightTextView.setTextColor(Color.parseColor("#FFFFFF"));
            rightTextView.setText("不喜欢");
        } else {
            popupView = likePopup.getContentView();
        }
        View llLike = popupView.findViewById(R.id.ll_like);
        llLike.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	StatisticsHelper.logEvent(context, sourceTag, "cnxh_like_Click");
            	if (recipe != null) {
                    sendLikeRequest(recipe, 1);
                }
                likePopup.dismiss();
            }
        });
        View llHate = popupView.findViewById(R.id.ll_hate);
        llHate.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	StatisticsHelper.logEvent(context, sourceTag, "cnxh_unlike_Click");
            	if (recipe != null) {
                    sendLikeRequest(recipe, 0);
                }
                likePopup.dismiss();
            }
        });
        int[] location = new int[2];
        // The pressed tile's window coordinates become the popup's offset from anchorView's
        // top-left, placing the popup over that tile.
        view.getLocationInWindow(location);
        likePopup.setAnimationStyle(R.style.CustomPopupAnim_CENTER);
        likePopup.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, location[0], location[1]);
    }
    
    /**
     * likeType is 1 from the like button and 0 from the dislike button; without a connection only
     * a toast is shown and nothing is sent.
     */
    private void sendLikeRequest(final HomeResultCustomizedRecipe recipe,final int likeType) {
        if (recipe != null) {
            if (!NetStateCache.isNetworkConnected(context)) {
                LoginErrorToast.showCenteredLoginError(context, "网络不可用");
                return;
            }
            FeedbackRequests.sendFeedback(2, null, null, likeType, recipe.id, new ContextResponseListener(context,"") {

                    @Override
                    public void onBaseResponse(Object response) {
                        BaseResult result = (BaseResult) response;
                        if (result != null && result.code == 1) {
                            // Only a successful dislike notifies the listener, passing the
                            // adapter's own backing list together with the disliked recipe.
                            if (likeType == 0 && dislikeListener != null) {
                                dislikeListener.onDisliked(recipes, recipe);
                            }
                            if (!TextUtils.isEmpty(result.msg)) {
                                LoginErrorToast.showCenteredLoginError(context, result.msg);
                            }

                        } else {
                            if (result != null && !TextUtils.isEmpty(result.msg)) {
                                LoginErrorToast.showCenteredLoginError(context, result.msg);
                            } else {
                                LoginErrorToast.showCenteredLoginError(context,"吃得太撑，稍后再试吧");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoginErrorToast.showCenteredLoginError(context, "吃得太撑，稍后再试吧");
                    }
                });
        }
    }
    
    /**
     * Receives the adapter's recipe list and the recipe once the server accepts a dislike.
     */
    public interface OnDislikeListener{
        void onDisliked(List<HomeResultCustomizedRecipe> recipes,HomeResultCustomizedRecipe recipe);
    }

}
