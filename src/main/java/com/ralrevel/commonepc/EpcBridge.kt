/*
 * Opens the fault code query, EPC home, OE detail and OEM search screens. Each one starts its
 * activity from the context that ContextGetter returns. The intents carry no extras, so each
 * screen opens with its defaults.
 */
package com.ralrevel.commonepc

import android.content.Context
import android.content.Intent

import com.ralrevel.commonepc.epc.EpcHomeActivity
import com.ralrevel.commonepc.epc.OeDetailActivity
import com.ralrevel.commonepc.fault_code.FaultCodeQueryActivity
import com.ralrevel.commonepc.oem.OemSearchActivity
import com.ralrevel.core.ContextGetter
import com.ralrevel.core.bridge.IComponentBridge

class EpcBridge: IComponentBridge{

    fun openFaultCodeQueryPage() {
        ContextGetter.getContext().run { startActivity(Intent(this,FaultCodeQueryActivity::class.java)) }
    }
    fun openEpcQueryPage() {
        ContextGetter.getContext().run { startActivity(Intent(this,EpcHomeActivity::class.java)) }
    }
    /**
     * Opens the OE detail screen, the same activity the route table maps to oemPartDetail.
     */
    fun openEpcBusPage() {
        ContextGetter.getContext().run { startActivity(Intent(this,OeDetailActivity::class.java)) }
    }
    fun openEpcOemPage() {
        ContextGetter.getContext().run { startActivity(Intent(this,OemSearchActivity::class.java)) }
    }
}
