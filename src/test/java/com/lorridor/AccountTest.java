package com.lorridor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorridor.activity.BlindMobileActivity;
import com.lorridor.activity.ChangeNickNameActivity;
import com.lorridor.activity.ChangePwdActivity;
import com.lorridor.activity.LoginActivity;
import com.lorridor.activity.SelectPicActivity;
import com.lorridor.activity.SettingActivity;
import com.lorridor.bean.SuggestionsInfo;
import com.lorridor.bean.UserInfo;
import com.lorridor.constants.CommonConstants;
import com.lorridor.database.dao.UserDao;
import com.lorridor.utils.UIHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    /**
     * Reads a user's record from the server store's users collection by its userId field, so a
     * test can see what the server holds after a screen acts.
     */
    private JsonObject user(String userId) {
        return server.store.find("users", "userId", userId);
    }

    /**
     * Sets the text of an EditText found by id on the given screen; a view of another type fails
     * the cast.
     */
    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Collects the action of every broadcast the application has sent so far, in send order with
     * repeats kept, so a test can check with contains() that a notice went out.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    /**
     * Presses the right-hand button of the most recent dialog. A dialog must already have been
     * shown, or getLatestDialog gives null and the lookup throws.
     */
    private void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.tv_tip_dialog_right));
    }

    @Test
    public void signInFromJumpToLoginIndexComesBackSignedInWithTheSession() {
        // Any screen can be the caller; jumpToLoginIndex must start login for a result with
        // LOGIN_REQ_CODE so that the caller can read the outcome.
        Activity caller = open("xsj://suggestion");
        UIHelper.jumpToLoginIndex(caller);
        // peek, unlike get, leaves the started intent queued, so next(caller) below still reaches
        // the login screen.
        ShadowActivity.IntentForResult started = shadowOf(caller).peekNextStartedActivityForResult();
        assertEquals(CommonConstants.LOGIN_REQ_CODE, started.requestCode);
        LoginActivity login = next(caller);
        type(login, R.id.et_login_phone, "13800000001");
        type(login, R.id.et_login_pwd, "pass111");
        click(login.findViewById(R.id.btn_login));

        // A good sign-in finishes the login screen with LOGIN_RESULT_SUCCESS and a UserInfo under
        // user_info. The same user is also set in XsjApp, saved by UserDao and announced with
        // user_login_action.
        assertTrue(login.isFinishing());
        assertEquals(CommonConstants.LOGIN_RESULT_SUCCESS, shadowOf(login).getResultCode());
        UserInfo returned = (UserInfo) shadowOf(login).getResultIntent().getSerializableExtra("user_info");
        assertEquals("u1", returned.getUserId());
        assertTrue(XsjApp.getInstance().isLogin());
        assertEquals("小蓝", XsjApp.getInstance().getUserInfo().getName());
        assertEquals("u1", UserDao.getInstance().getUserInfo().getUserId());
        assertTrue(broadcasts().contains("user_login_action"));
        // The next request carries the session the stand-in opened for u1.
        String token = UserDao.getInstance().getLoginInfo().getCookieValue();
        // Any server call made on opening cat_index must send the saved cookie value, and the
        // server must map that token back to u1.
        open("xsj://cat_index");
        assertEquals(token, server.getLastSession());
        assertEquals("u1", server.store.userBySession(token).get("userId").getAsString());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsRefusedAndTheScreenStays() {
        LoginActivity login = open("xsj://login");
        type(login, R.id.et_login_phone, "13800000001");
        // The phone is a known account but the password is wrong: the wrong-credentials toast
        // appears, the screen stays open and nobody is signed in.
        type(login, R.id.et_login_pwd, "wrong-pass");
        click(login.findViewById(R.id.btn_login));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(XsjApp.getInstance().isLogin());

        // Only the phone is cleared while the password field still holds text, so this checks the
        // empty-phone message on its own.
        type(login, R.id.et_login_phone, "");
        click(login.findViewById(R.id.btn_login));
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void logOutFromSettings() {
        signIn("13800000001", "pass111");
        String token = UserDao.getInstance().getLoginInfo().getCookieValue();
        SettingActivity setting = open("xsj://setting");
        // Settings shows the name and the phone with its middle four digits masked, so 13800000001
        // appears as 138****0001.
        assertTrue(texts(setting).contains("小蓝"));
        assertTrue(texts(setting).contains("138****0001"));

        click(setting.findViewById(R.id.btn_logout));
        // Logging out asks for confirmation first; nothing is checked until the dialog's right
        // button is pressed.
        confirmDialog();

        // After confirming, the client calls the logout endpoint, the server forgets the token,
        // and the client clears both its in-memory and saved user.
        assertTrue(requests().contains("GET 1/user/logout"));
        assertNull(server.store.userBySession(token));
        assertFalse(XsjApp.getInstance().isLogin());
        assertNull(UserDao.getInstance().getUserInfo());
        // A later request carries no session. Logout is announced with the same user_login_action
        // as sign-in, and settings closes.
        open("xsj://cat_index");
        assertNull(server.getLastSession());
        assertTrue(broadcasts().contains("user_login_action"));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void changeNicknameFromSettings() {
        signIn("13800000001", "pass111");
        SettingActivity setting = open("xsj://setting");
        click(setting.findViewById(R.id.ll_nickname));
        ChangeNickNameActivity change = next(setting);
        type(change, R.id.et_nick_name, "新名字");
        click(change.findViewById(R.id.btn_save_nick_name));

        // The new name must reach three places: the server record, the nickname text of the
        // settings screen that is still open, and the saved user.
        assertEquals("新名字", user("u1").get("name").getAsString());
        assertTrue(change.isFinishing());
        assertEquals("新名字", ((TextView) setting.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("新名字", UserDao.getInstance().getUserInfo().getName());
    }

    @Test
    public void aNicknameOutsideTwoToTenCharactersIsNotSent() {
        signIn("13800000001", "pass111");
        ChangeNickNameActivity change = open("xsj://change_nick_name");
        // Both one character and eleven characters are refused. Both attempts give the same toast,
        // so only the latest is read. The request log shows neither attempt reached the server,
        // and the stored name is unchanged.
        type(change, R.id.et_nick_name, "小");
        click(change.findViewById(R.id.btn_save_nick_name));
        type(change, R.id.et_nick_name, "一二三四五六七八九十一");
        click(change.findViewById(R.id.btn_save_nick_name));
        assertEquals("昵称需为2到10个字", ShadowToast.getTextOfLatestToast());
        assertFalse(requests().toString().contains("changeName"));
        assertEquals("小蓝", user("u1").get("name").getAsString());
    }

    @Test
    public void changePasswordFromSettingsAndTheOldOneNoLongerWorks() {
        // u2 changes pass222 to newpass2 through settings, and the change screen closes on
        // success.
        signIn("13800000002", "pass222");
        SettingActivity setting = open("xsj://setting");
        click(setting.findViewById(R.id.ll_change_pwd));
        ChangePwdActivity change = next(setting);
        type(change, R.id.et_old_pwd, "pass222");
        type(change, R.id.et_new_pwd, "newpass2");
        click(change.findViewById(R.id.btn_save_pwd));
        assertTrue(change.isFinishing());

        // The old password must now fail at login, and the final sign-in uses the new one.
        LoginActivity login = open("xsj://login");
        type(login, R.id.et_login_phone, "13800000002");
        type(login, R.id.et_login_pwd, "pass222");
        click(login.findViewById(R.id.btn_login));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        signIn("13800000002", "newpass2");
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        signIn("13800000002", "pass222");
        ChangePwdActivity change = open("xsj://change_pwd");
        type(change, R.id.et_old_pwd, "nottheone");
        type(change, R.id.et_new_pwd, "newpass2");
        click(change.findViewById(R.id.btn_save_pwd));
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        // A wrong old password leaves the screen open and the stored password still pass222.
        assertEquals("pass222", user("u2").get("password").getAsString());
    }

    @Test
    public void changeAvatarWithAPickedPicture() throws Exception {
        signIn("13800000001", "pass111");
        String before = user("u1").get("avatar").getAsString();
        SettingActivity setting = open("xsj://setting");
        // Settings opens the picture chooser for TO_SELECT_PHOTO, and the chooser in turn asks the
        // system for content with ACTION_GET_CONTENT.
        click(setting.findViewById(R.id.rl_user_avatar));
        ShadowActivity.IntentForResult toSelect = shadowOf(setting).peekNextStartedActivityForResult();
        assertEquals(CommonConstants.TO_SELECT_PHOTO, toSelect.requestCode);
        SelectPicActivity select = next(setting);

        // The system picker answers with a picture file.
        ShadowActivity.IntentForResult toPicker = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, toPicker.intent.getAction());
        // An 800×600 ARGB PNG is written to the cache dir and handed back as the system picker's
        // result, as a file Uri.
        File picture = new File(setting.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(select).receiveResult(toPicker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The chooser must pass the picked file's absolute path back under photo_path.
        assertEquals(picture.getAbsolutePath(), shadowOf(select).getResultIntent().getStringExtra("photo_path"));

        // Settings receives the chooser's result, and settle() runs before the store is read,
        // since the upload follows that result.
        shadowOf(setting).receiveResult(toSelect.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        settle();
        String after = user("u1").get("avatar").getAsString();
        assertNotEquals(before, after);
        assertTrue(user("u1").get("avatarBytes").getAsInt() > 0);
        // The store keeps the new URL with a literal ${server} prefix, such as
        // ${server}/img/avatar/u1_…, and the uploaded size in avatarBytes. The client's two copies
        // hold the same URL with the prefix replaced by server.getBase().
        assertTrue(after.startsWith("${server}/img/avatar/u1_"));
        assertEquals(after.replace("${server}", server.getBase()), XsjApp.getInstance().getUserInfo().getAvatar());
        assertEquals(after.replace("${server}", server.getBase()), UserDao.getInstance().getUserInfo().getAvatar());
        assertTrue(broadcasts().contains("user_avatar_change_action"));
    }

    @Test
    public void bindAPhoneWithTheSmsCodeAndSettingsShowsIt() {
        signIn("13800000003", "pass333");
        // Settings is opened first and left open, so the last check sees it pick up the newly
        // bound phone.
        SettingActivity setting = open("xsj://setting");
        BlindMobileActivity bind = open("xsj://blind_mobile");
        type(bind, R.id.et_mobile, "13900000009");
        click(bind.findViewById(R.id.tv_sms_send_tip));
        // Tapping the SMS tip asks the server for a code; the test reads that code from the
        // store's captchas object, keyed by phone number.
        String code = server.store.object("captchas").get("13900000009").getAsString();
        type(bind, R.id.et_verify, code);
        click(bind.findViewById(R.id.btn_blind_mobile));
        // The first submit has no password and is stopped with the input_pwd_tip message; the
        // second submit, with a password, binds.
        assertEquals(bind.getString(R.string.input_pwd_tip), ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_pwd, "bindpass");
        click(bind.findViewById(R.id.btn_blind_mobile));

        assertEquals("13900000009", user("u3").get("mobile").getAsString());
        assertEquals("bindpass", user("u3").get("password").getAsString());
        assertEquals("13900000009", XsjApp.getInstance().getUserInfo().getMobile());
        assertTrue(bind.isFinishing());
        // 139****0009 is the bound number 13900000009 with its middle four digits masked.
        assertEquals("139****0009", ((TextView) setting.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void bindAPhoneThatAnotherAccountHoldsMovesItAfterConfirming() {
        signIn("13800000003", "pass333");
        BlindMobileActivity bind = open("xsj://blind_mobile");
        // 13800000001 belongs to u1, whose name is 小蓝. Binding it to u3 shows a dialog naming that
        // holder, and nothing moves until it is confirmed.
        type(bind, R.id.et_mobile, "13800000001");
        click(bind.findViewById(R.id.tv_sms_send_tip));
        type(bind, R.id.et_verify, server.store.object("captchas").get("13800000001").getAsString());
        type(bind, R.id.et_pwd, "bindpass");
        click(bind.findViewById(R.id.btn_blind_mobile));

        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_dialog_tip)).getText()
                .toString().contains("小蓝"));
        assertEquals("13800000001", user("u1").get("mobile").getAsString());
        confirmDialog();

        // On confirm, u1's mobile becomes an empty string, the number goes to u3 and to the
        // client's user, and bind_mobile_success is broadcast.
        assertEquals("", user("u1").get("mobile").getAsString());
        assertEquals("13800000001", user("u3").get("mobile").getAsString());
        assertEquals("13800000001", XsjApp.getInstance().getUserInfo().getMobile());
        assertTrue(broadcasts().contains("bind_mobile_success"));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        signIn("13800000003", "pass333");
        BlindMobileActivity bind = open("xsj://blind_mobile");
        type(bind, R.id.et_mobile, "13900000009");
        click(bind.findViewById(R.id.tv_sms_send_tip));
        // 000000x is typed in place of the code that was sent, so the bind is refused with the
        // wrong-code toast and u3 keeps 13800000003.
        type(bind, R.id.et_verify, "000000x");
        type(bind, R.id.et_pwd, "bindpass");
        click(bind.findViewById(R.id.btn_blind_mobile));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000003", user("u3").get("mobile").getAsString());
        assertFalse(bind.isFinishing());
    }

    @Test
    public void aChangeWithoutASessionIsRefusedAsNotSignedIn() {
        // With no one signed in, saving a nickname gets the please-log-in toast and the screen
        // stays open.
        ChangeNickNameActivity change = open("xsj://change_nick_name");
        type(change, R.id.et_nick_name, "新名字");
        click(change.findViewById(R.id.btn_save_nick_name));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
    }

    @Test
    public void sendFeedbackOnTheSuggestionScreen() {
        Activity suggestion = open("xsj://suggestion");
        ListView list = (ListView) suggestion.findViewById(R.id.list_view);
        // Advancing the main looper one second lets delayed work run; the list then holds one
        // entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, list.getAdapter().getCount());

        click(suggestion.findViewById(R.id.btn_send));
        // An empty message is refused with a toast before anything is added to the list.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(suggestion, R.id.et_content, "希望多些童装");
        click(suggestion.findViewById(R.id.btn_send));
        // The sent text appears at once at position 1 with type 1, and the input is cleared.
        assertEquals("希望多些童装", ((SuggestionsInfo) list.getAdapter().getItem(1)).getContent());
        assertEquals(1, ((SuggestionsInfo) list.getAdapter().getItem(1)).getType());
        assertEquals("", ((EditText) suggestion.findViewById(R.id.et_content)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second later a reply with the server_back text sits at position 2: one starting entry,
        // plus the user's message, plus the reply, makes three.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(suggestion.getString(R.string.server_back),
                ((SuggestionsInfo) list.getAdapter().getItem(2)).getContent());
    }
}
