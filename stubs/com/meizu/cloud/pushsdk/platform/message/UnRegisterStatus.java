// Stand-in for the Meizu push SDK status type.
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
}
