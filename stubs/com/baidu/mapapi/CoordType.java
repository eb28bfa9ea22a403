// Stand-in for the Baidu Map SDK's coordinate system names.
package com.baidu.mapapi;

public enum CoordType { BD09LL, GCJ02 }
