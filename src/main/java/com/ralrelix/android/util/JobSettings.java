/*
 * Empty settings holder that jobs receive at construction; it carries no fields.
 */
package com.ralrelix.android.util;

public final class JobSettings {
}
