/*
 * Both shadow classes are empty, so beyond ShadowViewGroup's own handling no TabHost or TabSpec
 * method is replaced and the framework code runs.
 */
package com.prinotix.znjxpt;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

/**
 * Robolectric's ShadowTabHost keeps the tabs in a list of its own and never puts their indicators
 * in the TabWidget, so a screen that dresses or locks its tab indicators cannot run under it.
 * Named for every run in robolectric.properties (shadows=), these shadows replace it and the
 * framework's own TabHost and TabSpec run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
