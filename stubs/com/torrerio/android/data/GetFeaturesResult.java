// Replacement for the GIS client library's GetFeaturesResult (not served by any registry): the features a data-service query returned.
package com.torrerio.android.data;

import com.torrerio.services.components.commontypes.Feature;

public class GetFeaturesResult {
    public Feature[] features;
}
