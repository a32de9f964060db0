/*
 * Stand-in for com.google.inject.internal.Nullable, the annotation that Guice 2 had and Guice 5
 * lacks. Guice treats any annotation named Nullable as marking an injection point that may be null.
 */
package com.google.inject.internal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
public @interface Nullable
{
}
