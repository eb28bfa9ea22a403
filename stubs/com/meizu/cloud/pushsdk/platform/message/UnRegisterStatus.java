// Stand-in for the Meizu push SDK's UnRegisterStatus callback record.
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {

}
