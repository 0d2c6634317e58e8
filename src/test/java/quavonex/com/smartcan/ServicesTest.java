/*
 * Drives the app's feedback and home-service screens end to end under Robolectric, then checks the
 * DAOs' local storage on its own. Each screen test signs up and logs in through AppTestSupport,
 * clicks through the real activities, and checks toasts, started intents and the text the next
 * screen shows. The next helper pulls each started intent off the previous activity and builds the
 * target activity with it, so a chain of screens runs in click order. typeButton waits for the
 * type choices loaded from the server before any pick. History tests create records through
 * NetworkRequestUtil first, and only then open the list screen.
 */
package quavonex.com.smartcan;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.LocationClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import quavonex.com.smartcan.activity.CustomerServiceActivity;
import quavonex.com.smartcan.activity.FeedbackActivity;
import quavonex.com.smartcan.activity.FeedbackDetailActivity;
import quavonex.com.smartcan.activity.FeedbackListActivity;
import quavonex.com.smartcan.activity.HomeServiceApplyActivity;
import quavonex.com.smartcan.activity.HomeServiceApplyDetailActivity;
import quavonex.com.smartcan.activity.HomeServiceApplyListActivity;
import quavonex.com.smartcan.activity.MainActivity;
import quavonex.com.smartcan.dao.*;
import quavonex.com.smartcan.dbbean.*;
import quavonex.com.smartcan.http.NetworkRequestUtil;
import quavonex.com.smartcan.util.Utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Picks two generated pictures through the album dialog, submits, and expects the detail
     * screen to show both pictures once they have loaded.
     */
    @Test
    public void feedbackWithPicturesIsUploadedSubmittedAndShown() throws Exception {
        AppTestSupport.signUpAndLogIn("fb1234");
        MainActivity main = main();
        main.findViewById(R.id.iv_customer_service).performClick();
        CustomerServiceActivity service = next(main, CustomerServiceActivity.class);
        service.findViewById(R.id.rl_feedback).performClick();
        FeedbackActivity feedback = next(service, FeedbackActivity.class);
        AppTestSupport.assertReceiversTakeOnlyTheAppsBroadcasts();
        // Each pass opens the add-picture dialog, chooses the album entry and answers the
        // resulting GET_CONTENT intent with RESULT_OK and a file Uri, as the system picker would.
        for (int i = 0; i < 2; i++) {
            feedback.findViewById(R.id.rl_add_pic_fb).performClick();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_album).performClick();
            Intent pick = shadowOf(feedback).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(feedback, i))));
        }
        // The test expects three children in the picture row after two picks, while the detail
        // screen later holds exactly two images.
        assertEquals(3, ((ViewGroup) feedback.findViewById(R.id.rl_feedback_images)).getChildCount());
        typeButton(feedback, R.id.ll_feedback_type, "垃圾桶问题").performClick();
        ((TextView) feedback.findViewById(R.id.et_feedback_text)).setText("桶盖坏了");
        feedback.findViewById(R.id.rl_submit_feedback).performClick();
        FeedbackDetailActivity detail = next(feedback, FeedbackDetailActivity.class);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("反馈类型：垃圾桶问题", text(detail, R.id.feedback_type));
        assertEquals("状态：已提交", text(detail, R.id.feedback_status));
        assertEquals("桶盖坏了", text(detail, R.id.tv_content));
        ViewGroup images = detail.findViewById(R.id.ll_images);
        assertEquals(2, images.getChildCount());
        // The pictures load asynchronously, so the test polls until both ImageViews have a
        // drawable instead of asserting at once.
        AppTestSupport.waitFor("the uploaded pictures", () ->
                ((ImageView) images.getChildAt(0)).getDrawable() != null && ((ImageView) images.getChildAt(1)).getDrawable() != null);
    }

    /**
     * Submits three times, each time fixing the previous problem, so each toast shows the next
     * rule the form checks: type first, then blank text, then length.
     */
    @Test
    public void feedbackWithoutTypeEmptyOrLongTextIsRefused() throws Exception {
        AppTestSupport.signUpAndLogIn("fb1234");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        TextView text = feedback.findViewById(R.id.et_feedback_text);
        text.setText("有话说");
        feedback.findViewById(R.id.rl_submit_feedback).performClick();
        assertEquals("请选择反馈类型", ShadowToast.getTextOfLatestToast());
        typeButton(feedback, R.id.ll_feedback_type, "其他").performClick();
        // Whitespace-only text counts as empty here.
        text.setText("   ");
        feedback.findViewById(R.id.rl_submit_feedback).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        // new char[201] is 201 NUL characters, and replace turns each into one Chinese character,
        // giving a 201-character text, one over the 200 limit.
        text.setText(new String(new char[201]).replace('\0', '字'));
        feedback.findViewById(R.id.rl_submit_feedback).performClick();
        assertEquals("反馈内容不能超过200字", ShadowToast.getTextOfLatestToast());
        // No dialog and no started activity prove that a refused form goes no further than the
        // toast.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(feedback).getNextStartedActivity());
    }

    /**
     * Creates two feedbacks directly on the server with type id 3, then opens the history from the
     * feedback screen and expects the newer one on top.
     */
    @Test
    public void feedbackHistoryListsNewestFirstAndOpensDetail() throws Exception {
        AppTestSupport.signUpAndLogIn("fb1234");
        for (String t : new String[]{"第一条反馈内容很长很长", "第二条"}) {
            // Each submit must answer with ret 0; the 20 ms pause keeps the two records' creation
            // times apart, so newest-first order can be checked.
            assertEquals(0, AppTestSupport.answer(l -> NetworkRequestUtil.getInstance().submitFeedback(3, t, "[]", "t", l)).getInt("ret"));
            Thread.sleep(20);
        }
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Only waits for the type list to arrive, without clicking, so the screen has its types
        // before the history is opened.
        typeButton(feedback, R.id.ll_feedback_type, "积分问题");
        feedback.findViewById(R.id.feedback_history).performClick();
        FeedbackListActivity list = next(feedback, FeedbackListActivity.class);
        ListView lv = list.findViewById(R.id.feedback_list_view);
        AppTestSupport.waitFor("the history", () -> lv.getChildCount() == 2);
        assertEquals("第二条", text(lv.getChildAt(0), R.id.tv_title));
        // The 11-character title shows as its first 10 characters plus "...", while the
        // 3-character title in the row above is unchanged.
        assertEquals("第一条反馈内容很长很...", text(lv.getChildAt(1), R.id.tv_title));
        assertEquals("已提交", text(lv.getChildAt(1), R.id.tv_status));
        // Position 1 is the older record, so the detail must show its full, untruncated text and
        // the name of type 3.
        lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
        FeedbackDetailActivity detail = next(list, FeedbackDetailActivity.class);
        assertEquals("第一条反馈内容很长很长", text(detail, R.id.tv_content));
        assertEquals("反馈类型：积分问题", text(detail, R.id.feedback_type));
    }

    @Test
    public void homeServiceApplyIsSubmittedAndShown() throws Exception {
        AppTestSupport.signUpAndLogIn("hs1234");
        MainActivity main = main();
        main.findViewById(R.id.home_service).performClick();
        HomeServiceApplyActivity apply = next(main, HomeServiceApplyActivity.class);
        typeButton(apply, R.id.rg_resource_type, "废旧家电").performClick();
        ((TextView) apply.findViewById(R.id.et_description)).setText("一台旧冰箱");
        ((TextView) apply.findViewById(R.id.et_weight)).setText("40");
        ((TextView) apply.findViewById(R.id.et_contact_phone)).setText("13800000002");
        ((TextView) apply.findViewById(R.id.et_contact_address)).setText("西湖区1号");
        apply.findViewById(R.id.tv_serve_time).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 4 is May; confirming the date then
        // opens the time dialog.
        date.updateDate(2030, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted work, so the time dialog is the latest dialog
        // when it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Date and time join as yyyy-MM-dd HH:mm, so 2030, month 4, day 6 and 9:30 read 2030-05-06
        // 09:30.
        assertEquals("2030-05-06 09:30", text(apply, R.id.tv_serve_time));
        apply.findViewById(R.id.btn_submit).performClick();
        HomeServiceApplyDetailActivity detail = next(apply, HomeServiceApplyDetailActivity.class);
        assertEquals("废旧家电", text(detail, R.id.apply_type));
        assertEquals("一台旧冰箱", text(detail, R.id.tv_content));
        assertEquals("40", text(detail, R.id.tv_about_weight));
        assertEquals("13800000002", text(detail, R.id.tv_phone));
        assertEquals("西湖区1号", text(detail, R.id.tv_address));
        assertEquals("2030-05-06 09:30", text(detail, R.id.tv_recycle_time));
        assertEquals("已提交", text(detail, R.id.apply_status));
    }

    @Test
    public void homeServiceFormRefusesMissingFields() throws Exception {
        AppTestSupport.signUpAndLogIn("hs1234");
        HomeServiceApplyActivity apply = Robolectric.buildActivity(HomeServiceApplyActivity.class).setup().get();
        // The phone field must start empty, or the "phone required" step below would not be
        // reached.
        assertEquals("", text(apply, R.id.et_contact_phone));
        // Each row holds the field to fill, its value and the toast expected after submit; a null
        // field means submit as is. Fields stay filled across rows, so each submit passes every
        // earlier check. "1380000" has only 7 digits and is refused as a phone number, while
        // "13800000003" passes and leaves only the address missing.
        String[][] steps = {{null, null, "请选择回收类型"}, {"type", null, "请填写描述"}, {"description", "旧书", "联系电话不能为空"},
                {"phone", "1380000", "请输入正确的手机号"}, {"phone", "13800000003", "地址不能为空"}};
        for (String[] step : steps) {
            if ("type".equals(step[0])) {
                typeButton(apply, R.id.rg_resource_type, "废旧纸张").performClick();
            } else if (step[0] != null) {
                ((TextView) apply.findViewById(step[0].equals("phone") ? R.id.et_contact_phone : R.id.et_description)).setText(step[1]);
            }
            apply.findViewById(R.id.btn_submit).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void homeServiceHistoryListsNewestFirstAndOpensDetail() throws Exception {
        AppTestSupport.signUpAndLogIn("hs1234");
        for (String d : new String[]{"旧报纸", "旧衣服"}) {
            assertEquals(0, AppTestSupport.answer(l -> NetworkRequestUtil.getInstance().submitHomeServiceApply(
                    d.equals("旧报纸") ? 1 : 5, d, "", "[]", 0, "13800000004", "西湖区2号", "t", l)).getInt("ret"));
            Thread.sleep(20);
        }
        HomeServiceApplyActivity apply = Robolectric.buildActivity(HomeServiceApplyActivity.class).setup().get();
        // Waits for the type list without clicking, as in the feedback history test.
        typeButton(apply, R.id.rg_resource_type, "旧衣物");
        apply.findViewById(R.id.tv_apply_history).performClick();
        HomeServiceApplyListActivity list = next(apply, HomeServiceApplyListActivity.class);
        ListView lv = list.findViewById(R.id.lv_apply);
        AppTestSupport.waitFor("the history", () -> lv.getChildCount() == 2);
        assertEquals("旧衣服", text(lv.getChildAt(0), R.id.tv_title));
        assertEquals("旧报纸", text(lv.getChildAt(1), R.id.tv_title));
        assertEquals("已提交", text(lv.getChildAt(0), R.id.tv_status));
        // Position 0 is the newest record, 旧衣服, whose type id 5 must show as 旧衣物.
        lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
        HomeServiceApplyDetailActivity detail = next(list, HomeServiceApplyDetailActivity.class);
        assertEquals("旧衣物", text(detail, R.id.apply_type));
        assertEquals("旧衣服", text(detail, R.id.tv_content));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_recycle_time).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_about_weight).getVisibility());
    }

    /**
     * Works on the DAOs alone, with no screens. Each add followed by an update with the same id
     * must leave the updated values readable by id. deleteAll must empty only its own table.
     */
    @Test
    public void daosStoreUpdateFindAndClearTheirBeans() throws Exception {
        // org.json parses these lenient literals with unquoted keys and single quotes; bean fills
        // the new object from them.
        FeedbackTypeDAO.add(bean(new FeedbackType(), "{feedbackTypeId:1,feedbackTypeName:'a'}"));
        FeedbackTypeDAO.update(bean(new FeedbackType(), "{feedbackTypeId:1,feedbackTypeName:'b'}"));
        assertEquals("b", FeedbackTypeDAO.getById(1).getFeedbackTypeName());
        ResourceTypeDAO.add(bean(new ResourceType(), "{resourceTypeId:2,resourceTypeName:'a'}"));
        ResourceTypeDAO.update(bean(new ResourceType(), "{resourceTypeId:2,resourceTypeName:'b'}"));
        assertEquals("b", ResourceTypeDAO.getById(2).getResourceTypeName());
        // An id that was never stored gives null instead of throwing.
        assertNull(ResourceTypeDAO.getById(1));
        FeedbackDAO.add(bean(new Feedback(), "{feedbackId:3,feedbackTypeId:1,textContent:'a',createTime:1600000000000,status:1}"));
        FeedbackDAO.update(bean(new Feedback(), "{feedbackId:3,feedbackTypeId:1,textContent:'b',createTime:1600000000000,status:2}"));
        assertEquals(2, FeedbackDAO.getById(3).getStatus());
        // The 13-digit millisecond time must come back as the same long after storage.
        assertEquals(1600000000000L, FeedbackDAO.getById(3).getCreateTime());
        HomeServiceApplyDAO.add(bean(new HomeServiceApply(), "{applyId:4,trashType:2,weight:'1',serveTime:1700000000000,status:1}"));
        HomeServiceApplyDAO.update(bean(new HomeServiceApply(), "{applyId:4,trashType:2,weight:'2',serveTime:1700000000000,status:5}"));
        assertEquals("2", HomeServiceApplyDAO.getById(4).getWeight());
        assertEquals(1700000000000L, HomeServiceApplyDAO.getById(4).getServeTime());
        FaultTypeDAO.add(bean(new FaultType(), "{faultTypeId:5,faultTypeName:'a'}"));
        FaultTypeDAO.update(bean(new FaultType(), "{faultTypeId:5,faultTypeName:'b'}"));
        assertEquals("b", FaultTypeDAO.getById(5).getFaultTypeName());
        ActivityNotificationDAO.add(bean(new ActivityNotification(), "{id:6,title:'a'}"));
        ActivityNotificationDAO.update(bean(new ActivityNotification(), "{id:6,title:'b'}"));
        assertEquals("b", ActivityNotificationDAO.getById(6).getTitle());
        UserDAO.add(bean(new User(), "{userId:7,userName:'a'}"));
        UserDAO.update(bean(new User(), "{userId:7,userName:'b'}"));
        assertEquals("b", UserDAO.getById(7).getUserName());
        // getUser returns the one stored user without an id.
        assertEquals(7, UserDAO.getUser().getUserId());
        VersionInfoDAO.add(bean(new VersionInfo(), "{versionCode:8,versionName:'1.1'}"));
        assertEquals("1.1", VersionInfoDAO.get().getVersionName());
        PointsQuestionDAO.add(bean(new PointsQuestion(), "{id:9}"));
        VillageDAO.addAll(java.util.Arrays.asList(bean(new Village(), "{villageId:10}"), bean(new Village(), "{villageId:11}")));
        assertNotNull(PointsQuestionDAO.getById(9));
        assertEquals(2, VillageDAO.getAll().size());
        assertNotNull(VillageDAO.getById(11));
        FaultTypeDAO.deleteAll();
        ActivityNotificationDAO.deleteAll();
        UserDAO.deleteAll();
        VersionInfoDAO.deleteAll();
        PointsQuestionDAO.deleteAll();
        VillageDAO.deleteAll();
        // After deleteAll, the single-row getters return null and the list getters return empty
        // lists.
        assertTrue(FaultTypeDAO.getAll().isEmpty() && ActivityNotificationDAO.getAll().isEmpty() && UserDAO.getUser() == null
                && VersionInfoDAO.get() == null && PointsQuestionDAO.getAll().isEmpty() && VillageDAO.getAll().isEmpty());
        // FeedbackTypeDAO is not cleared, and its add plus update left one row, not two.
        assertEquals(1, FeedbackTypeDAO.getAll().size());
    }

    /**
     * Grants permissions and sets the position LocationClient reports before MainActivity is
     * built, so the main screen starts with a location already known.
     */
    private static MainActivity main() {
        AppTestSupport.grantPermissions();
        LocationClient.setPosition(AppTestSupport.LAT, AppTestSupport.LNG, "浙江省杭州市西湖区");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits for the activity that {@code from} starts, checks its class and brings it up. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // peekNextStartedActivity only looks, so the wait does not use up the intent;
        // getNextStartedActivity then takes it.
        AppTestSupport.waitFor(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building the activity with the captured intent carries its extras to the new screen.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the type choice the server's list puts on the screen. */
    private static RadioButton typeButton(Activity activity, int group, String name) {
        // The one-slot array lets the lambda store the button it finds, since a lambda cannot
        // assign a local variable.
        RadioButton[] found = new RadioButton[1];
        AppTestSupport.waitFor("type " + name, () -> (found[0] = find(activity.findViewById(group), name)) != null);
        return found[0];
    }

    /**
     * Depth-first search that returns the first RadioButton whose text matches exactly, or null.
     */
    private static RadioButton find(View v, String name) {
        // contentEquals compares a CharSequence, so styled text still matches by its characters.
        if (v instanceof RadioButton && name.contentEquals(((RadioButton) v).getText())) {
            return (RadioButton) v;
        }
        // The instanceof check in the loop condition makes plain views end the search at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RadioButton b = find(((ViewGroup) v).getChildAt(i), name);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        // Searching from the decor view covers the whole window, not just the content view.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        // An id missing from the view gives a NullPointerException, which fails the test.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Returns the same object it was given, so calls can be written inline inside add, update and
     * addAll.
     */
    private static <T> T bean(T bean, String json) throws Exception {
        Utils.setValues(new JSONObject(json), bean);
        return bean;
    }

    private static File png(Activity a, int i) throws Exception {
        // Width 120 + i and a red pixel at (i, i) make each picture's pixels differ.
        BufferedImage img = new BufferedImage(120 + i, 90, BufferedImage.TYPE_INT_RGB);
        img.setRGB(i, i, 0xFF0000);
        // Files go in the activity's cache directory, named album0.png and album1.png.
        File f = new File(a.getCacheDir(), "album" + i + ".png");
        ImageIO.write(img, "png", f);
        return f;
    }
}
