/*
 * Holds the custom C2D_MESSAGE permission name as a constant.
 */
package com.ixrorex.ixrorex.view;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "com.ixrorex.ixrorex.permission.C2D_MESSAGE";
	}

}
