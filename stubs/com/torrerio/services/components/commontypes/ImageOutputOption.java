// Working replacement for the GIS client library's ImageOutputOption (not served by any registry): how map images are written.
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class ImageOutputOption implements Serializable {
    private static final long serialVersionUID = 1L;
    public OutputFormat format;
    public boolean transparent;
}
