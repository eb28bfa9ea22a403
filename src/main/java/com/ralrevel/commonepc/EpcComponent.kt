/*
 * Registers the EPC module. getRouterTable maps five route names to their activities, and the
 * component returns itself as the registrar that supplies that table. On creation it registers
 * EpcBridge under the name CommonEpcBridge and chooses the API path set stored in EpcConfig.
 */
package com.ralrevel.commonepc

import com.ralrevel.commonepc.base.EpcConfig
import com.ralrevel.commonepc.base.ProApiPaths
import com.ralrevel.commonepc.epc.EpcHomeActivity
import com.ralrevel.commonepc.epc.EpcQueryActivity
import com.ralrevel.commonepc.epc.OeDetailActivity
import com.ralrevel.commonepc.fault_code.FaultCodeQueryActivity
import com.ralrevel.commonepc.oem.OemSearchActivity
import com.ralrevel.core.Che300Component
import com.ralrevel.core.RoutePath
import com.ralrevel.core.app.AppType
import com.ralrevel.core.app.appType
import com.ralrevel.core.interfaces.IRouteTableRegistrar

class EpcComponent : Che300Component(), IRouteTableRegistrar {
    override fun getRouterTable(): Map<String, RoutePath>? {
        // A new map is built on every call, so a caller's changes to one result do not carry over
        // to the next.
        return hashMapOf<String, RoutePath>().also {
            it["epc"] = RoutePath(EpcHomeActivity::class.java)
            it["epcQuery"] = RoutePath(EpcQueryActivity::class.java)
            it["oem"] = RoutePath(OemSearchActivity::class.java)
            it["faultCode"] = RoutePath(FaultCodeQueryActivity::class.java)
            it["oemPartDetail"] = RoutePath(OeDetailActivity::class.java)
        }
    }

    override fun getRouterTableRegistrar(): IRouteTableRegistrar? {
        return this
    }

    override fun onCreate() {
        super.onCreate()
        addComponentBridge("CommonEpcBridge", EpcBridge::class.java)

        EpcConfig.apiPaths = (
                when (appType) {
                    AppType.PRO -> ProApiPaths()
                    AppType.C2C -> ProApiPaths()
                    else -> ProApiPaths()
                }
        )
    }
}
