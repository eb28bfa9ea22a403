// Stand-in for the Baidu Map SDK's overlay on a map.
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {
    Bundle extraInfo;

    public Bundle getExtraInfo() { return extraInfo; }
}
