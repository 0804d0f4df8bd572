/*
 * Part of the host (Robolectric stands in for the phone): a shadow that lets the real Android code run.
 */
package cn.evdevan.gxy.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Replaces ShadowTabHost.ShadowTabSpec so the real TabSpec indicator/content strategies are used. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {}
