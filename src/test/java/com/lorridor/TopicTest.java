package com.lorridor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorridor.activity.ThemeReplayActivity;
import com.lorridor.adapter.TopicDetailAdapter;
import com.lorridor.cache.FavCache;
import com.lorridor.database.dao.StyleFavDao;
import com.lorridor.database.dao.TopicFavDao;
import com.lorridor.viewholder.ThemeReplyViewHolder;
import com.lorridor.viewholder.TopicItemViewHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Topics, themes and styles: each screen from the link that reaches it, against the stand-in.
 */
public class TopicTest extends AppTestBase {

    // ---- topic list ----

    @Test
    public void topicListShowsTabsAndPagesAndOpensATopic() {
        // Adds a fourth tag to the server's tag list before opening. That gives a tab whose tag
        // has no topics, which the end of this test uses.
        JsonObject bookTag = new JsonObject();
        bookTag.addProperty("title", "图书");
        bookTag.addProperty("value", "book");
        server.store.list("topicTags").add(bookTag);
        Activity activity = open("xsj://topic_list");
        assertTrue(requests().contains("GET 1/topic/list"));
        assertTrue(texts(activity).containsAll(Arrays.asList("专题", "穿搭", "玩具")));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals("春日穿搭专题", ((TopicItemViewHolder) list.findViewHolderForAdapterPosition(0)).tvTopicTitle.getText().toString());
        TopicItemViewHolder tagged = (TopicItemViewHolder) list.findViewHolderForAdapterPosition(1);
        // Row 1 is a tagged topic. Its title is split over three views: the main title view is
        // empty, and the tag and the rest sit in the body and end views.
        assertEquals(Arrays.asList("", "新品", "玩具大赏合集"), Arrays.asList(tagged.tvTopicTitle.getText().toString(),
                tagged.tvTopicTitleBody.getText().toString(), tagged.tvTopicTitleEnd.getText().toString()));
        // The first page has 5 rows. Scrolling to the end asks for wp=4 and grows the list to 7.
        assertEquals(5, list.getAdapter().getItemCount());

        scrollToEnd(list);
        assertTrue(requests().toString(), requests().contains("GET 1/topic/list?wp=4"));
        assertEquals(7, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        settle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_topic_image).performClick();
        // Tapping the topic image starts the topic_detail link carrying that topic's id.
        assertEquals("xsj://topic_detail?topicId=t1", shadowOf(activity).getNextStartedActivity().getDataString());

        // A tab shows its tag's topics from the first page; a tag without topics shows only the footer.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.topic_indicator)).getChildAt(0);
        // The third tab sends tag=toy, and the list restarts from the first page with 4 rows.
        click(strip.getChildAt(2));
        assertTrue(requests().contains("GET 1/topic/list?tag=toy"));
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("宝宝睡衣精选", ((TopicItemViewHolder) list.findViewHolderForAdapterPosition(1)).tvTopicTitle.getText().toString());
        click(strip.getChildAt(3));
        // The added book tag has no topics, so only the single footer row with the no-more text is
        // left.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(activity).contains(activity.getString(R.string.no_more)));
    }

    // ---- topic ----

