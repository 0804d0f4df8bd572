/*
 * Part of the host (Robolectric stands in for the phone): a shadow that lets the real Android code run.
 */
package cn.evdevan.gxy.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's ShadowTabHost (which fakes addTab/setCurrentTab) so the real TabHost code runs. */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {}
