/*
 * Declares an empty abstract class with no fields, methods or supertype.
 */
package com.braravia.calendariomenstrual.activities;

public abstract class ActivityBase {
}
