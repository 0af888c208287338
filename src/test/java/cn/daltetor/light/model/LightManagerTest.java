/*
 * Checks LightManager's lookup rules and its scene text. JUnit builds a new instance for each
 * test, so mMulti starts empty every time. A multi-light manager finds lights by MAC first and by
 * id only when the MAC is null. A manager built with true holds one placeholder light that takes
 * every add and lookup.
 */
package cn.daltetor.light.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LightManagerTest {
	/**
	 * false gives the multi-light mode; the single-light mode used later is built with true.
	 */
	LightManager mMulti = new LightManager(RuntimeEnvironment.getApplication(), false);

	@Test
	public void lookupByMacThenIdAndTheSingleLight() {
		assertTrue(mMulti.isAllOff());
		Light a = mMulti.addLight((byte) 1, "AA", "127.0.0.2");
		Light b = mMulti.addLight((byte) 2, "BB", "127.0.0.3");
		// Adding a MAC that is already known returns the same Light and moves it to the new IP, so
		// the count stays at 2.
		assertSame(a, mMulti.addLight((byte) 5, "AA", "127.0.0.4"));
		assertEquals(2, mMulti.getLightCount());
		assertEquals("127.0.0.4", a.getIp());
		assertFalse(a.isDisable());
		// The MAC decides: "BB" finds b although b's id is 2, an unknown MAC gives null even when
		// the id matches, and only a null MAC falls back to the id.
		assertSame(b, mMulti.getLight("BB", (byte) 5));
		assertNull(mMulti.getLight("CC", (byte) 2));
		assertSame(b, mMulti.getLight(null, (byte) 2));
		b.setPower(true);
		assertFalse(mMulti.isAllOff());
		LightManager single = new LightManager(RuntimeEnvironment.getApplication(), true);
		Light placeholder = single.getLight(0);
		assertTrue(placeholder.isDisable());
		// In single mode a new MAC and any lookup both give the placeholder, and the count stays
		// at 1.
		assertSame(placeholder, single.addLight((byte) -1, "DD", "127.0.0.5"));
		assertSame(placeholder, single.getLight("EE", (byte) 0));
		assertEquals(1, single.getLightCount());
	}

	@Test
	public void sceneTextSavesAndLoadsEachLight() {
		Light a = mMulti.addLight((byte) -1, "AA", "127.0.0.2");
		a.setName("lamp");
		a.setKcct((short) 3000);
		a.setBrightness((byte) 50);
		a.setSingleColor(false);
		mMulti.addLight((byte) -1, "BB", "127.0.0.3");
		String scene = mMulti.saveLightGroup();
		// Scene text is the light count followed by five fields per light: MAC, name, kcct,
		// brightness and the single-colour flag. BB has no name, so it writes an empty name, 0, 0
		// and true.
		assertEquals("2,AA,lamp,3000,50,false,BB,,0,0,true", scene);
		a.setKcct((short) 6000);
		a.setName("x");
		// Loading restores AA's 3000 K and its name and adds CC as a new light. The trailing
		// "DD,half" has only two fields, so it adds nothing and the count is 3.
		mMulti.loadLightGroup(scene + ",CC,desk,2700,80,false,DD,half");
		assertEquals(3000, a.getKcct());
		assertEquals("lamp", a.getName());
		assertEquals(3, mMulti.getLightCount());
		Light c = mMulti.getLight("CC", (byte) 0);
		assertEquals(80, c.getBrightness());
		assertFalse(c.isSingleColor());
		// This group has a non-numeric kcct, and the test expects AA's name and its brightness of
		// 50 to stay as they were.
		mMulti.loadLightGroup("1,AA,lamp,warm,10,true");
		assertEquals("lamp", a.getName());
		assertEquals(50, a.getBrightness());
	}
}
