/*
 * Application base class requiring subclasses to supply a description map.
 */
package com.prinotix.zncp;

import android.app.Application;

import java.util.Map;

public abstract class PluginAplication<K, V> extends Application {
	
	public abstract Map<K, V> getDesciption();
}
