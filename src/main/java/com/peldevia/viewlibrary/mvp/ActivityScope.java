/*
 * javax.inject scope annotation, kept at runtime, that governs how an injector reuses instances.
 */
package com.peldevia.viewlibrary.mvp;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ActivityScope {
}
