/*
 * Declares one constant string naming a custom permission, nested under permission.
 */
package com.example.pointofinterests;

public final class Manifest {
	public static final class permission {
		public final static java.lang.String MAPS_RECEIVE = "com.example.mappe.permission.MAPS_RECEIVE";
	}
}
