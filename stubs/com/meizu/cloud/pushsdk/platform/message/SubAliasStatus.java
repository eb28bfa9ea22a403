// Stand-in for the Meizu push SDK's SubAliasStatus callback record.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {

}
