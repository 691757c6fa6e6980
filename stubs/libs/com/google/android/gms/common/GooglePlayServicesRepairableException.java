// Stand-in for Play services' GooglePlayServicesRepairableException (the services never need a repair here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
