package cn.evdevan.gxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import java.util.Map;

import cn.evdevan.gxy.host.Phone;

public class AccountTest extends AppTest {

	@Test
	public void splashGoesToLogin() throws Exception {
		Activity start = Phone.launch();
		assertTrue(start instanceof StartActivity);
		Phone.run(3000);
		Intent next = Phone.nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void logInWithPassword() {
		Intent next = logIn(PHONE, PASSWORD);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("loginsuccess"));
		Map<String, Object> account = backend.store.find("accounts", "phone", PHONE);
		assertEquals(account.get("token"), sp("token"));
		assertEquals("1", sp("uid"));
	}

	@Test
	public void wrongPasswordIsRefused() {
		assertNull(logIn(PHONE, "654321"));
		assertEquals("", sp("token"));
	}
}
