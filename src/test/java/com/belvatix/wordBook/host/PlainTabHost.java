/*
 * Registers shadows that add nothing for TabHost, TabSpec and TabActivity; they take the place of
 * Robolectric's own shadows, so the framework's code runs. The one override, for Activity, makes
 * getParent read the real mParent field.
 */
package com.belvatix.wordBook.host;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: lets the real TabHost, TabSpec and TabActivity run, so that intent tabs start
 * their activities and a tab's getParent() is the tab host.
 */
public class PlainTabHost {
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Act extends ShadowActivityGroup {
	}

	@Implements(Activity.class)
	public static class Parent extends ShadowActivity {
		@RealObject
		Activity real;

		@Implementation
		protected Activity getParent() {
			// The value is read by reflection, so an activity started inside the tab host answers
			// that host.
			return ReflectionHelpers.getField(real, "mParent");
		}
	}
}
