// Stand-in for LandscapeVideoCapture's predefined resolutions and qualities (RES_EDJ as this app's fork names it).
package com.jmolsmobile.landscapevideocapture.configuration;

public class PredefinedCaptureConfigurations {
    public enum CaptureResolution {
        RES_EDJ(1280, 720);

        public final int width, height;

        CaptureResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum CaptureQuality { HIGH, MEDIUM, LOW }
}
