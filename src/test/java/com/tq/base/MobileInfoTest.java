/*
 * Checks that MobileInfo reports the Robolectric device's total memory as a number with an MB, GB
 * or TB unit, and at least one processor.
 */
package com.tq.base;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MobileInfoTest {

	@Test
	public void reportsThisDevicesMemoryAndProcessors() {
		MobileInfo info = new MobileInfo(RuntimeEnvironment.getApplication());
		String memory = info.GetTotalMemory();
		assertTrue(memory, memory.matches("[1-9][0-9.,]* (MB|GB|TB)"));
		assertTrue(info.GetProcessorNum() >= 1);
	}
}
