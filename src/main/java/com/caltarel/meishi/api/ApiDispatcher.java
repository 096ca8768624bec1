/*
 * Turns a response body into a parsed result object, choosing the parser from the request URL the
 * body came from. The single static dispatch method removes the scheme and host from the URL and
 * compares what is left, query string included, against a fixed set of endpoint strings. It then
 * hands the raw body to the matching ResultParser method. Anything that matches no entry is parsed
 * generically as the class the caller supplies. No state is kept between calls, so each result
 * depends only on the three arguments.
 */
package com.caltarel.meishi.api;

import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.PersonTailorResult;
import com.caltarel.meishi.netresponse.PersonTailorSaveResult;

import org.json.JSONException;

/**
 * Holds only a static method and no fields, so nothing here needs an instance.
 */
public final class ApiDispatcher {

    /**
     * Returns null when urlString is null and for the two endpoints whose branches are empty;
     * otherwise it returns whatever the chosen parser returns. A JSONException from any parser is
     * not caught, so it reaches the caller. htmlContent is passed on unchanged, and clz is used
     * only by the final fallback branch.
     */
    public static BaseResult dispatch(String urlString, String htmlContent, Class<BaseResult> clz) throws JSONException {
        // Starting at null is what makes a null URL and the empty branches yield null without any
        // parsing.
        BaseResult parseResult = null;
        // Only the URL is checked; a null htmlContent still goes to whichever parser is chosen.
        if (urlString != null) {
            // The same path stands under several hosts, so the path picks the parser.
            String path = urlString.replaceFirst("^https?://[^/]+", "");
            if (path.equals("/v5/show.php")) {
                parseResult = ResultParser.parseNewAd(htmlContent);
            } else if (path.equals("/v2/s_index.php")) {
                // Every condition is an exact match on a distinct string, so at most one branch
                // can fire and reordering the branches would not change any result.
                parseResult = ResultParser.parseSearchHome(htmlContent);
            } else if (path.equals("/v5/search_category.php")) {
                parseResult = ResultParser.parseSearchByKeywords(htmlContent);
            } else if (path.equals("/v5/recipe_info.php")) {
                parseResult = ResultParser.parseDishCookDetailOther(htmlContent);
            } else if (path.equals("/v2/do_zan.php")) {
                // The version directory is part of the key: "/v5/do_zan.php?format=json" further
                // down goes to parseDoZan instead.
                parseResult = ResultParser.parseZanWorks(htmlContent);
            } else if (path.equals("/v5/reg.php")) {
                parseResult = ResultParser.parseMsjRegister(htmlContent);
            } else if (path.equals("/v5/login.php")) {
                parseResult = ResultParser.parseMsjLogin(htmlContent);
            } else if (path.equals("/v2/forgot_pw.php")) {
                parseResult = ResultParser.parseGetPassword(htmlContent);
            } else if (path.equals("/v2/shicai_detail.php")) {
                // The same file name under "/v2/" and "/v5/" selects different parsers here and in
                // the next branch.
                parseResult = ResultParser.parseMaterialDetail(htmlContent);
            } else if (path.equals("/v5/shicai_detail.php")) {
                parseResult = ResultParser.parseMaterialDetailNutrition(htmlContent);
            } else if (path.equals("/v5/pl_list.php")) {
                parseResult = ResultParser.parseDishCommentList(htmlContent);
            } else if (path.equals("/v2/pub_pl.php")) {
                // "/v2/pub_pl.php" and "/v5/pub_pl.php" are separate keys; the v5 one is handled
                // much later by parseBaseResultJ.
                parseResult = ResultParser.parseDishCommentSend(htmlContent);
            } else if (path.equals("/v2/reply_pl.php")) {
                // The reply endpoint uses the Alt variant, not the parser of the branch just
                // above.
                parseResult = ResultParser.parseDishCommentSendAlt(htmlContent);
            } else if (path.equals("/v5/news_cook_others.php")) {
                parseResult = ResultParser.parseWorksList(htmlContent);
            } else if (path.equals("/v5/news_cook_one.php")) {
                parseResult = ResultParser.parseWorksDetail(htmlContent);
            } else if (path.equals("/v2/get_cook_pl.php")) {
                parseResult = ResultParser.parseWorksCommentList(htmlContent);
            } else if (path.equals("/v2/pub_cook_pl.php")) {
                // Uses the B variant of the comment-send parser, which differs from both the plain
                // and the Alt variant above.
                parseResult = ResultParser.parseDishCommentSendB(htmlContent);
            } else if (path.equals("/v2/zan_news_cook.php")) {
                parseResult = ResultParser.parseWorksZan(htmlContent);
            } else if (path.equals("/v5/vendor_callback.php")) {
                parseResult = ResultParser.parseAuthorizeLogin(htmlContent);
            } else if (path.equals("/v5/tj_3can1.php")) {
                // The trailing "1" in the next key is literal; "/v5/class_list.php" would not
                // match it.
                parseResult = ResultParser.parseMenuList(htmlContent);
            } else if (path.equals("/v5/class_list1.php")) {
                parseResult = ResultParser.parseMenuListLanmu(htmlContent);
            } else if (path.equals("/v5/shiliao.php?format=json")) {
                // A query in the key must match exactly, so "/v5/shiliao.php?format=json&x=1", or
                // the same parameters in another order, goes to the fallback.
                parseResult = ResultParser.parseShiliao(htmlContent);
            } else if (path.equals("/v5/shiliao_list1.php")) {
                parseResult = ResultParser.parseShiliaoList(htmlContent);
            } else if (path.equals("/v5/shiliao_list.php?st=shicai")) {
                // Only the exact query "st=shicai" is recognised for this file; other values fall
                // through.
                parseResult = ResultParser.parseShiliaoMaterialList(htmlContent);
            } else if (path.equals("/v5/health_main.php?format=json")) {
                parseResult = ResultParser.parseHealth(htmlContent);
            } else if (path.equals("/v2/recipe_lists.php")) {
                parseResult = ResultParser.parseRecipeList(htmlContent);
            } else if (path.equals("/v5/caidans_list1.php")) {
                parseResult = ResultParser.parseCaidanList(htmlContent);
            } else if (path.equals("/v2/do_pl.php")) {
                // This path and "/v5/comment_del.php" in the next branch both end up in
                // parseDelUserComment.
                parseResult = ResultParser.parseDelUserComment(htmlContent);
            } else if (path.equals("/v5/comment_del.php")) {
                parseResult = ResultParser.parseDelUserComment(htmlContent);
            } else if (path.equalsIgnoreCase("/v2/do_news_my.php")) {
                // This is the only branch compared with equalsIgnoreCase, so "/V2/DO_NEWS_MY.PHP"
                // also matches. Every other key needs the exact case.
                parseResult = ResultParser.parseDelUserWorks(htmlContent);
            } else if (path.equals("/v5/user_fans.php") || path.equals("/v5/user_follows.php")) {
                // Either of the two paths in the condition selects the same parser.
                parseResult = ResultParser.parseUserFollowList(htmlContent);
            } else if (path.equals("/v2/add_follow.php")) {
                parseResult = ResultParser.parseFollow(htmlContent);
            } else if (path.equals("/v5/recipe_list.php")) {
                parseResult = ResultParser.parseRecipeDetail(htmlContent);
            } else if (path.equals("/v5/zt1.php")) {
                parseResult = ResultParser.parseZhuanTiList(htmlContent);
            } else if (path.equals("/v5/s_rel2.php")) {
                parseResult = ResultParser.parseSearchGuessingWord(htmlContent);
            } else if (path.equals("/v5/sync_fav.php")) {
                parseResult = ResultParser.parseDishCollectionSync(htmlContent);
            } else if (path.equals("/v2/fav_do_caidan.php")) {
                parseResult = ResultParser.parseCollectRecipe(htmlContent);
            } else if (path.equals("/v5/sync_fav_caidan.php")) {
                // The v5 path is parsed here, while the "/v2/" path of the same name in the next
                // branch returns null instead of reaching the fallback.
                parseResult = ResultParser.parseRecipeCollectionSync(htmlContent);
            } else if (path.equals("/v2/sync_fav_caidan.php")) {
                // no parser for this endpoint, the result stays null
            } else if (path.equals("/v5/user_info.php?ut=fav_caidan")) {
                // Only the exact query "ut=fav_caidan" is recognised for user_info.php.
                parseResult = ResultParser.parseCollectedCaiDan(htmlContent);
            } else if (path.equals("/v5/official_topic.php")) {
                // Without a query official_topic.php uses one parser; with exactly "?ut=list" it
                // uses the list parser in the next branch.
                parseResult = ResultParser.parseOfficialRecipeDetail(htmlContent);
            } else if (path.equals("/v5/official_topic.php?ut=list")) {
                parseResult = ResultParser.parseOfficialRecipeDetailList(htmlContent);
            } else if (path.equals("/v5/season_list.php")) {
                parseResult = ResultParser.parseSeasonMaterialList(htmlContent);
            } else if (path.equals("/v5/top_new.php?ut=home_list")) {
                // The "/v5/top_new.php" branches split on the query. "ut=home_list" goes here and
                // t values 1 to 8 are spread over the following five parsers. Any other query, or
                // none, goes to the fallback.
                parseResult = ResultParser.parseHotHomeList(htmlContent);
            } else if (path.equals("/v5/top_new.php?t=1")
                    || path.equals("/v5/top_new.php?t=6")
                    || path.equals("/v5/top_new.php?t=7")) {
                // Three t values share parseHot.
                parseResult = ResultParser.parseHot(htmlContent);
            } else if (path.equals("/v5/top_new.php?t=2")
                    || path.equals("/v5/top_new.php?t=4")) {
                // t=2 and t=4 share the simple variant.
                parseResult = ResultParser.parseHotSimple(htmlContent);
            } else if (path.equals("/v5/top_new.php?t=3")) {
                parseResult = ResultParser.parseHotWithFt(htmlContent);
            } else if (path.equals("/v5/top_new.php?t=5")) {
                parseResult = ResultParser.parseHotWithIcon(htmlContent);
            } else if (path.equals("/v5/top_new.php?t=8")) {
                parseResult = ResultParser.parseHotWithRecipes(htmlContent);
            } else if (path.equals("/v5/lsb_news.php")) {
                parseResult = ResultParser.parseMeishiquan(htmlContent);
            } else if (path.equals("/v5/packlist.php")) {
                parseResult = ResultParser.parseDataPackage(htmlContent);
            } else if (path.equals("/v5/softs.php")) {
                parseResult = ResultParser.parseRecommendSoft(htmlContent);
            } else if (path.equals("/android_version.php")) {
                // This key has no version directory, so only a URL whose path is directly
                // "/android_version.php" reaches it.
                parseResult = ResultParser.parseCheckUpdate(htmlContent);
            } else if (path.equals("/v2/modi_userinfo.php")) {
                parseResult = ResultParser.parseModifyUserInfo(htmlContent);
            } else if (path.equals("/v2/sc_rel2.php")) {
                parseResult = ResultParser.parseMaterialHotWords(htmlContent);
            } else if (path.equals("/v2/sc_rel2.php?ih=1")) {
                // Adding exactly "?ih=1" to the sc_rel2 path switches to the Alt parser.
                parseResult = ResultParser.parseMaterialHotWordsAlt(htmlContent);
            } else if (path.equals("/v2/session_count.php")) {
                parseResult = ResultParser.parseAppUserNumber(htmlContent);
            } else if (path.equals("/v5/do_fav_recipe.php")) {
                // no parser for this endpoint, the result stays null
            } else if (path.equals("/v3/send_reg_mobile_code.php")) {
                // The lettered parseBaseResult methods (plain, Alt, B and onward) are separate
                // calls, one per endpoint or group. The do_fav_recipe branch just above parses
                // nothing and returns null.
                parseResult = ResultParser.parseBaseResult(htmlContent);
            } else if (path.equals("/v3/valid_mobile_code.php")) {
                parseResult = ResultParser.parseBaseResultAlt(htmlContent);
            } else if (path.equals("/r.php")) {
                // Like the update-check key, "/r.php" sits at the root with no version directory.
                parseResult = ResultParser.parseMsjRegisterV2(htmlContent);
            } else if (path.equals("/v3/send_resetpw_mobile_code.php")) {
                parseResult = ResultParser.parseBaseResultB(htmlContent);
            } else if (path.equals("/v3/mobile_reset_pw.php")) {
                parseResult = ResultParser.parseBaseResultC(htmlContent);
            } else if (path.equals("/v5/foodcircle_index4.php?format=json")) {
                parseResult = ResultParser.parseTopicInfo(htmlContent);
            } else if (path.equals("/v5/hot_topic_more3.php?format=json")) {
                parseResult = ResultParser.parseMoreHotTopic(htmlContent);
            } else if (path.equals("/v5/topic_list3.php?format=json")) {
                parseResult = ResultParser.parseTopicColumn(htmlContent);
            } else if (path.equals("/v5/foodcircle_search.php?format=json")) {
                parseResult = ResultParser.parseTopicSearch(htmlContent);
            } else if (path.equals("/v5/topic.php?format=json")) {
                parseResult = ResultParser.parseTopicDetail(htmlContent);
            } else if (path.equals("/v5/huodong_list2.php?format=json")) {
                parseResult = ResultParser.parseHuodongList(htmlContent);
            } else if (path.equals("/v5/goods_detail3.php?st=1")) {
                // goods_detail3.php splits on st: 1 gets its own parser, while 2 and 3 both use
                // parseUserShow.
                parseResult = ResultParser.parseGoodsDetail(htmlContent);
            } else if (path.equals("/v5/goods_detail3.php?st=2")) {
                parseResult = ResultParser.parseUserShow(htmlContent);
            } else if (path.equals("/v5/goods_detail3.php?st=3")) {
                parseResult = ResultParser.parseUserShow(htmlContent);
            } else if (path.equals("/v5/address_edit.php?format=json")) {
                parseResult = ResultParser.parseReceiveAddressEdit(htmlContent);
            } else if (path.equals("/v5/address_list.php?format=json")) {
                parseResult = ResultParser.parseReceiveAddressList(htmlContent);
            } else if (path.equals("/v5/shop_index.php")) {
                parseResult = ResultParser.parseFlashSale(htmlContent);
            } else if (path.equals("/v5/pub_zixun.php")) {
                parseResult = ResultParser.parseSendQuestion(htmlContent);
            } else if (path.equals("/v5/order_list.php?format=json")) {
                parseResult = ResultParser.parseOrderList(htmlContent);
            } else if (path.equals("/v5/order_detail.php?format=json")) {
                parseResult = ResultParser.parseOrderDetail(htmlContent);
            } else if (path.equals("/v5/order_express.php?format=json")) {
                parseResult = ResultParser.parseOrderExpressDetail(htmlContent);
            } else if (path.equals("/v5/order_prenew.php?format=json")) {
                parseResult = ResultParser.parseOrderPre(htmlContent);
            } else if (path.equals("/v5/submit_order1.php?format=json")) {
                parseResult = ResultParser.parseSubmitOrder(htmlContent);
            } else if (path.equals("/v5/huodong_cook.php?format=json")) {
                parseResult = ResultParser.parseHuodongWorksList(htmlContent);
            } else if (path.equals("/v5/huodong_topic_list2.php?format=json")) {
                parseResult = ResultParser.parseHuodongTopicsList(htmlContent);
            } else if (path.equals("/v5/huodong_cook_detail.php?format=json")) {
                parseResult = ResultParser.parseHDWorksDetail(htmlContent);
            } else if (path.equals("/v5/topic_favor_against.php?format=json")) {
                // The two favor_against endpoints use different lettered parsers, D and E.
                parseResult = ResultParser.parseBaseResultD(htmlContent);
            } else if (path.equals("/v5/topic_comment_favor_against.php?format=json")) {
                parseResult = ResultParser.parseBaseResultE(htmlContent);
            } else if (path.equals("/v5/msg_list_comment_zan.php")) {
                parseResult = ResultParser.parseCommentAndPraise(htmlContent);
            } else if (path.equals("/v5/chat.php")) {
                parseResult = ResultParser.parsePrivateMessage(htmlContent);
            } else if (path.equals("/v5/send_chat_msg.php")) {
                // Fetching and sending on the chat endpoints use different parsers.
                parseResult = ResultParser.parsePrivateMessageAlt(htmlContent);
            } else if (path.equals("/v5/report.php?format=json")) {
                parseResult = ResultParser.parseBaseResultF(htmlContent);
            } else if (path.equals("/v5/recipe_fav.php?format=json")) {
                // Every key ending in "?format=json" needs that exact single parameter, as noted
                // at the shiliao branch.
                parseResult = ResultParser.parseRecipeFav(htmlContent);
            } else if (path.equals("/v5/huodong_cook_zan.php?format=json")) {
                parseResult = ResultParser.parseBaseResultG(htmlContent);
            } else if (path.equals("/v5/current_huodong.php?format=json")) {
                parseResult = ResultParser.parseHuoDong(htmlContent);
            } else if (path.equals("/v5/my_recipe_new.php")) {
                parseResult = ResultParser.parsePublishedRecipe(htmlContent);
            } else if (path.equals("/v5/my_cook.php")) {
                parseResult = ResultParser.parsePublishedWorks(htmlContent);
            } else if (path.equals("/v5/my_topic.php")) {
                parseResult = ResultParser.parsePublishedTopic(htmlContent);
            } else if (path.equals("/v5/my_home_new1.php")) {
                // The "1" in "my_home_new1" is part of the literal key.
                parseResult = ResultParser.parseMySpace(htmlContent);
            } else if (path.equals("/v5/do_order.php?format=json")) {
                parseResult = ResultParser.parseBaseResultH(htmlContent);
            } else if (path.equals("/v5/faxian_new.php?format=json")) {
                parseResult = ResultParser.parseDiscoveryHome(htmlContent);
            } else if (path.equals("/v5/user_profile.php")) {
                parseResult = ResultParser.parseOthersHome(htmlContent);
            } else if (path.equals("/v5/jifen_mingxi.php")) {
                parseResult = ResultParser.parseIntegralBill(htmlContent);
            } else if (path.equals("/v5/msg_do.php")) {
                parseResult = ResultParser.parseNewsOperation(htmlContent);
            } else if (path.equals("/v5/do_zan.php?format=json")) {
                // This v5 key carries a query, so a bare "/v5/do_zan.php" matches no branch and
                // uses the fallback.
                parseResult = ResultParser.parseDoZan(htmlContent);
            } else if (path.equals("/v5/recipe_news.php")) {
                parseResult = ResultParser.parseNewCookDetail(htmlContent);
            } else if (path.equals("/v5/recipe.php")) {
                // recipe_news.php and recipe.php both produce the result of parseNewCookDetail.
                parseResult = ResultParser.parseNewCookDetail(htmlContent);
            } else if (path.equals("/v5/watermark.php?format=json")) {
                parseResult = ResultParser.parseDownWaterMark(htmlContent);
            } else if (path.equals("/v5/msg_num.php")) {
                parseResult = ResultParser.parseMsgNum(htmlContent);
            } else if (path.equals("/v5/associate.php?format=json")) {
                parseResult = ResultParser.parseAssociate(htmlContent);
            } else if (path.equals("/v5/my_comment.php?type=cook_my")) {
                // The old and new my_comment endpoints map the same three type values to the same
                // three parsers. Only the exact single "type" parameter matches.
                parseResult = ResultParser.parseMyWorksComment(htmlContent);
            } else if (path.equals("/v5/my_comment.php?type=topic")) {
                parseResult = ResultParser.parseMyTopicComment(htmlContent);
            } else if (path.equals("/v5/my_comment.php?type=recipe")) {
                parseResult = ResultParser.parseMyCommentListAlt(htmlContent);
            } else if (path.equals("/v5/my_comment_new.php?type=cook_my")) {
                parseResult = ResultParser.parseMyWorksComment(htmlContent);
            } else if (path.equals("/v5/my_comment_new.php?type=topic")) {
                parseResult = ResultParser.parseMyTopicComment(htmlContent);
            } else if (path.equals("/v5/my_comment_new.php?type=recipe")) {
                parseResult = ResultParser.parseMyCommentListAlt(htmlContent);
            } else if (path.equals("/v5/submit_device_token.php?format=json")) {
                parseResult = ResultParser.parseBaseResultI(htmlContent);
            } else if (path.equals("/v5/pub_pl.php")) {
                // The v5 comment-publishing path uses a lettered base parser, unlike the v2 path
                // near the top.
                parseResult = ResultParser.parseBaseResultJ(htmlContent);
            } else if (path.equals("/v5/index2.php?format=json")) {
                parseResult = ResultParser.parseFragmentHomeNew(htmlContent);
            } else if (path.equals("/v5/index5.php?format=json")) {
                // index2 and index5 use different home parsers.
                parseResult = ResultParser.parseFragmentHomeNew3(htmlContent);
            } else if (path.equals("/v5/news_pl_zan.php?format=json")) {
                parseResult = ResultParser.parseBaseResultK(htmlContent);
            } else if (path.equals("/v5/del_topic.php?format=json")) {
                // parseBaseResultL is shared by this endpoint and "/v5/do_shopping_cart.php"
                // below.
                parseResult = ResultParser.parseBaseResultL(htmlContent);
            } else if (path.equals("/v5/buy_index.php?format=json")) {
                parseResult = ResultParser.parseBuyHome(htmlContent);
            } else if (path.equals("/v5/aboutus.php")) {
                parseResult = ResultParser.parseAboutUs(htmlContent);
            } else if (path.equals("/v5/goods_list1.php")) {
                parseResult = ResultParser.parseGoodsList(htmlContent);
            } else if (path.equals("/v5/q_a.php")) {
                parseResult = ResultParser.parseQa(htmlContent);
            } else if (path.equals("/v5/goods_search.php")) {
                parseResult = ResultParser.parseGoodsListAlt(htmlContent);
            } else if (path.equals("/v5/order_repre.php")) {
                parseResult = ResultParser.parseContinuePayPre(htmlContent);
            } else if (path.equals("/v5/sso.php")) {
                parseResult = ResultParser.parseSso(htmlContent);
            } else if (path.equals("/v5/create_topic2.php?format=json")) {
                // Topic and recipe creation use parseCreate and parseCreateAlt respectively.
                parseResult = ResultParser.parseCreate(htmlContent);
            } else if (path.equals("/v5/create_recipe.php?format=json")) {
                parseResult = ResultParser.parseCreateAlt(htmlContent);
            } else if (path.equals("/v5/do_shopping_cart.php")) {
                // Second use of parseBaseResultL.
                parseResult = ResultParser.parseBaseResultL(htmlContent);
            } else if (path.equals("/v5/shopping_cart_list.php")) {
                parseResult = ResultParser.parseShopCartList(htmlContent);
            } else if (path.equals("/v5/recipe_relate_data.php")) {
                parseResult = ResultParser.parseRecipeRelateData(htmlContent);
            } else if (path.equals("/v5/shicaizucai_img.php?format=json")) {
                // The three shicaizucai keys each require the exact "?format=json" query.
                parseResult = ResultParser.parseShicai(htmlContent);
            } else if (path.equals("/v5/shicaizucai_index.php?format=json")) {
                parseResult = ResultParser.parseShicaiIndex(htmlContent);
            } else if (path.equals("/v5/shicaizucai_list.php?format=json")) {
                parseResult = ResultParser.parseShicaiList(htmlContent);
            } else if (path.equals("/v5/shopping_cart_check_goods1.php")) {
                parseResult = ResultParser.parseShopCartPayPre(htmlContent);
            } else if (path.equals("/v5/feedback.php")) {
                parseResult = ResultParser.parseBaseResultM(htmlContent);
            } else if (path.equals("/v5/person_tailor.php")) {
                // These two branches name a concrete class for parseBaseResultAs instead of the
                // caller's clz, so the returned object is shaped by that class whatever clz is.
                parseResult = ResultParser.parseBaseResultAs(htmlContent, PersonTailorResult.class);
            } else if (path.equals("/v5/person_tailor_save.php")) {
                parseResult = ResultParser.parseBaseResultAs(htmlContent, PersonTailorSaveResult.class);
            } else if (path.equals("/v5/pl_list_new.php")) {
                parseResult = ResultParser.parseNewDishCommentList(htmlContent);
            } else if (path.equals("/v5/get_region_code.php")) {
                parseResult = ResultParser.parseDiscoverSelectCity(htmlContent);
            } else {
                // Any path not listed above, including listed paths with an extra or different
                // query, is parsed with the caller's clz. The result is therefore only as specific
                // as that class.
                parseResult = ResultParser.parseBaseResultAs(htmlContent, clz);
            }
        }
        // Null here means the URL was null or the path hit one of the two empty branches; parser
        // failures surface as a JSONException instead.
        return parseResult;
    }
}
