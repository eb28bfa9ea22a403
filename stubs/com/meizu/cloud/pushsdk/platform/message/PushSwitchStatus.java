// Stand-in for the Meizu push SDK's PushSwitchStatus callback record.
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus {

}
