package com.welvotec.zyzdzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.welvotec.zyzdzs.activity.HomeActivity;
import com.welvotec.zyzdzs.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

	@Test
	public void startOpensLoginOnFreshInstall() {
		HomeActivity home = launch();
		assertTrue(RuntimeEnvironment.getApplication() instanceof GtApplication);
		assertEquals(messageservice.class.getName(),
				shadowOf(home).getNextStartedService().getComponent().getClassName());
		assertTrue(texts(home.getWindow().getDecorView()).contains("视频监控"));
		LoginActivity login = next(home, LoginActivity.class);
		assertEquals("版本号 1.1.0", ((TextView) login.findViewById(R.id.login_version)).getText().toString());
	}
}