    @Test
    public void topicShowsItsModulesAndPagesItsGoodsWall() {
        Activity activity = open("xsj://topic_detail?topicId=t1");
        assertTrue(requests().contains("GET 2/topic/detail?topicId=t1"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // allTexts lays out every row in turn, because the checked texts lie far below the first
        // screen.
        List<String> all = allTexts(list);
        assertTrue(all.containsAll(Arrays.asList("作者：小编阿蓝", "春天来了，给宝宝换上轻薄的新衣。", "精选单品",
                "通勤小西装", "周末亲子装", "更多专题")));
        // bar looks inside the bottom bar only, since list rows reuse the same view ids.
        assertEquals("8", ((TextView) bar(activity, R.id.tv_fav_num)).getText().toString());
        assertEquals("12", ((TextView) bar(activity, R.id.tv_comment_num)).getText().toString());

        scrollToEnd(list);
        // The wall pages with wp topicId|offset, starting at 0 and then 4. It ends with 6 wall
        // rows, which are counted by their view type name.
        assertTrue(requests().contains("GET 2/topic/detailWall?wp=t1%7C0"));
        assertTrue(requests().contains("GET 2/topic/detailWall?wp=t1%7C4"));
        TopicDetailAdapter adapter = (TopicDetailAdapter) list.getAdapter();
        assertEquals(6, countRows(adapter, TopicDetailAdapter.WALL_ITEM));
    }

    @Test
    public void anImageWithoutAddressTakesNoRowAndTheNextImagesStillShow() {
        Activity activity = open("xsj://topic_detail?topicId=t1");
        TopicDetailAdapter adapter = (TopicDetailAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
        // cover, text, two images (the middle one has no address), text, ...
        assertEquals(TopicDetailAdapter.IMAGES, adapter.viewType.get(adapter.getItemViewType(2)));
        // Only two image rows exist although the group has three images, because the one without
        // an address gets no row. Row 3 is marked last in its group, so the group closes before
        // the text at row 4.
        assertEquals(TopicDetailAdapter.IMAGES, adapter.viewType.get(adapter.getItemViewType(3)));
        assertTrue(adapter.isImageLastInGroup(3));
        assertEquals(TopicDetailAdapter.TEXT, adapter.viewType.get(adapter.getItemViewType(4)));
    }

    @Test
    public void topicWithAStyleWallPagesItsStyles() {
        Activity activity = open("xsj://topic_detail?topicId=t2");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        scrollToEnd(list);
        // The style wall pages the same way as the goods wall, with wp t2|0 and then t2|4.
        assertTrue(requests().contains("GET 2/topic/detailStyleWall?wp=t2%7C0"));
        assertTrue(requests().contains("GET 2/topic/detailStyleWall?wp=t2%7C4"));
        assertEquals(6, countRows((TopicDetailAdapter) list.getAdapter(), TopicDetailAdapter.STYLE_ITEM));
    }

    @Test
    public void signedOutTopicFavouriteIsKeptOnTheDevice() {
        Activity activity = open("xsj://topic_detail?topicId=t1");
        click(bar(activity, R.id.ll_fav));
        runAnimations(activity);
        // Signed out, the favourite lives only in the topic DAO while the count on the bar goes
        // from 8 to 9; a second tap undoes both.
        assertTrue(TopicFavDao.getInstance().getFavorByItemId("t1"));
        assertEquals("9", ((TextView) bar(activity, R.id.tv_fav_num)).getText().toString());
        click(bar(activity, R.id.ll_fav));
        runAnimations(activity);
        assertFalse(TopicFavDao.getInstance().getFavorByItemId("t1"));
        assertEquals("8", ((TextView) bar(activity, R.id.tv_fav_num)).getText().toString());
    }

    @Test
    public void signedInTopicFavouriteGoesToTheServer() {
        signIn("13800000001", "pass111");
        Activity activity = open("xsj://topic_detail?topicId=t1");
        click(bar(activity, R.id.ll_fav));
        runAnimations(activity);
        // Signed in, the favourite is sent to the server and stored in u1's favTopics, and the
        // count still moves to 9.
        assertTrue(requests().contains("POST 2/favorite/topicAdd {topicId=t1}"));
        assertTrue(user("u1").getAsJsonArray("favTopics").toString().contains("t1"));
        assertEquals("9", ((TextView) bar(activity, R.id.tv_fav_num)).getText().toString());
    }

    @Test
    public void goodsAndStylesOfATopicAreFavourited() {
        Activity activity = open("xsj://topic_detail?topicId=t1");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        TopicDetailAdapter adapter = (TopicDetailAdapter) list.getAdapter();
        // rowOf returns the first row of the given type, scrolled into view and laid out.
        View goods = rowOf(list, adapter, TopicDetailAdapter.ITEM);
        click(goods.findViewById(R.id.ll_fav));
        runAnimations(activity);
        // No one is signed in, so the goods favourite is recorded in the device cache.
        assertTrue(FavCache.isSingleItemFaved("g1"));

        View styles = rowOf(list, adapter, TopicDetailAdapter.STYLE);
        // A style row holds a left and a right card, each with its own star, so the tap is aimed
        // at the left card's one.
        click(styles.findViewById(R.id.style_item_left).findViewById(R.id.ll_fav));
        runAnimations(activity);
        assertTrue(StyleFavDao.getInstance().getFavorByItemId("s1"));
    }

    @Test
    public void shareOpensTheShareDialogAndCommentsOpenTheCommentLink() {
        Activity activity = open("xsj://topic_detail?topicId=t1");
        click(bar(activity, R.id.ll_share));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(bar(activity, R.id.ll_comment));
        Intent comments = shadowOf(activity).getNextStartedActivity();
        // The comments link carries the topic id and type=2.
        assertEquals("xsj://comment?objId=t1&type=2", comments.getDataString());
    }


    // ---- theme ----

    @Test
    public void themeShowsRepliesNewestFirstAndPagesTheRest() {
        Activity activity = open("xsj://theme?themeId=th1");
        assertTrue(requests().contains("GET 2/theme/index?themeId=th1"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The first load shows 2 + 4 + 1 rows. Its texts include the floor label 6楼 of the newest
        // reply, and the later replies arrive with wp th1|4.
        assertEquals(2 + 4 + 1, list.getAdapter().getItemCount());
        List<String> first = allTexts(list);
        assertTrue(first.toString(), first.containsAll(Arrays.asList("宝宝第一双鞋怎么选？说说你的经验", "试穿再买", "6楼", "阿绿", "别买太硬的", "小蓝")));
        scrollToEnd(list);
        assertTrue(requests().contains("GET 2/theme/replies?wp=th1%7C4"));
        assertTrue(allTexts(list).containsAll(Arrays.asList("大一码就好", "软底最重要")));
    }

    @Test
    public void signedInUserLikesAndUnlikesAReply() {
        signIn("13800000001", "pass111");
        Activity activity = open("xsj://theme?themeId=th1");
        ThemeReplyViewHolder r6 = reply((RecyclerView) activity.findViewById(R.id.recycler_view), "试穿再买");
        // The like count goes from 1 to 2 and u1 joins thumbsBy; the second tap clears both the
        // selection and the entry.
        assertEquals("1", r6.tvThumbsCount.getText().toString());
        click(r6.ivZan);
        assertTrue(r6.ivZan.isSelected());
        assertEquals("2", r6.tvThumbsCount.getText().toString());
        assertTrue(replyOf("r6").getAsJsonArray("thumbsBy").toString().contains("u1"));
        click(r6.ivZan);
        assertFalse(r6.ivZan.isSelected());
        assertFalse(replyOf("r6").getAsJsonArray("thumbsBy").toString().contains("u1"));
    }

    @Test
    public void signedOutLikeAsksToSignIn() {
        Activity activity = open("xsj://theme?themeId=th1");
        ThemeReplyViewHolder r6 = reply((RecyclerView) activity.findViewById(R.id.recycler_view), "试穿再买");
        click(r6.ivZan);
        // Signed out, the count stays at 1, a login link is started and thumbsBy keeps only its
        // seeded user.
        assertEquals("1", r6.tvThumbsCount.getText().toString());
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("xsj://login"));
        assertTrue(replyOf("r6").getAsJsonArray("thumbsBy").toString().equals("[\"u3\"]"));
    }

    @Test
    public void theAuthorDeletesOwnReplyAndReportsAnothers() {
        signIn("13800000001", "pass111");
        Activity activity = open("xsj://theme?themeId=th1");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        click(reply(list, "别买太硬的").ivMore);
        // The menu offers delete on u1's own reply (r5). The reply is then removed both from the
        // store and from the shown list.
        assertEquals("删除", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.report_dialog_text)).getText().toString());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_report));
        assertTrue(requests().contains("POST 2/theme/deleteReply {replyId=r5}"));
        assertEquals(null, server.store.find("themeReplies", "id", "r5"));
        assertFalse(allTexts(list).contains("别买太硬的"));

        click(reply(list, "试穿再买").ivMore);
        assertEquals("举报", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.report_dialog_text)).getText().toString());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_report));
        // The report intent is read from the application's shadow, not the activity's. It carries
        // the reply id and type 2.
        Intent report = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("xsj://report", report.getDataString());
        assertEquals("r6", report.getStringExtra("objId"));
        assertEquals("2", report.getStringExtra("type"));
    }

    @Test
    public void aTextReplyShowsOnTheThemeAndTheRowsBelowItKeepTheirReplies() {
        signIn("13800000001", "pass111");
        Activity theme = open("xsj://theme?themeId=th1");
        RecyclerView list = (RecyclerView) theme.findViewById(R.id.recycler_view);
        Activity reply = replyScreen(theme);
        ((EditText) reply.findViewById(R.id.et_content)).setText("我家用的是学步鞋");
        click(reply.findViewById(R.id.tv_send_out));
        // The logged body shows the two fields the reply screen sends.
        assertTrue(requests().contains("POST 2/theme/addReply {content=我家用的是学步鞋, themeId=th1}"));
        giveResult(theme, reply);
        // The new reply shows with the next floor number, 7楼.
        assertTrue(allTexts(list).containsAll(Arrays.asList("我家用的是学步鞋", "7楼")));

        // the reply that was first is now second: liking it likes that reply
        click(reply(list, "试穿再买").ivZan);
        assertTrue(replyOf("r6").getAsJsonArray("thumbsBy").toString().contains("u1"));
    }

    @Test
    public void aReplyWithAPictureUploadsThePicture() throws Exception {
        signIn("13800000001", "pass111");
        Activity theme = open("xsj://theme?themeId=th1");
        Activity reply = replyScreen(theme);
        click(reply.findViewById(R.id.tv_image));
        // The image button starts the picture picker for a result; its intent is captured so the
        // result can be delivered below.
        Intent pick = shadowOf(reply).getNextStartedActivityForResult().intent;
        assertEquals("com.lorridor.activity.SelectPicActivity", pick.getComponent().getClassName());
        File photo = new File(reply.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // Writes an 800 by 600 PNG into the cache dir, so the reply screen gets a real file path
        // as the picker's answer.
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(reply).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()));
        assertEquals(View.VISIBLE, reply.findViewById(R.id.rl_image).getVisibility());
        ((EditText) reply.findViewById(R.id.et_content)).setText("看图");
        click(reply.findViewById(R.id.tv_send_out));
        // Sending with a picture finishes the screen only after the upload, so the test waits for
        // that.
        waitFor(() -> reply.isFinishing());
        JsonObject saved = lastReply();
        assertEquals("看图", saved.get("text").getAsString());
        // The server records the uploaded size as imageBytes, so any value above zero shows the
        // picture arrived.
        assertTrue(saved.get("imageBytes").getAsInt() > 0);
        giveResult(theme, reply);
        assertEquals(View.VISIBLE, reply((RecyclerView) theme.findViewById(R.id.recycler_view), "看图").sdvImage.getVisibility());
    }

    @Test
    public void anEmptyReplyIsRefused() {
        signIn("13800000001", "pass111");
        Activity reply = replyScreen(open("xsj://theme?themeId=th1"));
        click(reply.findViewById(R.id.tv_send_out));
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        assertFalse(reply.isFinishing());
        // No request of any kind may mention addReply.
        for (String r : requests()) {
            assertFalse(r.contains("addReply"));
        }
    }

    // ---- styles ----

    @Test
    public void stylesOfATagShowAndPage() {
        Activity activity = open("xsj://single_style?tag=spring&title=" + android.net.Uri.encode("春装"));
        assertTrue(requests().contains("GET 2/style/wall?tag=spring&title=%E6%98%A5%E8%A3%85&nt=1")
                || requests().toString().contains("2/style/wall?"));
        assertTrue(texts(activity).contains("春装"));
        android.widget.ListView grid = (android.widget.ListView) activity.findViewById(R.id.staggered_grid_view);
        // Each selection of the last position lets the grid ask for one more page; four rounds
        // reach the page at wp spring|4.
        for (int i = 0; i < 4; i++) {
            grid.setSelection(grid.getCount() - 1);
            settle();
        }
        assertTrue(requests().contains("GET 2/style/wall?wp=spring%7C4"));
        List<String> shown = new ArrayList<>();
        // A ListView only has views near its selection, so each position is selected in turn and
        // the shown texts are collected.
        for (int i = 0; i < grid.getCount(); i++) {
            grid.setSelection(i);
            settle();
            shown.addAll(texts(activity));
        }
        assertTrue(shown.containsAll(Arrays.asList("通勤小西装", "周末亲子装", "森系碎花", "海边度假")));
        assertFalse(shown.contains("冬日暖暖"));
    }

    @Test
    public void signedInUserFavouritesAStyleOfTheWall() {
        signIn("13800000001", "pass111");
        Activity activity = open("xsj://single_style?tag=spring&title=x");
        android.widget.ListView grid = (android.widget.ListView) activity.findViewById(R.id.staggered_grid_view);
        grid.setSelection(0);
        settle();
        // findByText ignores visibility, unlike MineTest's withText. The title's parent is the
        // card cell that holds the star.
        View card = findByText(grid, "通勤小西装");
        View cell = (View) card.getParent();
        click(cell.findViewById(R.id.ll_fav));
        runAnimations(activity);
        assertTrue(requests().contains("POST 1/favorite/styleAdd {styleId=s1}"));
        assertTrue(user("u1").getAsJsonArray("favStyles").toString().contains("s1"));
    }

    @Test
    public void aStyleShowsPicturesLabelsGoodsByGroupAndComments() {
        Activity activity = open("xsj://style_detail?styleId=s1");
        assertTrue(requests().contains("GET 1/style/detail?styleId=s1"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        List<String> all = allTexts(list);
        assertTrue(all.containsAll(Arrays.asList("外套", "搭配1的说明", "格纹外套", "直筒裤", "帆布包", "这套好看！", "求链接", "阿绿")));
        // 针织帽 belongs only to the second group. The first group's goods show until the second
        // group's tab in the indicator strip is tapped.
        assertFalse(all.contains("针织帽"));
        list.scrollToPosition(1);
        settle();
        ViewGroup groups = (ViewGroup) ((ViewGroup) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.style_item_indicator)).getChildAt(0);
        click(groups.getChildAt(1));
        List<String> second = allTexts(list);
        assertTrue(second.contains("针织帽"));
        assertFalse(second.contains("格纹外套"));
    }

    @Test
    public void aStyleIsFavouritedSignedOutAndSignedIn() {
        Activity activity = open("xsj://style_detail?styleId=s2");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        View header = header(list);
        click(header.findViewById(R.id.ll_fav));
        runAnimations(activity);
        assertTrue(StyleFavDao.getInstance().getFavorByItemId("s2"));
        // Signed out, the favourite goes into the style DAO and the header count reads 23.
        assertEquals("23", ((TextView) header(list).findViewById(R.id.tv_fav_num)).getText().toString());

        signIn("13800000001", "pass111");
        // The screen is reopened after signing in so that it loads in the signed-in state; the
        // favourite is then sent to the server.
        activity = open("xsj://style_detail?styleId=s2");
        list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        click(header(list).findViewById(R.id.ll_fav));
        runAnimations(activity);
        assertTrue(requests().contains("POST 1/favorite/styleAdd {styleId=s2}"));
        assertEquals("23", ((TextView) header(list).findViewById(R.id.tv_fav_num)).getText().toString());
        click(header(list).findViewById(R.id.ll_share));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scrollToCommentOpensTheStyleAtItsComments() {
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("xsj://style_detail?styleId=s1"))
                .setPackage(com.lorridor.server.Host.context().getPackageName()).putExtra("scroll_to_comment", true);
        // The extra asks the style screen to open at its comments. A second of looper time lets
        // the scroll run before the first fully visible row is compared with the adapter's first
        // comment position.
        Activity activity = com.lorridor.server.Host.start(server, intent);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        settle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        int first = ((android.support.v7.widget.LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        assertEquals(((com.lorridor.adapter.StyleViewAdapter) list.getAdapter()).getFirstCommentPosition(), first);
    }

    // ---- helpers ----

    private JsonObject replyOf(String id) {
        return server.store.find("themeReplies", "id", id);
    }

    private JsonObject lastReply() {
        JsonArray all = server.store.list("themeReplies");
        // Returns the reply added last to the store; this throws if the store holds no replies.
        return all.get(all.size() - 1).getAsJsonObject();
    }

    private ThemeReplyViewHolder reply(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled into view and settled first, because
            // findViewHolderForAdapterPosition only finds laid-out rows.
            list.scrollToPosition(i);
            settle();
            RecyclerView.ViewHolder vh = list.findViewHolderForAdapterPosition(i);
            if (vh instanceof ThemeReplyViewHolder && text.equals(((ThemeReplyViewHolder) vh).tvText.getText().toString())) {
                return (ThemeReplyViewHolder) vh;
            }
        }
        throw new AssertionError("no reply " + text);
    }

    /**
     * Taps the theme's reply bar and starts the reply screen it asked for (for result 8193).
     */
    private Activity replyScreen(Activity theme) {
        click(theme.findViewById(R.id.ll_bottom_bar));
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(theme).peekNextStartedActivityForResult();
        // The theme must ask for the reply screen with this request code, because giveResult hands
        // the result back under the same code.
        assertEquals(8193, asked.requestCode);
        Activity reply = next(theme);
        assertTrue(reply instanceof ThemeReplayActivity);
        return reply;
    }

    /**
     * Hands the reply screen's result back to the theme, as Android does when it closes.
     */
    private void giveResult(Activity theme, Activity reply) {
        assertTrue(reply.isFinishing());
        // The reply's result code and intent come from its shadow, which records what setResult
        // was given.
        shadowOf(theme).callOnActivityResult(8193, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        settle();
    }

    private View header(RecyclerView list) {
        // Row 1 is the header in the style screens, and it is scrolled into view so its holder
        // exists.
        list.scrollToPosition(1);
        settle();
        return list.findViewHolderForAdapterPosition(1).itemView;
    }

    private static View findByText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findByText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A view of the topic's bottom bar (the rows of the list use the same ids).
     */
    private static View bar(Activity activity, int id) {
        return activity.findViewById(R.id.bottom_bar).findViewById(id);
    }

    private JsonObject user(String id) {
        return server.store.find("users", "userId", id);
    }

    private void scrollToEnd(RecyclerView list) {
        // Scrolling to the last position only binds rows already loaded, so scrollBy then pushes
        // past the end to start loading more. Each of the six rounds can bring in one more page.
        for (int i = 0; i < 6; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            settle();
            list.scrollBy(0, 10000);
            settle();
        }
    }

    private static int countRows(TopicDetailAdapter adapter, String type) {
        int n = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // viewType maps the adapter's int view types to the type names the adapter declares.
            if (type.equals(adapter.viewType.get(adapter.getItemViewType(i)))) {
                n++;
            }
        }
        return n;
    }

    private View rowOf(RecyclerView list, TopicDetailAdapter adapter, String type) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (type.equals(adapter.viewType.get(adapter.getItemViewType(i)))) {
                list.scrollToPosition(i);
                settle();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + type);
    }

    /**
     * Texts of every row of the list (each row laid out in turn).
     */
    private List<String> allTexts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle();
            RecyclerView.ViewHolder vh = list.findViewHolderForAdapterPosition(i);
            // Holders that still are not laid out after scrolling are skipped rather than failing.
            if (vh != null) {
                out.addAll(com.lorridor.server.Host.texts(vh.itemView));
            }
        }
        return out;
    }

    /**
     * Lets the flip animations of the stars run to their end (the frame clock advances).
     */
    private void runAnimations(Activity activity) {
        // Four rounds of 400 ms of main-looper time, 1600 ms in all. Each round also draws the
        // window into a bitmap so that animations driven by drawing move on.
        for (int i = 0; i < 4; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            View decor = activity.getWindow().getDecorView();
            // Width and height are clamped to at least 1 because Bitmap.createBitmap throws on a
            // zero size, which an unmeasured decor view would give.
            decor.draw(new android.graphics.Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                    Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
            settle();
        }
    }
}
