// Stand-in for chenenyu Router 1.6.5 (com.chenenyu.router.template.RouteTable): fills the route map (name -> activity class).
package com.chenenyu.router.template

interface RouteTable {
    fun handle(routes: MutableMap<String, Class<*>>)
}
