// Stand-in for the Meizu push SDK's SubTagsStatus callback record.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {

}
