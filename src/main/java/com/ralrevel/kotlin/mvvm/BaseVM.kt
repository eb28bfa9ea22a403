/*
 * Empty open BaseModel subclass that bounds BaseVActivity's type parameter.
 */
package com.ralrevel.kotlin.mvvm

import com.ralrevel.mvvm.BaseModel

open class BaseVM : BaseModel() {

}
