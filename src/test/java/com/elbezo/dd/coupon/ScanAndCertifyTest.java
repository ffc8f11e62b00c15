/*
 * Tests the QR scanner's handling of decoded codes and the V certification form. scan() opens
 * CaptureActivity, hands it its own surface holder, and sends a decode-success message carrying a
 * zxing Result to the activity's handler, as the decoder would. Each test then checks, for one
 * decoded text, what the activity started and whether it finished. The certification test fills
 * the form step by step and checks the toasts along the way.
 */
package com.elbezo.dd.coupon;

import static com.elbezo.dd.coupon.Steps.tap;
import static com.elbezo.dd.coupon.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.picker.WheelView;
import com.elbezo.dd.stub.BackendStub;
import com.elbezo.dd.view.CaptureActivity;
import com.elbezo.dd.view.PlusVCertificationActivity;
import com.elbezo.dd.view.UserDetailsActivity;
import com.elbezo.dd.zxing.decoding.CaptureActivityHandler;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A scanned QR code of a user opens that user (CaptureActivity); apply for V
 * certification (PlusVCertificationActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanAndCertifyTest {

	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	/**
	 * The camera is a device: the decoder's result (a user's code: a 7-character prefix and the
	 * mobile) is handed to the screen's own handler once its surface is there.
	 */
	static CaptureActivity scan(String text) {
		CaptureActivity scan = Steps.open(CaptureActivity.class);
		// The holder of the layout's own SurfaceView is passed in, so the activity sets itself up
		// with its real surface.
		scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.surfaceview)).getHolder());
		// sendToTarget queues the message on the handler's looper. The Result carries no raw bytes
		// and no result points, only the text and the QR format.
		Message.obtain(scan.getHandler(), CaptureActivityHandler.DECODE_SUCCEEDED,
				new Result(text, null, null, BarcodeFormat.QR_CODE)).sendToTarget();
		return scan;
	}

	@Test
	public void scanningAUsersCodeOpensThatUser() throws Exception {
		String friend = BackendStub.addUser("13950000062", "secret6", "小李");
		Jobs.signIn("13950000061");
		CaptureActivity scan = scan("dduser:13950000062");
		Intent user = Jobs.nextStarted(scan);
		assertEquals(UserDetailsActivity.class.getName(), user.getComponent().getClassName());
		// The started user screen receives the id that addUser returned, and a CONCERN_STATE of 0.
		assertEquals(friend, user.getStringExtra("userId"));
		assertEquals("0", user.getStringExtra("CONCERN_STATE"));
		assertTrue(scan.isFinishing());
	}

	@Test
	public void scanningOnesOwnCodeOpensNoOne() throws Exception {
		Jobs.signIn("13950000063");
		// Scanning one's own code shows a toast, finishes the scanner and starts nothing.
		CaptureActivity scan = scan("dduser:13950000063");
		Steps.waitToast("不能添加自己为关注人");
		assertTrue(scan.isFinishing());
		assertNull(shadowOf(scan).getNextStartedActivity());
	}

	@Test
	public void scanningAShortCodeKeepsTheScannerOpen() throws Exception {
		Jobs.signIn("13950000065");
		CaptureActivity scan = scan("ab12");
		// Running the main looper until idle lets the queued decode message be handled before the
		// checks below.
		shadowOf(Looper.getMainLooper()).idle();
		// A 4-character text is shorter than the user prefix, so the scanner stays open and starts
		// nothing.
		assertFalse(scan.isFinishing());
		assertNull(shadowOf(scan).getNextStartedActivity());
	}

	@Test
	public void applyingForVNeedsANameAndAJob() throws Exception {
		Jobs.signIn("13950000064");
		// as the V hint dialogs start it for a user without a real name
		PlusVCertificationActivity apply = Steps.open(PlusVCertificationActivity.class, "realname", "", "job", "");
		tap(apply.findViewById(R.id.apply));
		Steps.waitToast("请输入姓名");
		((EditText) apply.findViewById(R.id.Experts_certification)).setText("赵小六");
		tap(apply.findViewById(R.id.plus_v_add));
		PopupWindow[] popup = new PopupWindow[1];
		Steps.until(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null);
		((WheelView) popup[0].getContentView().findViewById(R.id.job_whellview)).setCurrentItem(3);
		popup[0].getContentView().findViewById(R.id.confirm).performClick();
		assertEquals("时尚达人", text(apply, R.id.choice_of_occupation));
		tap(apply.findViewById(R.id.apply));
		// With a name and a job, applying shows a success toast and closes the form.
		Steps.waitToast("认证成功");
		assertTrue(apply.isFinishing());
	}
}
