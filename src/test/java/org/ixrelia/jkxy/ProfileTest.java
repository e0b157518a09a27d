/*
 * Tests the personal-center screen and its edit screens for the student account: text fields, the
 * birthday picker, sex, the department list and the avatar. openProfile logs in, walks 我 → 个人中心
 * and keeps the screen's controller in profile. Both edit and returnToProfile use that controller,
 * so every test calls openProfile first. After each save the test returns to the same profile
 * instance and checks the refreshed field and the server row returned by user().
 */
package org.ixrelia.jkxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.ixrelia.jkxy.view.MainActivity;
import org.ixrelia.jkxy.view.PersonProfileActivity;
import org.ixrelia.jkxy.view.PersonProfileETActivity;
import org.ixrelia.jkxy.view.PersonProfileMCActivity;
import org.ixrelia.jkxy.view.PersonProfileSEXActivity;

public class ProfileTest extends ServerTestBase {

    /**
     * Controller of the profile screen opened by openProfile; it is null until then.
     */
    private ActivityController<PersonProfileActivity> profile;

    /** 我 → 个人中心, loaded from the server. */
    private PersonProfileActivity openProfile() throws Exception {
        MainActivity main = launch(login("201300101", "123456"));
        click(main, R.id.layout_person);
        click(main, R.id.rl_person_center);
        Intent intent = waitForStarted(main, PersonProfileActivity.class);
        profile = Robolectric.buildActivity(PersonProfileActivity.class, intent).setup();
        // The fields come from the server after setup, so the known QQ number appearing marks the
        // load as finished.
        waitFor("profile loaded", () -> "30008008".equals(text(profile.get(), R.id.person_profile_tv_qq)));
        return profile.get();
    }

    /** The user comes back to the profile from an edit screen. */
    private void returnToProfile() {
        // Replays leaving for an edit screen and coming back, on the same instance. The checks
        // after each call show that the profile refreshes its fields on this path.
        profile.pause().stop().restart().resume();
    }

    /**
     * Clicks a row of the open profile and launches the edit screen that click starts.
     */
    private Activity edit(int row, Class<? extends Activity> screen) throws Exception {
        click(profile.get(), row);
        return launch(waitForStarted(profile.get(), screen));
    }

    private static Map<String, String> user() {
        // The server row with id 8 is where this profile's edits are expected to land; get()
        // throws if that row is absent.
        return server.table("users").stream().filter(u -> u.get("id").equals("8")).findFirst().get();
    }

    @Test
    public void editedFieldsAreSavedAndShownOnReturn() throws Exception {
        PersonProfileActivity screen = openProfile();
        assertEquals("sunyue@jkxy.edu.cn", text(screen, R.id.person_profile_tv_email));
        Activity email = edit(R.id.person_profile_rl_email, PersonProfileETActivity.class);
        assertEquals("个人中心-邮箱", text(email, R.id.tv_top_title));
        type(email, R.id.name_et_name, "sy@jkxy.edu.cn");
        click(email, R.id.tv_top_save);
        waitForToast("修改成功");
        returnToProfile();
        assertEquals("sy@jkxy.edu.cn", text(screen, R.id.person_profile_tv_email));
        // Saving one field must leave the other fields as loaded.
        assertEquals("30008008", text(screen, R.id.person_profile_tv_qq));
        assertEquals("sy@jkxy.edu.cn", user().get("email"));

        Activity birthday = edit(R.id.person_profile_rl_birthday, PersonProfileETActivity.class);
        // Clicking the field opens a date picker popup, and confirming it untouched picks today,
        // written as yyyy-MM-dd.
        click(birthday, R.id.name_et_name);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.datepicker_btsure).performClick();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        assertEquals(today, text(birthday, R.id.name_et_name));
        click(birthday, R.id.tv_top_save);
        waitForToast("修改成功");
        returnToProfile();
        assertEquals(today, text(screen, R.id.person_profile_tv_birthday));
        assertEquals(today, user().get("birthday"));
    }

    @Test
    public void sexNeedsAChoiceAndDepartmentTickFollowsTheSavedOne() throws Exception {
        PersonProfileActivity screen = openProfile();
        Activity sex = edit(R.id.person_profile_rl_sex, PersonProfileSEXActivity.class);
        // The saved female choice is ticked on entry, yet saving before tapping a row still shows
        // the prompt to choose.
        assertEquals(View.VISIBLE, sex.findViewById(R.id.sex_iv_right_nv).getVisibility());
        click(sex, R.id.tv_top_save);
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        click(sex, R.id.sex_rl_nan);
        click(sex, R.id.tv_top_save);
        waitForToast("用户性别修改成功");
        returnToProfile();
        assertEquals("男", text(screen, R.id.person_profile_tv_sex));
        // The screen shows 男 while the server stores the code M.
        assertEquals("M", user().get("gender"));

        Activity department = edit(R.id.person_profile_rl_work, PersonProfileMCActivity.class);
        ListView list = (ListView) department.findViewById(R.id.mc_lv_item);
        // Tapping a department saves at once, without the save button; row 2 is 法学院.
        tapRow(list, 2);
        waitForToast("用户系院修改成功");
        returnToProfile();
        assertEquals("法学院", text(screen, R.id.person_profile_tv_work));
        assertEquals("法学院", user().get("department"));
        Activity again = edit(R.id.person_profile_rl_work, PersonProfileMCActivity.class);
        ListView ticks = (ListView) again.findViewById(R.id.mc_lv_item);
        // On reopening, only the saved row carries the tick: it is visible on row 2 and hidden on
        // row 0.
        assertEquals(View.VISIBLE, ticks.getAdapter().getView(2, null, ticks).findViewById(R.id.mc_iv_right).getVisibility());
        assertEquals(View.GONE, ticks.getAdapter().getView(0, null, ticks).findViewById(R.id.mc_iv_right).getVisibility());
    }

    @Test
    public void croppedAvatarShowsAndReachesServerAsFile() throws Exception {
        PersonProfileActivity screen = openProfile();
        // The popup's gallery entry starts ACTION_PICK, and returning an image URI makes the
        // screen start a crop request.
        click(screen, R.id.person_profile_rl_head);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.text_gallery).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));

        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result goes to the file named in EXTRA_OUTPUT. The test writes a 40 by 50 JPEG
        // there itself and records its length before returning RESULT_OK.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap cropped = Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        long size = new File(output.getPath()).length();
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertNotNull(((ImageView) screen.findViewById(R.id.person_profile_civ_head)).getDrawable());
        waitForToast("头像修改成功");
        // The upload must carry the cropped file: the server's first upload records the same size
        // as the file written above.
        assertEquals(String.valueOf(size), server.table("uploads").get(0).get("size"));

        // With storage reported as mounted, the popup's camera entry starts an image-capture
        // request.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(screen, R.id.person_profile_rl_head);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.text_camera).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
