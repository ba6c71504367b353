// Stand-in for com.google.firebase.firestore.Exclude (Cloud Firestore, not served): marks a getter, setter
// or field that the in-memory Firestore leaves out when it maps an object.
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
