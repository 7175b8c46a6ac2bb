/*
 * Declares an empty public class with no fields or methods.
 */
package com.torrerio.android.layerServices;

public class SetLayerStatusService {
}
