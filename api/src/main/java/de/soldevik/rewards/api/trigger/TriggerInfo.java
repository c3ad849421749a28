/*
 * Runtime-visible annotation for trigger types that lists argument and response strings, both
 * empty unless set.
 */
package de.soldevik.rewards.api.trigger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface TriggerInfo {
    String[] args() default {};

    String[] responses() default {};
}
