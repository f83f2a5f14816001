package com.norvelio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void sharedStoresValues() {
		Shared s = new Shared(RuntimeEnvironment.getApplication());
		s.setInt("x", 3);
		assertEquals(3, new Shared(RuntimeEnvironment.getApplication()).getInt("x", 0));
	}
}
