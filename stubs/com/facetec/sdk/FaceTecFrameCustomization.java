// Stand-in for the FaceTec SDK (com.facetec.sdk), a vendor SDK not served here.
package com.facetec.sdk;

public class FaceTecFrameCustomization {
}
