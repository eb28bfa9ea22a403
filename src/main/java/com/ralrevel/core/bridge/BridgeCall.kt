/*
 * Calls methods of an IComponentBridge by name through reflection. Each invoke variant builds an
 * array of parameter classes, resolves a matching Method through getMethod, then passes the values
 * to callMethod. The asyncInvoke variants put the IAsyncResult first in both the types and the
 * values. Lookup and invocation failures are printed rather than rethrown, and they yield null or
 * no call.
 */
package com.ralrevel.core.bridge

import java.lang.reflect.Method

class BridgeCall(private val bridge: IComponentBridge) {
    fun invoke(methodName: String): Any? {
        val parm = getMethod(methodName, emptyArray)
        return if (parm != null) callMethod(bridge, parm) else null
    }

    /**
     * Types come from the arguments' runtime classes and must match exactly. An Int resolves to
     * java.lang.Integer, so a method declared with a primitive int, or with an interface type,
     * isn't found; the Pair overload avoids this.
     */
    fun invoke(methodName: String, vararg params: Any?): Any? {
        val parmsTypes = getParamsTypes(*params)
        val parm = getMethod(methodName, parmsTypes)
        return if (parm != null) callMethod(bridge, parm, *params) else null
    }

    /**
     * Each pair supplies the declared parameter class and its value, so primitive, interface or
     * null parameters can be matched exactly.
     */
    fun invoke(methodName: String, vararg paramsPair: Pair<Class<*>, *>): Any? {
        val parmsTypes = paramsPair.map { it.first }.toTypedArray()
        val parm = getMethod(methodName, parmsTypes)
        val parmsValue = paramsPair.map { it.second }.toTypedArray()
        return if (parm != null) callMethod(bridge, parm, *parmsValue) else null
    }

    fun asyncInvoke(methodName: String, result: IAsyncResult) {
        val parm = getMethod(methodName, emptyAsyncArray)
        if (parm != null) {
            callMethod(bridge, parm, result)
        }
    }

    fun asyncInvoke(methodName: String, result: IAsyncResult, vararg params: Any?) {

        // The callback class is always the first type, so the target method must declare
        // IAsyncResult as its first parameter.
        val parmsTypes = arrayOf(IAsyncResult::class.java, *getParamsTypes(*params))
        val parm = getMethod(methodName, parmsTypes)
        if (parm != null) {
            callMethod(bridge, parm, result, *params)
        }
    }

    fun asyncInvoke(methodName: String, result: IAsyncResult, vararg paramsPair: Pair<Class<*>, *>) {
        val parmsAsync = listOf(Pair(IAsyncResult::class.java, result), *paramsPair)
        val parmsTypes = parmsAsync.map { it.first }.toTypedArray()
        val parm = getMethod(methodName, parmsTypes)
        val parmsValue = parmsAsync.map { it.second }.toTypedArray()
        if (parm != null) {
            callMethod(bridge, parm, *parmsValue)
        }
    }

    /**
     * Returns null both for a void or null-returning target and for a failed call, so callers
     * can't tell these apart.
     */
    private fun callMethod(obj: Any, method: Method, vararg parms: Any?): Any? {
        try {
            return method.invoke(obj, *parms)
        } catch (e: Exception) {
            BridgeException(e).printStackTrace()
        }
        return null
    }

    // Looks up a public method first, then falls back to a declared (possibly non-public) one.
    private fun getMethod(method: String, parmsTypes: Array<out Class<*>>): Method? {
        val bridgeClass = bridge::class.java
        try {
            return bridgeClass.getMethod(method, *parmsTypes)
        } catch (e: NoSuchMethodException) {
        } catch (e: SecurityException) {
        }
        // This fallback finds non-public methods declared on the bridge's own class, but not
        // inherited ones.
        try {
            @Suppress("JavaReflectionMemberAccess")
            val parm = bridgeClass.getDeclaredMethod(method, *parmsTypes)
            // Without this, invoking a private method would fail with an access error in
            // callMethod.
            parm.isAccessible = true
            return parm
        } catch (e1: NoSuchMethodException) {
            BridgeException(e1).printStackTrace()
        } catch (e1: SecurityException) {
            BridgeException(e1).printStackTrace()
        }
        return null
    }

    private fun getParamsTypes(vararg parms: Any?): Array<Class<*>> {
        return Array(parms.size) {
            // A null argument maps to Any, so it only matches a parameter declared as Object.
            parms[it]?.javaClass ?: Any::class.java
        }
    }

    companion object {
        private const val TAG = "BridgeCall"
        private val emptyArray: Array<Class<*>> = emptyArray()
        private val emptyAsyncArray = arrayOf(IAsyncResult::class.java)
    }
}
