/*
 * Has no fields, so it carries no recognition result, only its type.
 */
package com.ralrevel.price.event;

public class OcrScanEvent {
    //识别行驶证后
}
