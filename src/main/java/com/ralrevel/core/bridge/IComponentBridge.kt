package com.ralrevel.core.bridge

import androidx.annotation.Keep

/** A bridge a component offers to the others; BridgeCall finds its methods by name. */
@Keep
interface IComponentBridge
