/*
 * Declares one method through which an implementer supplies a name string.
 */
package com.caltarel.meishi.analytics;

public interface NameProvider {
	public String getName();
}
