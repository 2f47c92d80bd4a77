/*
 * Names the permissions that a PermissionFragment subclass requests on creation; it is kept at
 * runtime so reflection can read it.
 */
package com.welvilor.interactive.skh.global.permissionHandling;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface RegisterPermission {
    String[] permissions();
}
