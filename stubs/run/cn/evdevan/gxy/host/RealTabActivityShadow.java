/*
 * Part of the host (Robolectric stands in for the phone): a shadow that lets the real Android code run.
 */
package cn.evdevan.gxy.host;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;

/** Replaces ShadowTabActivity (whose getTabHost() returns a new detached TabHost). */
@Implements(TabActivity.class)
public class RealTabActivityShadow extends RealActivityGroupShadow {}
