/*
 * Tests the account screen and real-name verification, reading results back from the server's
 * store. The first test edits the avatar, gender, nickname, job and signature in AccountActivity,
 * then checks both the store's user and the nickname on the main screen. The other tests submit an
 * ID and check that the number reaches the store as an AES cipher that decrypts back to the typed
 * text. They also reopen the verification screen when it is under review, refused and passed.
 * openRealAuth is the shared way into RealAuthActivity, and file turns an uploaded picture's
 * address into the bytes the store kept.
 */
package com.dratetix.passenger.activity.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.PopupWindow;

import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.common.AccountSafeAct;
import com.dratetix.passenger.activity.common.SettingsActivity;
import com.dratetix.passenger.activity.main.MainActivity;
import com.dratetix.passenger.util.AES;

import org.junit.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import standin.Store;

/** The profile, real-name verification. */
public class ProfileTest extends AccountTestBase {

    @Test
    public void profileEditedFromTheDrawerShowsOnTheMainScreen() throws IOException {
        MainActivity main = mainScreen("13900001201");
        String uid = server.store.userByPhone("13900001201").uid;
        tap(main, R.id.iv_avatar);
        Activity account = follow(main);
        assertEquals(AccountActivity.class, account.getClass());
        // Only the last four digits of the phone label are checked.
        assertTrue(waitFor(() -> text(account, R.id.tv_account_phone).contains("1201"), 5000));
        assertEquals("男", text(account, R.id.tv_account_gender));

        // a picker left without a choice uploads nothing
        int files = server.store.files.size();
        // A null pick stands for leaving the picker without a choice. The file count read just
        // before is the baseline, and it must not move.
        pickPicture(account, R.id.ll_heat, null);
        assertEquals(files, server.store.files.size());
        pickPicture(account, R.id.ll_heat, picture("avatar-1201"));
        // The real pick adds exactly one file to the store.
        assertTrue(waitFor(() -> server.store.files.size() == files + 1, 5000));
        assertTrue(waitFor(() -> answered(), 5000)); // the screen keeps the picture's address when the answer comes

        account.findViewById(R.id.ll_account_gender).performClick();
        PopupWindow gender = popup();
        // the wheel starts on the current gender; 女 is its second row
        com.zyyoona7.wheel.WheelView<?> wheel = gender.getContentView().findViewById(R.id.view_wheel_number);
        // Position 1 selects 女. After commit the label changes at once, and after submitting the
        // store records it as gender 2.
        wheel.setSelectedItemPosition(1);
        gender.getContentView().findViewById(R.id.tv_select_commit).performClick();
        assertEquals("女", text(account, R.id.tv_account_gender));

        type(account, R.id.ed_nick, "小周");
        type(account, R.id.ed_job, "教师");
        type(account, R.id.ed_account_signNote, "早出晚归");
        // All the edited fields go in one submit. The test waits for the screen to finish and for
        // the 修改成功 toast.
        account.findViewById(R.id.tv_commit).performClick();
        assertTrue(waitFor(account::isFinishing, 5000));
        assertEquals("修改成功", lastToast());

        Store.User user = server.store.user(uid);
        assertEquals("小周", user.nickname);
        assertEquals(2, user.gender);
        assertEquals("教师", user.job);
        assertEquals("早出晚归", user.signNote);
        // The stored avatar bytes are found through file() from the user's userHeader address and
        // must equal the picked picture.
        assertArrayEquals("avatar-1201".getBytes(StandardCharsets.UTF_8), file(user.userHeader));

        returnTo(main, account);
        // Back on the main screen, the nickname label reloads to the new name.
        assertTrue(waitFor(() -> "小周".equals(text(main, R.id.tv_nickname)), 5000));
    }

    /** Settings → 账号安全 → 实名认证, once the state has loaded. */
    private static Activity openRealAuth(Activity safe) {
        // tv_auth_state stays empty until AccountSafeAct has its data, so the click waits for it.
        assertTrue(waitFor(() -> !text(safe, R.id.tv_auth_state).isEmpty(), 5000));
        safe.findViewById(R.id.linear_accountsafe).performClick();
        Activity auth = follow(safe);
        assertEquals(RealAuthActivity.class, auth.getClass());
        return auth;
    }

