/*
 * Two levels, passed with the password to currentPassword and on to the image processor.
 */
package com.fennelia.privateimages;

public enum SecurityLevel {
    HIGH, LOW;
}
