// Stand-in for LandscapeVideoCapture's recording settings, passed to the capture screen as an extra.
package com.jmolsmobile.landscapevideocapture.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations.CaptureQuality;
import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations.CaptureResolution;

public class CaptureConfiguration implements Parcelable {
    public final CaptureResolution resolution;
    public final CaptureQuality quality;
    public final int minDurationSeconds, maxDurationSeconds, frameRate;
    public final boolean showTimer;

    public CaptureConfiguration(CaptureResolution resolution, CaptureQuality quality, int minDurationSeconds,
                                int maxDurationSeconds, int frameRate, boolean showTimer) {
        this.resolution = resolution;
        this.quality = quality;
        this.minDurationSeconds = minDurationSeconds;
        this.maxDurationSeconds = maxDurationSeconds;
        this.frameRate = frameRate;
        this.showTimer = showTimer;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resolution.ordinal());
        dest.writeInt(quality.ordinal());
        dest.writeInt(minDurationSeconds);
        dest.writeInt(maxDurationSeconds);
        dest.writeInt(frameRate);
        dest.writeInt(showTimer ? 1 : 0);
    }

    public static final Creator<CaptureConfiguration> CREATOR = new Creator<CaptureConfiguration>() {
        @Override
        public CaptureConfiguration createFromParcel(Parcel in) {
            return new CaptureConfiguration(CaptureResolution.values()[in.readInt()], CaptureQuality.values()[in.readInt()],
                    in.readInt(), in.readInt(), in.readInt(), in.readInt() == 1);
        }

        @Override
        public CaptureConfiguration[] newArray(int size) { return new CaptureConfiguration[size]; }
    };
}