    @Test
    public void realNameIsSubmittedEncryptedAndShownAgain() throws IOException {
        agreed();
        Store.User user = server.store.user(loggedIn("13900001207"));
        Activity settings = start(SettingsActivity.class);
        tap(settings, R.id.linear_accountsafe);
        Activity safe = follow(settings);
        assertEquals(AccountSafeAct.class, safe.getClass());
        Activity auth = openRealAuth(safe);
        assertEquals("未认证", text(safe, R.id.tv_auth_state));
        // the screen's (empty) data has come: it would overwrite what is typed
        assertTrue(waitFor(() -> answered(), 5000));

        type(auth, R.id.ed_pass_name, "周明");
        // 17 characters is one short, so the ID check refuses it before anything is sent. With 18
        // characters ending in X the check passes, and the next gap, the missing front photo, is
        // reported.
        type(auth, R.id.ed_pass_number, "11010119900307123");
        tap(auth, R.id.tv_commit);
        assertEquals("请输入正确的身份证号", lastToast());
        type(auth, R.id.ed_pass_number, "11010119900307123X");
        tap(auth, R.id.tv_commit);
        assertEquals("请上传身份证正面照片", lastToast());

        pickPicture(auth, R.id.im_card_up, picture("front-1207"));
        pickPicture(auth, R.id.im_card_bei, picture("back-1207"));
        auth.findViewById(R.id.tv_commit).performClick();
        assertTrue(waitFor(auth::isFinishing, 5000));
        assertEquals("提交成功", lastToast());

        // the server holds the number as the app's cipher, and both pictures
        assertEquals(1, user.authState);
        assertEquals("周明", user.realName);
        // The store holds the cipher. AES.decrypt gives back the typed number, and the cipher text
        // does not contain the number's leading digits.
        assertEquals("11010119900307123X", AES.decrypt(user.idNo));
        assertFalse(user.idNo.contains("1101"));
        assertArrayEquals("front-1207".getBytes(StandardCharsets.UTF_8), file(user.idPicFront));
        assertArrayEquals("back-1207".getBytes(StandardCharsets.UTF_8), file(user.idPicBack));

        returnTo(safe, auth);
        // After submitting, the account-safety screen shows 审核中, and reopening the form fills it
        // from the server.
        assertTrue(waitFor(() -> "审核中".equals(text(safe, R.id.tv_auth_state)), 5000));
        Activity again = openRealAuth(safe);
        assertTrue(waitFor(() -> "周明".equals(text(again, R.id.ed_pass_name)), 5000));
        assertEquals("11010119900307123X", text(again, R.id.ed_pass_number));
        assertEquals("资料已提交，请等待审核", text(again, R.id.tv_notice));

        // refused: sent again, the shown photos are the server's and their upload fails; both picked again, it goes
        server.store.reviewRealName(user, false, "照片不清晰");
        Activity third = openRealAuth(safe);
        assertTrue(waitFor(() -> user.idPicFront.equals(third.findViewById(R.id.im_card_up).getTag()), 5000));
        third.findViewById(R.id.tv_commit).performClick();
        // Submitting with only those addresses tries to upload them as local files, and the error
        // text reaches the toast. String.valueOf keeps a null toast from failing the check.
        assertTrue(waitFor(() -> String.valueOf(lastToast()).contains("No such file or directory"), 5000));
        pickPicture(third, R.id.im_card_up, picture("front-1207b"));
        pickPicture(third, R.id.im_card_bei, picture("back-1207b"));
        third.findViewById(R.id.tv_commit).performClick();
        // With both photos picked again the submit succeeds. authState is 1 again and the back
        // photo holds the new bytes.
        assertTrue("toast " + lastToast(), waitFor(third::isFinishing, 5000));
        assertEquals(1, user.authState);
        assertArrayEquals("back-1207b".getBytes(StandardCharsets.UTF_8), file(user.idPicBack));
    }

    @Test
    public void passedReviewOnlyShowsTheData() {
        agreed();
        Store.User user = server.store.user(loggedIn("13900001208"));
        user.realName = "吴芳";
        // The number is stored as the app's cipher before the review passes, as a real submission
        // would leave it.
        user.idNo = AES.encrypt("110101198502140026");
        server.store.reviewRealName(user, true, "");
        Activity auth = openRealAuth(start(AccountSafeAct.class));
        assertTrue(waitFor(() -> "吴芳".equals(text(auth, R.id.ed_pass_name)), 5000));
        assertEquals("110101198502140026", text(auth, R.id.ed_pass_number));
        // After a passed review the data is read-only: submit and the front photo are disabled,
        // and the number cannot take focus.
        assertFalse(auth.findViewById(R.id.tv_commit).isEnabled());
        assertFalse(auth.findViewById(R.id.ed_pass_number).isFocusable());
        assertFalse(auth.findViewById(R.id.im_card_up).isEnabled());
    }

    private static byte[] file(String url) {
        // The store's files are keyed by the address's last path segment, so the key is everything
        // after the final '/'. An address with no '/' gives lastIndexOf -1 and so the whole
        // string.
        return server.store.files.get(url.substring(url.lastIndexOf('/') + 1));
    }
}
