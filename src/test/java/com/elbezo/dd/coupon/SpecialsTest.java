/*
 * Drives the specials screen under Robolectric. Each test signs a user in through Jobs and opens
 * Specials_Activity with the same mile and endTime extras. It then types a card number into
 * zyh_card, taps confirm, and checks the dialog or toast that follows. The first test also opens
 * Specials_Card_Activity to read the bound card back and checks that the bind and select calls
 * went over HTTPS. It then shows that a second user cannot bind the same number.
 */
package com.elbezo.dd.coupon;

import static com.elbezo.dd.coupon.Steps.tap;
import static com.elbezo.dd.coupon.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.view.Specials_Activity;
import com.elbezo.dd.view.Specials_Card_Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bind a member card for the specials offer (Specials_Activity) and show it (Specials_Card_Activity). */
@RunWith(RobolectricTestRunner.class)
public class SpecialsTest {

	/**
	 * Runs once before either test, so both tests share one backend; each test signs in its own
	 * mobile number.
	 */
	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	static Specials_Activity specials() {
		return Steps.open(Specials_Activity.class, "mile", "500", "endTime", "2030-12-31");
	}

	/**
	 * Returns the first showing dialog that holds dialog_msg; waitDialog advances the main looper
	 * 100 ms a round until that dialog appears.
	 */
	static Dialog bind(Specials_Activity page, String number) throws Exception {
		((EditText) page.findViewById(R.id.zyh_card)).setText(number);
		tap(page.findViewById(R.id.confirm));
		return Steps.waitDialog(R.id.dialog_msg);
	}

	@Test
	public void aBoundCardIsShownAndCannotBeBoundTwice() throws Exception {
		Jobs.signIn("13950000051");
		Specials_Activity page = specials();
		// The 500 in the expected text is the mile extra that specials() passes.
		assertEquals("会员专享500里程福利", text(page, R.id.zyh_welfare));
		Dialog done = bind(page, "880087654321");
		// The message names only the last four digits of 880087654321, that is 4321.
		assertEquals("会员卡尾号4321绑定成功，500里程将在3个工作日内到账", text(done.getWindow().getDecorView(), R.id.dialog_msg));
		done.findViewById(R.id.conner_sure).performClick();
		assertTrue(page.isFinishing());
		Jobs.assertSentOverHttps("/userAccountBound/accountBound.modi");

		Specials_Card_Activity card = Steps.open(Specials_Card_Activity.class, "mile", "500", "endTime", "2030-12-31");
		// The card loads after a posted delay, so until keeps idling the looper until the number
		// shows in groups of four: 880087654321 becomes 8800 8765 4321.
		Steps.until(() -> "8800 8765 4321".equals(text(card, R.id.card_cardNum)));
		assertEquals("LI SI", text(card, R.id.card_Name));
		Jobs.assertSentOverHttps("/userAccountBound/select.modi");
		assertEquals("06/29", text(card, R.id.card_validity));
		assertEquals(View.VISIBLE, card.findViewById(R.id.text_no).getVisibility());

		// A different user binding the same number is refused, so the check is tied to the card,
		// not to the user.
		Jobs.signIn("13950000052");
		Dialog taken = bind(specials(), "880087654321");
		assertEquals("会员卡尾号4321已参加过本次活动", text(taken.getWindow().getDecorView(), R.id.dialog_msg));
	}

	@Test
	public void aMissingOrTooLongCardNumberIsRefused() throws Exception {
		Jobs.signIn("13950000053");
		Specials_Activity page = specials();
		// Confirm with the field still empty only raises the missing-number toast.
		tap(page.findViewById(R.id.confirm));
		Steps.waitToast("请输入会员卡号");
		((EditText) page.findViewById(R.id.zyh_card)).setText("8800123456789");
		tap(page.findViewById(R.id.confirm));
		Steps.waitToast("会员卡号不正确");
	}
}
