/*
 * Part of the host (Robolectric stands in for the phone): a shadow that lets the real Android code run.
 */
package cn.evdevan.gxy.host;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Replaces ShadowActivityGroup (whose getCurrentActivity() returns a test-set field). */
@Implements(ActivityGroup.class)
public class RealActivityGroupShadow extends ShadowActivity {}
