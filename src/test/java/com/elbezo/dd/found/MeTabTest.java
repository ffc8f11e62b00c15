/*
 * Tests the personal side of the app: the message list and message detail screens, the
 * personal-centre tab, and the invite screen. The first two tests make the signed-in user
 * certified by a direct addV post, then have a new user follow them, which creates one fan and one
 * message. Each test drives the screens through People's taps and waits. It then checks both what
 * the screens show and, through People.post, what the backend holds afterwards. ShareSDK's test
 * hooks set the share outcome and record the last platform and share parameters.
 */
package com.elbezo.dd.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.view.HomeFragmentActivity;
import com.elbezo.dd.view.MyConcernActivity;
import com.elbezo.dd.view.MyFansActivity;
import com.elbezo.dd.view.MyNewsActivity;
import com.elbezo.dd.view.NewsDetailActivity;
import com.elbezo.dd.view.ShareAppActivity;
import com.elbezo.dd.view.components.DDApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.sharesdk.framework.ShareSDK;

/** Messages, the personal centre tab, inviting friends to the app. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	@Test
	public void aFollowBringsAMessageThatIsReadAndDeleted() throws Exception {
		String me = Jobs.signIn("13960000301").getUid();
		People.post("/auditUserLevel/addV.modi", "userId", me, "realName", "实名", "jobId", "1");
		People.follow(People.user("13960000302", "新粉丝", null), me);

		MyNewsActivity news = People.open(MyNewsActivity.class);
		ListView list = (ListView) news.findViewById(android.R.id.list);
		Jobs.waitFor(() -> People.column(list, R.id.content).equals(Arrays.asList("新粉丝关注了你")));
		Jobs.assertSentOverHttps("/message/messageList.modi");
		((CheckBox) news.findViewById(R.id.select)).setChecked(true);
		People.tap(news.findViewById(R.id.Future_delete));
		assertEquals("请选择要删除的消息", People.toast());

		// Clicking a row starts NewsDetailActivity with the follower's nickname, and opening the
		// message makes the backend report its status as "1".
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(news).getNextStartedActivity();
		assertEquals("新粉丝", open.getStringExtra("Nickname"));
		Jobs.waitFor(() -> "1".equals(People.post("/message/messageList.modi", "userId", me, "start", "0")
				.getJSONArray("messageListDtoList").getJSONObject(0).getJSONObject("message").getString("status")));
		Jobs.assertSentOverHttps("/message/updateMessage.modi");
		// The detail screen is built from the intent that the list started.
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		assertEquals("新粉丝关注了你", People.text(detail, R.id.news_content));
		People.tap(detail.findViewById(R.id.delete_detail));
		Jobs.waitFor(detail::isFinishing);
		Jobs.assertSentOverHttps("/message/deleteMessage.modi");
		// Deleting closes the detail screen with RESULT_OK, and the backend's message list is then
		// empty.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertTrue(People.post("/message/messageList.modi", "userId", me, "start", "0")
				.getJSONArray("messageListDtoList").isEmpty());
	}

	@Test
	public void personalTabShowsTheCountsTakesFeedbackSharesTheAppAndOpensItsEntries() throws Exception {
		String me = Jobs.signIn("13960000311").getUid();
		People.post("/auditUserLevel/addV.modi", "userId", me, "realName", "实名", "jobId", "1");
		People.follow(People.user("13960000312", "粉丝丙", null), me);

		HomeFragmentActivity home = People.tab(3);
		// The counts match the setup: one fan, no follows, one message.
		Jobs.waitFor(() -> "1".equals(People.text(home, R.id.fans_number)));
		assertEquals("0", People.text(home, R.id.concern_number));
		assertEquals("1", People.text(home, R.id.msg_number));
		Jobs.waitFor(() -> home.findViewById(R.id.fans_red_dot).getVisibility() == View.VISIBLE);

		People.tap(home.findViewById(R.id.suggest_layout));
		Dialog suggest = People.dialog(R.id.suggest_dialog);
		// Confirming empty feedback only raises a toast; the same dialog then takes the text and
		// sends it.
		suggest.findViewById(R.id.conner_sure).performClick();
		assertEquals("请输入您的意见", People.toast());
		((EditText) suggest.findViewById(R.id.suggest_dialog)).setText("希望多些水果券");
		suggest.findViewById(R.id.conner_sure).performClick();
		People.waitToast("感谢您的反馈");
		Jobs.assertSentOverHttps("/feedback/feedbackinsert.modi");

		// Forces the next share to fail, so the app must show its failure toast while ShareSDK
		// still records the Wechat platform.
		ShareSDK.setTestResult(ShareSDK.RESULT_ERROR);
		People.tap(home.findViewById(R.id.share_app));
		People.tap(People.dialog(R.id.wechat).findViewById(R.id.wechat));
		People.waitToast("分享失败");
		assertEquals("Wechat", ShareSDK.getLastPlatform());

		// Each pair holds a layout id and an index into the screens array below; every tap must
		// start that screen.
		for (int[] entry : new int[][] { { R.id.fans_layout, 0 }, { R.id.concern_layout, 1 }, { R.id.message_layout, 2 } }) {
			People.tap(home.findViewById(entry[0]));
			Class<?> screen = new Class<?>[] { MyFansActivity.class, MyConcernActivity.class, MyNewsActivity.class }[entry[1]];
			assertEquals(screen.getName(), Jobs.nextStarted(home).getComponent().getClassName());
		}
		// After the fans entry has been opened, the fans red dot is hidden.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.fans_red_dot).getVisibility());
	}

	@Test
	public void inviteScreenShowsTheRuleAndTakesAFriendsCodeOnce() throws Exception {
		DDApplication app = Jobs.signIn("13960000321");
		// The app's own recommendation code is taken from a login post for the same user, so the
		// screen can be checked against it.
		app.setRecommendedCode(People.post("/user/login.modi", "mobile", "13960000321", "password", "pw13960000321")
				.getString("recommendedCode"));
		People.user("13960000322", "老朋友", null);
		String friendCode = People.post("/user/login.modi", "mobile", "13960000322", "password", "pw13960000322")
				.getString("recommendedCode");

		ShareAppActivity invite = People.open(ShareAppActivity.class);
		Jobs.waitFor(() -> "邀请规则".equals(People.text(invite, R.id.rule_info_title)));
		// The invite screen shows the user's own code, and the Wechat share text carries it.
		assertEquals(app.getRecommendedCode(), People.text(invite, R.id.Invite_code));
		People.tap(invite.findViewById(R.id.wechat));
		assertEquals("Wechat", ShareSDK.getLastPlatform());
		assertTrue(ShareSDK.getLastShareParams().getText().contains(app.getRecommendedCode()));

		// rb2 switches to entering a friend's code.
		invite.findViewById(R.id.rb2).performClick();
		EditText code = (EditText) invite.findViewById(R.id.popup_window_et_search_mess);
		People.tap(invite.findViewById(R.id.submit));
		// An empty code is refused with the 2-to-12-character rule.
		assertEquals("请输入2到12位推荐码", People.toast());
		code.setText(friendCode);
		People.tap(invite.findViewById(R.id.submit));
		// A valid friend's code swaps the layouts: share_app_layout_two shows, layout_one is gone,
		// and hint_one names the user's own code.
		Jobs.waitFor(() -> invite.findViewById(R.id.share_app_layout_two).getVisibility() == View.VISIBLE);
		Jobs.assertSentOverHttps("/feedback/getProposalRule.do", "/feedback/iscode.do", "/feedback/fillcode.do");
		assertEquals(View.GONE, invite.findViewById(R.id.share_app_layout_one).getVisibility());
		assertTrue(People.text(invite, R.id.hint_one).contains(app.getRecommendedCode()));
		// Checks that the backend's iscode answer for this user is now "2" after the fill.
		assertEquals("2", People.post("/feedback/iscode.do", "userId", app.getUid()).getString("resultCode"));
	}
}
