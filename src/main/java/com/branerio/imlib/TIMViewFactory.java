package com.branerio.imlib;

/** Marks that the chat list shows IM SDK messages (RealMsg items). */
public class TIMViewFactory {
}
